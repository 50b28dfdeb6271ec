/*
 * Maps the "attendance" table through ORMLite, one row per student per date. The fields are public
 * and annotated for storage, and the getters only read them.
 */
package com.drarobex.notes.commons.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One school day of a student: in and out times, or a holiday / non-working day.
 */
@DatabaseTable(tableName = "attendance")
public class Attendance {

    /**
     * A nullable Integer that ORMLite fills in on insert, so it stays null until the row is
     * created.
     */
    @DatabaseField(generatedId = true)
    public Integer id;
    /**
     * Stored as text; the format is whatever the caller writes.
     */
    @DatabaseField
    public String date;
    @DatabaseField
    public int studentId;
    @DatabaseField
    public boolean isHoliday;
    @DatabaseField
    public String className;
    @DatabaseField
    public String inTime;
    @DatabaseField
    public String outTime;
    @DatabaseField
    public boolean isNoWorkingDay;

    public String getDate() {
        return date;
    }

    public int getStudentId() {
        return studentId;
    }

    public boolean isHoliday() {
        return isHoliday;
    }

    public String getClassName() {
        return className;
    }

    public String getInTime() {
        return inTime;
    }

    public String getOutTime() {
        return outTime;
    }

    public boolean isNoWorkingDay() {
        return isNoWorkingDay;
    }
}
