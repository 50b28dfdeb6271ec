/*
 * Tracks named modules in static maps shared by the whole process: the synchronized setters write
 * three boolean maps, the is methods read them, and a per-module counter changes whenever the
 * enabled flag is updated.
 */
package com.drarobex.notes.attendance.platform.common;

import java.util.HashMap;
import java.util.Map;

public class ModuleStateHelper {
    private static Map<String, Boolean> moduleEnabled = new HashMap<>();
    private static Map<String, Integer> failureCounts = new HashMap<>();
    private static Map<String, Boolean> moduleFlags = new HashMap<>();
    private static Map<String, Boolean> moduleStates = new HashMap<>();

    public static synchronized void setModuleFlag(String module, Boolean flag) {
        moduleFlags.put(module, flag);
    }

    public static boolean isModuleState(String module) {
        Boolean enabled = moduleStates.get(module);
        return enabled != null && enabled;
    }

    /**
     * A module never set, or one given a null flag, reads as false.
     */
    public static boolean isModuleFlag(String module) {
        Boolean enabled = moduleFlags.get(module);
        return enabled != null && enabled;
    }

    public static boolean isModuleEnabled(String module) {
        Boolean enabled = moduleEnabled.get(module);
        return enabled != null && enabled;
    }

    public static synchronized void setModuleState(String module, boolean isEnabled) {
        moduleStates.put(module, isEnabled);
    }

    public static synchronized void updateModuleEnabled(String module, boolean isEnabled) {
        moduleEnabled.put(module, isEnabled);
        if (isEnabled) {
            failureCounts.put(module, 0);
        } else {
            // Enabling resets the counter to 0, but a disable with no earlier entry also stores 0.
            // So from fresh, disable then disable gives 0 then 1.
            Integer count = failureCounts.get(module);
            count = (count == null) ? 0 : count + 1;
            failureCounts.put(module, count);
        }
    }
}
