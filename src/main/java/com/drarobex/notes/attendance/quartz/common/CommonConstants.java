package com.drarobex.notes.attendance.quartz.common;

/**
 * Constants shared by the attendance (Quartz) classes: row flags and the keys of kezsettings.
 */
public class CommonConstants {
    /** sync_f of a row the server has acknowledged. */
    public static final int SYNCED = 1;
    /** isDeleted of a person the server no longer knows. */
    public static final int DELETED = 1;
    /** Time of the last attendance sent. */
    public static final String ATTENDANCE_SYNC_KEY = "Attendance_Sync_key";
    /** "1" when the backup of the device data is on. */
    public static final String BACKUP_STATUS = "BACKUP-STATUS";
    /** "1" when the DS state is on. */
    public static final String DS_STATE_KEY = "DS-STATE";
}
