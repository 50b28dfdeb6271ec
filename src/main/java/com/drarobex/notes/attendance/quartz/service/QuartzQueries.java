/*
 * Holds the SQL text as constants and runs nothing itself. Every CREATE uses IF NOT EXISTS, so
 * running them against an existing database does no harm. The two ALTERs add columns that the
 * current CREATE statements already include.
 */
package com.drarobex.notes.attendance.quartz.service;

/**
 * The SQL of the attendance database (konnectme): its seven tables, the columns added to older
 * databases, and the first-row query. Columns as KonnectMeDataBase reads and writes them.
 */
public class QuartzQueries {
    /**
     * splattendance is already part of this CREATE, so ADD_SPLATTENDANCE_COLUMN is only for
     * databases created before the column existed.
     */
    public static final String CREATE_FIRST_TABLE = "CREATE TABLE IF NOT EXISTS konnectmedivision ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, crte_ts TEXT, updt_ts TEXT, splattendance TEXT)";
    /**
     * peopleid is UNIQUE, so a second row with the same peopleid breaks the constraint; sync_f and
     * isDeleted start at 0, meaning not yet synced and not deleted.
     */
    public static final String CREATE_SECOND_TABLE = "CREATE TABLE IF NOT EXISTS kmepeoplemaster ("
            + "pid INTEGER PRIMARY KEY AUTOINCREMENT, peopleid TEXT UNIQUE, fname TEXT, lname TEXT, parentname TEXT,"
            + " phone1 TEXT, phone2 TEXT, classid TEXT, classname TEXT, type TEXT, tagid TEXT, imageurl TEXT,"
            + " imagelocalpath TEXT, sync_f INTEGER DEFAULT 0, sneed TEXT, sync_ts TEXT, crte_ts TEXT, updt_ts TEXT,"
            + " isDeleted INTEGER DEFAULT 0, catg TEXT)";
    public static final String CREATE_THIRD_TABLE = "CREATE TABLE IF NOT EXISTS kmeclass ("
            + "classid TEXT PRIMARY KEY, classname TEXT, corder INTEGER, crte_ts TEXT, updt_ts TEXT,"
            + " isdelete INTEGER DEFAULT 0, gtype INTEGER DEFAULT 0)";
    /**
     * Nothing here is unique except pid, so one person can have several rows for the same cdate.
     */
    public static final String CREATE_FOURTH_TABLE = "CREATE TABLE IF NOT EXISTS kmeattendance ("
            + "pid INTEGER PRIMARY KEY AUTOINCREMENT, tagid TEXT, peopleid TEXT, status TEXT, sync_f INTEGER DEFAULT 0,"
            + " cdate TEXT, sync_ts TEXT, crte_ts TEXT, updt_ts TEXT, capturetime TEXT, soption INTEGER DEFAULT 0,"
            + " classid TEXT, serverid TEXT)";
    /**
     * Plain key/value store; key is the primary key, so there is at most one value per key (such
     * as the CommonConstants keys).
     */
    public static final String CREATE_FIFTH_TABLE = "CREATE TABLE IF NOT EXISTS kezsettings ("
            + "key TEXT PRIMARY KEY, value TEXT)";
    public static final String CREATE_SIXTH_TABLE = "CREATE TABLE IF NOT EXISTS kezoperationsetting ("
            + "operation TEXT PRIMARY KEY, starttime TEXT, endtime TEXT, frequency INTEGER, is_del TEXT)";
    public static final String CREATE_SEVENTH_TABLE = "CREATE TABLE IF NOT EXISTS category ("
            + "catgCode TEXT PRIMARY KEY, name TEXT, isDeleted TEXT, crte_ts TEXT)";
    /**
     * SQLite rejects ADD COLUMN when the column already exists, so this may run only on a kmeclass
     * table that lacks gtype.
     */
    public static final String ADD_GTYPE_COLUMN = "ALTER TABLE kmeclass ADD COLUMN gtype INTEGER DEFAULT 0";
    public static final String ADD_SPLATTENDANCE_COLUMN = "ALTER TABLE konnectmedivision ADD COLUMN splattendance TEXT";
    /**
     * Reads at most one row of konnectmedivision.
     */
    public static final String FIRST_ROW_VALUES_QUERY = "SELECT * FROM konnectmedivision LIMIT 1";
}
