/*
 * Keeps the app's local SQLite store for attendance: people, classes, categories, attendance
 * entries, key/value settings, operation time windows and a division row. SQLiteOpenHelper calls
 * onCreate to build the seven tables when the file is new, and calls onUpgrade when the stored
 * version is below 2, which adds and sets the splattendance flag. Most public methods open the
 * helper's database, run one statement or query, copy the cursor into strings, maps or lists, and
 * close the database before returning, so results stay usable after the connection is gone. Sync
 * readers pick rows with sync_f '0', oldest updt_ts first, in batches. savePeople and
 * saveSettingValue insert or update keyed on one column.
 */
package com.drarobex.notes.attendance.quartz;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.drarobex.notes.attendance.platform.common.KonnectEzUtil;
import com.drarobex.notes.attendance.quartz.common.vo.AttendanceDetailsVO;
import com.drarobex.notes.attendance.quartz.common.vo.CategoryDetailsVO;
import com.drarobex.notes.attendance.quartz.common.vo.OperationSettingsData;
import com.drarobex.notes.attendance.quartz.service.QuartzQueries;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Readable and writable requests on one instance return the helper's cached database, and each
 * method that closes it makes the next request reopen it.
 */
public class KonnectMeDataBase extends SQLiteOpenHelper {

    /**
     * Holds the category code column name, the same text insertCategory writes and getCategories
     * uses as a row-map key.
     */
    public static String categoryCodeColumn = "catgCode";
    /**
     * Looks up a people id on a database the caller already holds open and does not close it, so
     * savePeople can check and then write on one connection. Returns null when no row matches.
     */
    private String findPeopleId(String peopleId, SQLiteDatabase db) {
        String column[] = {"peopleid"};
        String selection =  "peopleid= ?";
        String[] selectionArgs = { peopleId };
        // Only peopleid is selected and the value is bound through selectionArgs. With no group,
        // order or limit, every row carrying this id comes back.
        Cursor cursor = db.query("kmepeoplemaster", // a. table
                column, // b. column names
                selection, // c. selections
                selectionArgs, // d. selections args
                null, // e. group by
                null, // f. having
                null, // g. order by
                null); // h. limit

        String peopleID = null;
        // With several matching rows the loop keeps overwriting, so the last row's value is
        // returned.
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    peopleID = cursor.getString(0);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        return peopleID;
    }

    /**
     * Returns a writable database and keeps retrying while SQLite reports the file as locked. Any
     * other exception goes straight to the caller, and a lock that never clears keeps the caller
     * here indefinitely.
     */
    public SQLiteDatabase openWritableDatabase() {
        while (true) {
            try {
                return this.getWritableDatabase();
            } catch (SQLiteDatabaseLockedException e) {
                try {
                    // Waits 500 ms between tries. An interrupt is swallowed, so the loop keeps
                    // trying and the thread's interrupt status is not restored.
                    Thread.sleep(500);
                } catch (InterruptedException e1) {
                    //swallow
                }
            }
        }

    }

    /**
     * Database file "konnectme" at version 2 with the default cursor factory. A missing file leads
     * to onCreate on first open, and a file stored at an older version leads to onUpgrade.
     */
    public KonnectMeDataBase(Context context) {
        super(context, "konnectme", null, 2);
    }

    /**
     * Adds one operation window row. All values are stored as given, including frequency and
     * is_del passed as text.
     */
    public long insertOperationSetting(String op,
                                       String startTime, String endTime, String frequency,String isDel) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("operation", op);
        values.put("starttime", startTime);
        values.put("endtime", endTime);
        values.put("frequency", frequency);
        values.put("is_del",isDel);
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        long rowInserted = db.insert("kezoperationsetting", null, values);
        db.close();
        return rowInserted;
    }

    /**
     * Returns the time window whose starttime..endtime range contains the given value.
     */
    public OperationSettingsData getOperationSettings(String date) {
        OperationSettingsData operationSettingsData = new OperationSettingsData();
        String startTime=null;
        String endTime=null;
        // BETWEEN includes both ends and compares the stored values directly, so the argument must
        // use the same format as starttime and endtime. With text values, "10:30" falls between
        // "09:00" and "17:00" because the comparison runs character by character.
        String selectQuery = "select starttime,endtime, frequency from kezoperationsetting where ? between starttime and endtime";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(date)});
        // When no window matches, the result is the fresh object with nothing set. When several
        // match, only the first row the query yields is used.
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                startTime = cursor.getString(0);
                endTime = cursor.getString(1);
                operationSettingsData.setFrequency(cursor.getLong(2));
                operationSettingsData.setStartTime(startTime);
                operationSettingsData.setEndTime(endTime);
            }
        }
        cursor.close();
        db.close();
        return operationSettingsData;
    }

    /**
     * Rewrites the window of an existing operation, matched by the operation column. Returns the
     * number of rows changed, 0 when the operation has no row, because this method never creates
     * one.
     */
    public long updateOperationSetting(final String op,
                                       final String startTime, final String endTime, final String frequency,final String isDel) {
        long rowInserted = -1;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("starttime", startTime);
        values.put("endtime", endTime);
        values.put("frequency", frequency);
        values.put("is_del",isDel);
        rowInserted = db.update("kezoperationsetting", values, "operation=?",
                new String[]{op});

        db.close();
        return rowInserted;
    }

    /**
     * Adds a category and stamps crte_ts with the current date-time. Returns the new row id, or -1
     * when the insert fails.
     */
    public long insertCategory(CategoryDetailsVO category) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("catgCode", category.getCatgCode());
        values.put("name", category.getName());
        values.put("isDeleted", category.getIsDeleted());
        values.put("crte_ts", KonnectEzUtil.getCurrentDateTime());
        long rowInserted = db.insert("category", null, values);
        db.close();
        return rowInserted;
    }

    /**
     * Updates name and isDeleted for the row with this category code. crte_ts is also reset to now
     * on every update, so it holds the time of the last write. Returns the number of rows matched.
     */
    public long updateCategory(CategoryDetailsVO category) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", category.getName());
        values.put("isDeleted", category.getIsDeleted());
        values.put("crte_ts", KonnectEzUtil.getCurrentDateTime());
        long rowUpdated = db.update("category", values, "catgCode= ? ",
                new String[]{category.getCatgCode()});

        db.close();
        return rowUpdated;
    }

    /**
     * Lists live categories, those with isDeleted '0', as maps keyed catgCode and name, in the
     * order the query returns them.
     */
    public ArrayList<HashMap<String, String>> getCategories() {
        String selectQuery = "select catgCode,name from category where isDeleted=?";
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                selectQuery, new String[]{"0"});
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                // After moveToFirst the loop runs getCount times and advances the cursor once per
                // pass, which visits each row exactly once.
                for (int i = 0; i < cursor.getCount(); i++) {
                    HashMap<String, String> hm = new HashMap<String, String>();
                    hm.put("catgCode",
                            cursor.getString(0));
                    hm.put("name",
                            cursor.getString(1));
                    rows.add(hm);
                    cursor.moveToNext();
                }
            }
        }
        cursor.close();
        db.close();
        return rows;
    }

    /**
     * Opens the database, stores the special-attendance flag through storeSplAttendance, then
     * closes the database.
     */
    public void insertSplAttendance(String isAttendanceSplAllowed) {
        SQLiteDatabase db = this.getWritableDatabase();
        storeSplAttendance(db, isAttendanceSplAllowed);
        db.close();
    }

    /**
     * Adds the splattendance column when it is missing and sets the flag on the division rows,
     * or inserts a row when there is none. Takes the open database, so onUpgrade can use it too.
     */
    private void storeSplAttendance(SQLiteDatabase db, String isAttendanceSplAllowed) {
        final String DATABASE_NAME = "KonnectMeDataBase";
        try {
            Cursor c;

            boolean isSplAttendanceColumnPresent = false;
            c = db.rawQuery("PRAGMA table_info(konnectmedivision)",
                    null);
            if (c.moveToFirst()) {
                do {
                    KonnectEzUtil.logMessage(DATABASE_NAME,
                            "name: " + c.getString(1) + " type: "
                                    + c.getString(2));
                    if (c.getString(1).equals("splattendance")) {
                        isSplAttendanceColumnPresent = true;
                    }

                } while (c.moveToNext());
            }
            c.close();

            // The column is added only when the scan found no splattendance entry, so repeated
            // calls do not try to alter the table twice.
            if (!isSplAttendanceColumnPresent) {
                // upgrade tables
                db.execSQL(QuartzQueries.ADD_SPLATTENDANCE_COLUMN);
                c = db.rawQuery("PRAGMA table_info(konnectmedivision)",
                        null);
                c.close();
            }
        } catch (Exception e) {
            // column check is best effort
        }

        // Runs whether or not the column check above succeeded, because that block catches every
        // exception.
        ContentValues values = new ContentValues();
        values.put("splattendance", isAttendanceSplAllowed);
        // A null where clause updates every division row, and the result is the number of rows
        // changed.
        long id = db.update("konnectmedivision", values, null, null);
        // Zero rows changed means the table was empty, so one row holding only the flag is
        // inserted instead.
        if (id == 0) {
            id = db.insert("konnectmedivision", null, values);
        }
        // Only a failed insert gives -1. An update of one or more rows never leaves id at -1.
        if (id == -1) { // problem in inserting data
            String tableData = "insertingWasError:";
            Log.i("tableData:", tableData);
        }
    }

    /**
     * Returns the peopleid of the first attendance row with this pid, or an empty string when none
     * matches (not null, unlike getSettingValue).
     */
    public String getPeopleIdByPid(String pid) {
        String selectQuery = " select peopleid from kmeattendance where pid=? ";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{pid});
        String peopleid = "";
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                peopleid = cursor.getString(0);
            }
        }
        cursor.close();
        db.close();
        return peopleid;
    }

    /**
     * Counts unsynced attendance rows by stepping through the cursor. Every status is counted,
     * whereas getUnsyncedAttendance also requires status 'A'.
     */
    public int countUnsyncedAttendance() {
        int count = 0;
        String selectQuery = "SELECT peopleid FROM kmeattendance WHERE sync_f =  '"
                + "0" + "'";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.getCount();
        if (cursor.moveToFirst()) {
            do {
                count = count + 1;
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return count;
    }

    /**
     * Returns how many people rows still have sync_f '0'.
     */
    public int countUnsyncedPeople() {
        String selectQuery = " SELECT count(*) FROM kmepeoplemaster WHERE sync_f =  '"
                + "0" + "'";
        int count = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // count(*) always yields exactly one row, so count becomes the row count, which is 0 when
        // nothing is unsynced.
        if (cursor.moveToFirst()) {
            if (cursor.getCount() != 0) {
                count = cursor.getInt(0);
            }
        }
        cursor.close();
        db.close();
        return count;
    }

    /**
     * Returns up to setLimit unsynced people rows for upload, oldest updt_ts first.
     */
    public ArrayList<HashMap<String, String>> getUnsyncedPeople(String setLimit) {
        // Surrounding spaces are trimmed before parsing. A null limit or a non-numeric limit
        // throws, so only a parsed number is concatenated into the SQL.
        long limit = Long.parseLong(setLimit.trim());
        // LIMIT 0,N means offset 0 and at most N rows. For example, "50" returns the 50 rows with
        // the smallest updt_ts, or fewer if fewer are unsynced.
        String selectQuery = "SELECT peopleid , tagid , crte_ts , pid FROM kmepeoplemaster WHERE sync_f = '"
                + "0" + "'ORDER BY updt_ts ASC LIMIT 0," + limit + " ";
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(
                selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> hm = new HashMap<String, String>();
                hm.put("peopleid", cursor.getString(0));
                // The map key here is "tagId" in camel case, while getUnsyncedAttendance uses
                // "tagid". Readers must use the key that matches the method.
                hm.put("tagId", cursor.getString(1));
                hm.put("crte_ts", cursor.getString(2));
                hm.put("pid", cursor.getString(3));
                rows.add(hm);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return rows;
    }

    /**
     * Returns up to setLimit attendance rows that are unsynced and have status 'A', oldest updt_ts
     * first. setLimit is parsed exactly as in getUnsyncedPeople.
     */
    public ArrayList<HashMap<String, String>> getUnsyncedAttendance(String setLimit) {
        long limit = Long.parseLong(setLimit.trim());
        String selectQuery = " SELECT tagid , peopleid , crte_ts , updt_ts, soption , pid, classid FROM kmeattendance WHERE sync_f ='"
                + "0"
                + "' AND status = '"
                + "A"
                + "'ORDER BY  updt_ts ASC LIMIT 0," + limit + " ";
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(
                selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> hm = new HashMap<String, String>();
                hm.put("tagid", cursor.getString(0));
                hm.put("peopleid", cursor.getString(1));
                hm.put("crte_ts", cursor.getString(2));
                hm.put("updt_ts", cursor.getString(3));

                hm.put("soption", cursor.getString(4));
                hm.put("pid", cursor.getString(5));
                hm.put("classid", cursor.getString(6));
                rows.add(hm);

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return rows;
    }

    /**
     * True when at least one attendance row has sync_f equal to 0, whatever its status.
     */
    public boolean hasUnsyncedAttendance() {
        boolean hasUnsyncedAttendance = false;

        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT count(*) FROM kmeattendance where  sync_f =  0";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            int cnt = cursor.getInt(0);
            if (cnt != 0) {
                hasUnsyncedAttendance = true;
            }
        }

        cursor.close();
        db.close();
        return hasUnsyncedAttendance;
    }

    /**
     * Inserts or updates one person keyed by peopleId, using a single connection for both the
     * lookup and the write.
     */
    public void savePeople(String peopleId, String fName,
                           String lName, String parentname, String phone1, String phone2,
                           String classId, String classname, String tagId, String type,
                           String imageurl, String imagelocalpath, int syncF, String parentSNeed,
                           String syncTs, String crteTs, String updateTS, int isDeleted, String catg) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("peopleid", peopleId);
        values.put("fname", fName);
        values.put("lname", lName);
        values.put("parentname", parentname);
        values.put("phone1", phone1);
        values.put("phone2", phone2);
        values.put("classid", classId);
        values.put("classname", classname);
        values.put("type", type);
        values.put("tagid", tagId);
        values.put("imageurl", imageurl);
        values.put("imagelocalpath", imagelocalpath);
        values.put("sync_f", syncF);
        values.put("sneed", parentSNeed);
        values.put("sync_ts", syncTs);
        values.put("updt_ts", updateTS);
        values.put("isDeleted", isDeleted);
        values.put("catg", catg);

        // findPeopleId runs on this same open db, so it must come before db.close below.
        String peopleID = findPeopleId(peopleId, db);
        if (peopleID == null) {
            // crte_ts is set only for a new row. An update keeps the original creation time but
            // overwrites every other listed column.
            values.put("crte_ts", crteTs);
            db.insert("kmepeoplemaster", null, values);
        } else
            db.update("kmepeoplemaster", values, "peopleid= ?", new String[]{peopleId});

        db.close();
    }

    /**
     * Stores one captured attendance entry. Returns the new row id, or -1 when the insert fails.
     */
    public long insertAttendance(String tagId, String peopleId,
                                 String status, int syncF, String sync_ts, String cDate,
                                 String crteTs, String updatedTS, int touchOptionUsed, String classId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("tagid", tagId);
        values.put("peopleid", peopleId);
        values.put("status", status);
        values.put("sync_f", syncF);
        values.put("cdate", cDate);
        values.put("sync_ts", sync_ts);
        values.put("crte_ts", crteTs);
        values.put("updt_ts", updatedTS);
        // capturetime is copied from crteTs, and this is the value deleteAttendanceBefore compares
        // against.
        values.put("capturetime", crteTs);
        // The touch option is stored as an int in the soption column.
        values.put("soption", touchOptionUsed);
        values.put("classid", classId);

        long rowInserted = db.insert("kmeattendance", null, values);
        db.close();
        return rowInserted;
    }

    /**
     * Stores attendance rows received from elsewhere. Only people, sync, date, server id, status
     * and capture-time columns are written, so tagid, soption, classid and pid stay unset.
     */
    public int insertAttendanceList(ArrayList<AttendanceDetailsVO> attendanceList, String serverId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Each row is inserted on its own. SQLiteDatabase.insert reports a failure as -1 without
        // throwing, so a bad row does not stop the loop.
        for (int alCnt = 0; alCnt < attendanceList.size(); alCnt++) {
            ContentValues values = new ContentValues();
            AttendanceDetailsVO attendance = attendanceList.get(alCnt);

            values.put("peopleid", attendance.getPeopleId());
            values.put("sync_f", attendance.getSyncF());
            values.put("sync_ts", attendance.getSyncTs());
            values.put("cdate", attendance.getCdate());
            values.put("crte_ts", attendance.getCrteTs());
            values.put("updt_ts", attendance.getUpdtTs());
            values.put("serverid", attendance.getServerId());
            values.put("status", attendance.getStatus());
            values.put("capturetime", attendance.getCaptureTime());

            db.insert("kmeattendance", null, values);
        }
        // Returns the size of the list passed in, not the number of inserts that succeeded.
        int tempSize = attendanceList.size();
        db.close();
        return tempSize;
    }

    /**
     * Deletes attendance rows whose serverid is one of the given values, and returns the number
     * removed.
     */
    public int deleteAttendanceByServerIds(String stringArray[], String serverIdStr) {
        SQLiteDatabase db = this.getWritableDatabase();
        int argCount = stringArray == null ? 0 : stringArray.length;
        // One placeholder is added per value, so three ids give "serverid in (?,?,?)". A null
        // array gives an empty list, and SQLite treats an empty IN list as matching nothing.
        int deletedRows = db.delete("kmeattendance", "serverid in (" + placeholders(argCount) + ")", stringArray);
        db.close();
        return deletedRows;
    }

    /**
     * Removes attendance captured before notifyTime and returns how many rows went.
     */
    public int deleteAttendanceBefore(String notifyTime) {
        int deletedRows = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        // The comparison uses the stored capturetime values, so notifyTime must use the same
        // format as crteTs for earlier to mean smaller.
        deletedRows = db.delete("kmeattendance", "capturetime<?", new String[]{notifyTime});

        db.close();
        return deletedRows;
    }

    /**
     * Records where a person's image was saved locally.
     */
    public void updatePeopleImagePath(final String newImagePath,
                                      final String peopleID) {
        // Uses the retrying open, so this call waits out a locked database instead of failing.
        SQLiteDatabase db = this.openWritableDatabase();
        String updateTable = " UPDATE " + "kmepeoplemaster"
                + " SET imagelocalpath" + " = ?"
                + " WHERE peopleid = ?";
        // String.valueOf turns a null argument into the text "null", which is then stored or
        // matched literally.
        db.execSQL(updateTable, new Object[]{String.valueOf(newImagePath), String.valueOf(peopleID)});
        db.close();
    }

    /**
     * Same as addGtypeColumnIfMissing.
     */
    public void checkGtypeColumn() {
        addGtypeColumnIfMissing();
        
    }

    /**
     * Adds the gtype column to kmeclass when table_info does not list it. Any exception during the
     * check or the ALTER is swallowed.
     */
    public void addGtypeColumnIfMissing() {
        final String DATABASE_NAME = "KonnectMeDataBase";
        try {
            SQLiteDatabase db = this
                    .getWritableDatabase();

            Cursor c;

            boolean isColumnPresent = false;
            c = db.rawQuery("PRAGMA table_info(kmeclass)",
                    null);
            if (c.moveToFirst()) {
                do {
                    KonnectEzUtil.logMessage(DATABASE_NAME,
                            "name: " + c.getString(1) + " type: "
                                    + c.getString(2));
                    // Index 1 of each table_info row is the column name. The match is exact and
                    // case-sensitive.
                    if (c.getString(1).equals("gtype")) {
                        isColumnPresent = true;
                    }

                } while (c.moveToNext());
            }
            c.close();

            if (!isColumnPresent) {
                // upgrade tables
                db.execSQL(QuartzQueries.ADD_GTYPE_COLUMN);
            }
        } catch (Exception e) {
            // column check is best effort
        }
    }

    /**
     * Empties the seven tables while keeping their schema, so the helper's version and columns
     * stay as they are.
     */
    public void clearAllTables() {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete("konnectmedivision", null, null);
        db.delete("kmepeoplemaster", null, null);
        db.delete("kmeclass", null, null);
        db.delete("kmeattendance", null, null);
        db.delete("kezsettings", null, null);
        db.delete("kezoperationsetting", null, null);
        db.delete("category", null, null);
        db.close();
    }

    /**
     * whereColumn is a full where clause with ? marks filled from whereArgs. A null clause deletes
     * every row of the table. Returns the number of rows removed.
     */
    public int deleteRows(final String table, final String whereColumn,
                          final String[] whereArgs) {
        SQLiteDatabase db = this.getWritableDatabase();
        int rowsDeleted = db.delete(table, whereColumn, whereArgs);

        db.close();
        return rowsDeleted;

    }

    /**
     * Sets colArray[i] to valArray[i] on the rows where columnName equals whereArgValue, and
     * returns the number of rows changed.
     */
    public long updateRows(final String tableName, final String columnName,
                           final String whereArgValue, final String[] colArray, final String[] valArray) {

        long rowInserted = -1;

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The arrays are parallel. A valArray shorter than colArray throws
        // ArrayIndexOutOfBoundsException, and extra values are ignored.
        for (int i = 0; i < colArray.length; i++) {
            values.put(colArray[i], valArray[i]);
        }

        // For example, columnName "classid" and value "C1" give where clause "classid=?" with C1
        // bound. Table and column names are concatenated into the SQL rather than bound.
        rowInserted = db.update(tableName, values, columnName + "=?",
                new String[]{whereArgValue});

        db.close();
        return rowInserted;
    }

    /**
     * Counts non-deleted people in one class and category. count(*) returns one row, so the result
     * is 0 when no one matches.
     */
    public int countPeopleInClass(String classId, String catg) {
        int count = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "select count(*) from kmepeoplemaster where classid=? and catg=? and isDeleted=0 ";
        Cursor cursor = db.rawQuery(
                selectQuery, new String[]{classId, catg});
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        }
        cursor.close();
        db.close();
        return count;
    }

    /**
     * True when at least one row of tableName has columnName equal to value.
     */
    public boolean recordExists(String tableName, String columnName,
                                String value) {
        int count = 0;
        // Only the value is bound. The table and column names go into the SQL text as given, so
        // they must be real identifiers.
        String selectQuery = "select count(*) from " + tableName + " where "
                + columnName + " = ? ";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                selectQuery, new String[]{String.valueOf(value)});
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        }
        cursor.close();
        db.close();
        return count > 0;
    }

    /**
     * Adds a class row. corder sets the order used by getClasses, and gtype needs the column that
     * addGtypeColumnIfMissing adds.
     */
    public void insertClass(final String classId, final String className,
                            final int sectionOrderNo, final String crteTs,
                            final String updtTs, final int isDeleted, final int gType) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("classid", classId);
        values.put("classname", className);
        values.put("corder", sectionOrderNo);
        values.put("crte_ts", crteTs);
        values.put("updt_ts", updtTs);
        values.put("isdelete", isDeleted);
        values.put("gtype", gType);
        db.insert("kmeclass", null, values);
        db.close();
    }

    /**
     * Marks every row of tableName as deleted (isdelete = '1') unless its column value is in the
     * comma-separated list. The table must have an isdelete column.
     */
    public void markDeletedExcept(final String tableName, final String columnName,
                                  final String whereArgValue) {
        SQLiteDatabase db = this.getWritableDatabase();
        String[] args = splitValueList(whereArgValue);
        // For example, "'C1','C2'" becomes args [C1, C2] and the statement "... NOT IN(?,?)". An
        // empty or null list gives NOT IN(), which SQLite treats as true for every row, so every
        // row is marked.
        String deleteRows = " UPDATE " + tableName
                + " SET isdelete = '"
                + "1"
                + "' WHERE "
                + columnName
                + " NOT IN("
                + placeholders(args.length)
                + ")";
        db.execSQL(deleteRows, args);
        db.close();

    }

    /**
     * Splits a comma-separated list into bare values. Blanks are skipped, surrounding spaces
     * trimmed, and one matching pair of outer quotes removed.
     */
    private static String[] splitValueList(String list) {
        ArrayList<String> values = new ArrayList<String>();
        if (list != null) {
            for (String part : list.split(",")) {
                String v = part.trim();
                if (v.isEmpty()) {
                    continue;
                }
                // Requires at least two characters, so a lone quote is kept as is. Mixed quotes
                // such as 'x" are left unchanged.
                if (v.length() >= 2 && ((v.startsWith("'") && v.endsWith("'"))
                        || (v.startsWith("\"") && v.endsWith("\"")))) {
                    char q = v.charAt(0);
                    // Inside a stripped value, a doubled quote of the same kind becomes one. For
                    // example, " 'O''Neil' , 12,," gives [O'Neil, 12]. A comma inside quotes still
                    // splits the value, because splitting happens first.
                    v = v.substring(1, v.length() - 1).replace("" + q + q, "" + q);
                }
                values.add(v);
            }
        }
        return values.toArray(new String[0]);
    }

    /**
     * Builds count comma-joined ? marks: 3 gives "?,?,?" and 0 gives an empty string.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    /**
     * Reports whether kezsettings has a row with this key.
     */
    public Boolean settingExists(final String settingKey) {
        // Starts as true and becomes false only when count(*) reads 0. count(*) always returns a
        // row, so in practice the count decides.
        Boolean exists = true;
        String selectQuery = "select count(*) from kezsettings where key =? ";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                selectQuery, new String[]{settingKey});
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                if (cursor.getInt(0) == 0) {
                    exists = false;
                }
            }
        }
        cursor.close();
        db.close();
        return exists;
    }

    /**
     * Adds a key/value row without checking for an existing key. saveSettingValue does that check
     * first.
     */
    public void insertSetting(final int transactionId,
                              final String settingKey, final String settingValue) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("key", settingKey);
        values.put("value", settingValue);
        db.insert("kezsettings", null, values);
        db.close();
    }

    /**
     * Inserts or updates a setting: settingExists decides between updateSetting and insertSetting,
     * and each of these opens and closes the database on its own.
     */
    public void saveSettingValue(final String key, String value) {
        String newValue = value;
        Log.d("tableData:", "checkAndInsertSetting: " + key + ":=:" + newValue);
        if (settingExists(key)) {
            updateSetting(key, newValue);
        } else {
            insertSetting(0, key, newValue);
        }
    }

    /**
     * Sets the value of every row with this key and leaves other rows unchanged.
     */
    public void updateSetting(final String keyName, final String value) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("value", value);
        db.update("kezsettings", values, "key " + "=" + "? ",
                new String[]{String.valueOf(keyName)});
        db.close();
    }

    /**
     * Returns the value of the first row with this key, or null when the key is absent.
     */
    public String getSettingValue(final String settingKey) {
        String selectQuery = " select value from kezsettings where key = ? ";
        String value = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                selectQuery, new String[]{String.valueOf(settingKey)});
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                value = cursor.getString(0);
            }
        }
        cursor.close();
        db.close();
        return value;
    }

    /**
     * Adds a division row holding a name and timestamps. getDivisionName reads the name back.
     */
    public void insertDivision(final String name, final String crteTs,
                               final String updtTs) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("crte_ts", crteTs);
        values.put("updt_ts", updtTs);
        db.insert("konnectmedivision", null, values);
        db.close();
    }

    /**
     * Lists image url and local path for every person, including rows marked deleted.
     */
    public ArrayList<HashMap<String, String>> getPeopleImages() {
        String selectQuery = "SELECT peopleid , imageurl, imagelocalpath FROM kmepeoplemaster";
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(
                selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> hm = new HashMap<String, String>();
                hm.put("peopleid", cursor.getString(0));
                hm.put("imageurl", cursor.getString(1));
                hm.put("imagelocalpath", cursor.getString(2));
                rows.add(hm);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return rows;
    }

    /**
     * Builds one row per person for a class and date. filterVal "all" lists everyone, "P" lists
     * people with any entry on cdate, and any other value lists people with no entry or status
     * 'A'. Category "E" drops the class filter, so clid is not used.
     */
    public ArrayList<HashMap<String, String>> getAttendanceList(
            String filterVal, String cdate, String clid, String catg) {
        String selectQuery = "";
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;
        // catg and filterVal must be non-null, because equals is called on them directly.
        boolean notCategoryE = !catg.equals("E");
        if (notCategoryE) {
            if (!notCategoryE) {
                cursor = null;
            } else if (filterVal.equals("all")) {
                // The LEFT JOIN keeps each person even without an entry. Matching rows are those
                // whose cdate is null or equals the requested date. GROUP BY gives one row per
                // person, and count(attend.cdate) counts that person's dated entries for the day.
                selectQuery = " SELECT  distinct pm.peopleid   , pm.fname ,pm.lname ,pm.imagelocalpath, IFNULL(attend.status,?) as attendstatus,attend.cdate,count(attend.cdate) as inoutcount FROM kmepeoplemaster  as pm LEFT JOIN  kmeattendance  as attend ON (pm.peopleid = attend.peopleid AND IFNULL(attend.cdate,?) =? ) WHERE pm.isDeleted =0  AND pm.classid = ? AND catg =?GROUP BY pm.peopleid ORDER BY pm.fname ASC ";
                // Bindings in order: "P" as the status shown when no entry exists, cdate twice for
                // the join, then clid and catg.
                cursor = db.rawQuery(selectQuery, new String[]{"P", cdate,
                        cdate, clid, catg});
            } else if (filterVal.equals("P")) {
                // The IN subquery keeps only people with an entry on cdate, and a person's status
                // comes from one of their grouped entries.
                selectQuery = " SELECT  distinct pm.peopleid ,pm.fname ,pm.lname,attend.status as attendstatus,count(attend.cdate) as inoutcount FROM kmepeoplemaster as pm LEFT JOIN  kmeattendance  as attend ON (pm.peopleid = attend.peopleid AND IFNULL(attend.cdate,?) =? ) WHERE pm.classid = ? AND isDeleted =0 AND pm.peopleid IN (SELECT peopleid from kmeattendance WHERE cdate = ? ) AND catg=? GROUP BY pm.peopleid ORDER BY pm.fname ASC ";
                cursor = db.rawQuery(selectQuery, new String[]{cdate,
                        cdate, clid, cdate, catg});
            } else {
                // A person passes when they have no entry (IFNULL gives 'A') or an entry with
                // status 'A'. For example, someone with no row that day shows status A and an
                // inoutcount of 0.
                selectQuery = "SELECT  pm.peopleid   , pm.fname  ,pm.lname , attend.cdate,IFNULL(attend.status,?),attend.pid,count(attend.cdate) as inoutcount FROM kmepeoplemaster  as pm LEFT JOIN  kmeattendance  as attend ON (pm.peopleid = attend.peopleid AND IFNULL(attend.cdate,?) =? )  WHERE pm.classid = ? AND isDeleted =0 AND ( IFNULL(attend.status,?) = ? OR attend.status = ? ) AND catg =? GROUP BY pm.peopleid ORDER BY pm.fname ASC";
                // Bindings in order: "A" as the status default, cdate twice, clid, then "A" three
                // times for the IFNULL default, the compare and the OR, and finally catg.
                cursor = db.rawQuery(selectQuery, new String[]{"A", cdate,
                        cdate, clid, "A", "A", "A", catg});
            }
        } else {
            if (filterVal.equals("all")) {
                selectQuery = " SELECT  distinct pm.peopleid   , pm.fname ,pm.lname ,pm.imagelocalpath, IFNULL(attend.status,?) as attendstatus,attend.cdate,count(attend.cdate) as inoutcount FROM kmepeoplemaster  as pm LEFT JOIN  kmeattendance  as attend ON (pm.peopleid = attend.peopleid AND IFNULL(attend.cdate,?) =? ) WHERE isDeleted =0  AND pm.classid = ? AND catg =? GROUP BY pm.peopleid ORDER BY pm.fname ASC ";
                cursor = db.rawQuery(selectQuery, new String[]{"P", cdate,
                        cdate, clid, catg});
            } else if (filterVal.equals("P")) {
                selectQuery = " SELECT  distinct pm.peopleid ,pm.fname ,pm.lname,attend.status as attendstatus,count(attend.cdate) as inoutcount  FROM kmepeoplemaster as pm LEFT JOIN  kmeattendance  as attend ON (pm.peopleid = attend.peopleid AND IFNULL(attend.cdate,?) =? ) WHERE isDeleted =0 AND pm.peopleid IN (SELECT peopleid from kmeattendance WHERE cdate = ? ) AND catg=? GROUP BY pm.peopleid ORDER BY pm.fname ASC ";
                cursor = db.rawQuery(selectQuery, new String[]{cdate, cdate,
                        cdate, catg});
            } else {
                selectQuery = "SELECT  pm.peopleid   , pm.fname  ,pm.lname , attend.cdate,IFNULL(attend.status,?),attend.pid ,count(attend.cdate) as inoutcount FROM kmepeoplemaster  as pm LEFT JOIN  kmeattendance  as attend ON (pm.peopleid = attend.peopleid AND IFNULL(attend.cdate,?) =? )  WHERE isDeleted =0 AND ( IFNULL(attend.status,?) = ? OR attend.status = ? ) AND catg =? GROUP BY pm.peopleid ORDER BY pm.fname ASC";
                cursor = db.rawQuery(selectQuery, new String[]{"A", cdate,
                        cdate, "A", "A", "A", catg});
            }
        }
        // Column positions differ per query, so each filter reads its own indexes. Status and
        // inoutcount are read by alias where the alias exists.
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> hm = new HashMap<String, String>();
                if (filterVal.equals("all")) {
                    hm.put("peopleid", cursor.getString(0));
                    hm.put("fname", cursor.getString(1));
                    hm.put("lname", cursor.getString(2));
                    hm.put("imagelocalpath", cursor.getString(3));
                    hm.put("status", cursor.getString(cursor
                            .getColumnIndex("attendstatus")));
                    hm.put("cdate", cursor.getString(5));
                    hm.put("inoutcount",
                            cursor.getString(cursor.getColumnIndex("inoutcount")));
                } else if (filterVal.equals("P")) {
                    hm.put("peopleid", cursor.getString(0));
                    hm.put("fname", cursor.getString(1));
                    hm.put("lname", cursor.getString(2));
                    hm.put("status", cursor.getString(cursor
                            .getColumnIndex("attendstatus")));
                    hm.put("inoutcount",
                            cursor.getString(cursor.getColumnIndex("inoutcount")));
                } else {
                    hm.put("peopleid", cursor.getString(0));
                    hm.put("fname", cursor.getString(1));
                    hm.put("lname", cursor.getString(2));
                    // In the fallback query the status column has no alias, so it is read by
                    // position 4, with pid at 5.
                    hm.put("status", cursor.getString(4));
                    hm.put("pid", cursor.getString(5));
                    hm.put("inoutcount",
                            cursor.getString(cursor.getColumnIndex("inoutcount")));
                }
                rows.add(hm);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return rows;
    }

    /**
     * Lists non-deleted classes ordered by corder, with gtype converted to its decimal text.
     */
    public ArrayList<HashMap<String, String>> getClasses() {
        String selectQuery = " SELECT classid  , classname , corder ,crte_ts , updt_ts, gtype FROM kmeclass where isdelete = 0 ORDER BY corder ASC ";
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(
                selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> hm = new HashMap<String, String>();
                hm.put("classid", cursor.getString(0));
                hm.put("classname", cursor.getString(1));
                // corder at index 2 is selected for the ORDER BY but is not copied into the map.
                hm.put("crte_ts", cursor.getString(3));
                hm.put("updt_ts", cursor.getString(4));
                hm.put("gtype", String.valueOf(cursor.getInt(5)));
                KonnectEzUtil.logMessage("KonnectMeDataBase", "Gtype : " + String.valueOf(cursor.getInt(5)));
                rows.add(hm);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return rows;
    }

    /**
     * Returns the name of the last row the query yields, or null when the table is empty.
     */
    public String getDivisionName() {
        String selectQuery = " SELECT name FROM konnectmedivision ";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(
                selectQuery, null);
        String divisionName = null;
        if (cursor.moveToFirst()) {
            do {
                divisionName = cursor.getString(0);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return divisionName;
    }

    /**
     * Returns the flag from the first division row, or null when there is none.
     */
    public String getSplAttendance() {
        String selectQuery = " SELECT splattendance FROM konnectmedivision ";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(
                selectQuery, null);
        String splAttendance = null;
        if (cursor.moveToFirst()) {
            // The column is looked up by name, so it must exist. storeSplAttendance adds it when
            // it is missing.
            splAttendance = cursor.getString(cursor
                    .getColumnIndex("splattendance"));
        }

        cursor.close();
        db.close();
        return splAttendance;
    }


    /**
     * Creates the seven tables from the QuartzQueries statements. The helper runs this only when
     * the database file is first created.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(QuartzQueries.CREATE_FIRST_TABLE);
        db.execSQL(QuartzQueries.CREATE_SECOND_TABLE);
        db.execSQL(QuartzQueries.CREATE_THIRD_TABLE);
        db.execSQL(QuartzQueries.CREATE_FOURTH_TABLE);
        db.execSQL(QuartzQueries.CREATE_FIFTH_TABLE);
        db.execSQL(QuartzQueries.CREATE_SIXTH_TABLE);
        db.execSQL(QuartzQueries.CREATE_SEVENTH_TABLE);
    }

    /**
     * Runs once when the stored version is below 2, whatever oldVersion and newVersion are, and
     * sets the special-attendance flag to "1" through storeSplAttendance.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        final String DATABASE_NAME = "KonnectMeDataBase";

        KonnectEzUtil.logMessage(DATABASE_NAME,
                "Upgrading SmartSchool Database");
        String splAttendanceFlag = "1";
        // The helper's database is passed in: asking for it again here would be a nested request.
        storeSplAttendance(db, splAttendanceFlag);
    }

    /**
     * Returns every column of the first row of FIRST_ROW_VALUES_QUERY as text, or an empty list
     * when the query yields no rows.
     */
    public ArrayList<String> getFirstRowValues() {
        ArrayList<String> getEquipmentNameArray = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(QuartzQueries.FIRST_ROW_VALUES_QUERY, null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    getEquipmentNameArray.add(cursor.getString(i));
                }
            }
        }
        cursor.close();
        db.close();
        return getEquipmentNameArray;
    }
}
