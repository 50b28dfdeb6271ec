/*
 * Stores an integer level per key in a static map; repeating a key replaces its value.
 */
package com.drarobex.notes.attendance.platform.common;

import java.util.HashMap;
import java.util.Map;

public class SecurityHelper {
    private static Map<String, Integer> securityLevels = new HashMap<>();

    public static void setSecurityLevel(String key, int value) {
        securityLevels.put(key, value);
    }
}
