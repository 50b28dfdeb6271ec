package com.drarobex.notes.attendance.platform.common;

import java.util.ArrayList;

/**
 * Capture times (yyyy-MM-dd HH:mm:ss) of the records not yet sent; KonnectEzUtil.checkUnsyncedData
 * compares them with SyncFailsLimit.
 */
public class SyncTracker {
    private final ArrayList<String> unsentRecordTimes = new ArrayList<>();

    public ArrayList<String> getUnsentRecordTimes() {
        return unsentRecordTimes;
    }
}
