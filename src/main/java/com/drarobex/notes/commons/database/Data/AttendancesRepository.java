/*
 * Stores daily Attendance rows per student, matched by studentId and a date string, through
 * ORMLite query, update and delete builders. Reads fall back to false, null or an empty list on
 * SQLException, and the update methods drop the exception, so a failed write looks the same as a
 * write that matched no row. Dates are compared by exact string equality and sorted as strings, so
 * every caller has to use one date format. clearTable empties the table and then releases the
 * helper.
 */
package com.drarobex.notes.commons.database.Data;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.drarobex.notes.commons.database.model.Attendance;
import com.drarobex.notes.commons.utils.UoloLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AttendancesRepository {
    private DatabaseHelper databaseHelper;
    private Dao<Attendance, Integer> attendanceDao;
    private DatabaseManager databaseManager;

    /**
     * The helper and Dao lookups share one try; a failed Dao lookup is logged and attendanceDao
     * stays unset.
     */
    public AttendancesRepository(Context context) {
        try {
            databaseManager = new DatabaseManager();
            databaseHelper = databaseManager.getHelper(context);
            attendanceDao = databaseHelper.getAttendanceDao();
        } catch (SQLException e) {
            UoloLogger.logException("AttendanceRepository", "SQLException", e);
        }
    }

    /**
     * Returns the row count from create, or 0 after logging.
     */
    public int insert(Attendance attendance) {
        int i = 0;
        try {
            i = attendanceDao.create(attendance);
        } catch (SQLException e) {
            UoloLogger.logException("AttendanceRepository", "SQLException", e);
        }
        return i;
    }


    /**
     * Null on failure, unlike the finder methods below, which return their initial empty list.
     */
    public List<Attendance> getAll() {
        List<Attendance> attendances = null;
        try {
            attendances = attendanceDao.queryForAll();
        } catch (SQLException e) {
            UoloLogger.logException("AttendanceRepository", "SQLException", e);
        }
        return attendances;

    }

    /**
     * True only when at least one row matches both the date and the student. A query error also
     * gives false, so false can mean either case. The matching rows are fetched in full just to
     * test for emptiness.
     */
    public boolean existsOnDate(String date, int studentId) {

        // prepare our date query for attendance
        List<Attendance> attendanceList = new ArrayList<>();
        QueryBuilder<Attendance, Integer> queryBuilder = attendanceDao.queryBuilder();
        try {
            // where date and studentId
            queryBuilder.where()
                    .eq("date", date)
                    .and()
                    .eq("studentId", studentId);

            // prepare our sql statement
            PreparedQuery<Attendance> preparedQuery = queryBuilder.prepare();

            // fetch the attendances
            attendanceList = attendanceDao.query(preparedQuery);

            if (!attendanceList.isEmpty()) {
                return true;
            }

        } catch (SQLException e) {
            UoloLogger.logException("AttendanceRepository", "SQLException", e);
        }
        return false;
    }

    /**
     * Same check as existsOnDate across all dates of the student: any row at all gives true.
     */
    public boolean hasRecords(int studentId) {

        // prepare our query for attendance
        List<Attendance> attendanceList = new ArrayList<>();
        QueryBuilder<Attendance, Integer> queryBuilder = attendanceDao.queryBuilder();
        try {
            // where studentId
            queryBuilder.where()
                    .eq("studentId", studentId);

            // prepare our sql statement
            PreparedQuery<Attendance> preparedQuery = queryBuilder.prepare();

            // fetch the attendances
            attendanceList = attendanceDao.query(preparedQuery);

            if (!attendanceList.isEmpty()) {
                return true;
            }

        } catch (SQLException e) {
            UoloLogger.logException("AttendanceRepository", "SQLException", e);
        }
        return false;
    }

    /**
     * Returns the initial empty list unchanged when the query fails.
     */
    public List<Attendance> findByDateAndStudent(String date, int studentId) {

        // prepare our date query for attendance
        List<Attendance> attendanceList = new ArrayList<>();
        QueryBuilder<Attendance, Integer> queryBuilder = attendanceDao.queryBuilder();
        try {
            // where date and studentId
            queryBuilder.where()
                    .eq("date", date)
                    .and()
                    .eq("studentId", studentId);

            // prepare our sql statement
            PreparedQuery<Attendance> preparedQuery = queryBuilder.prepare();

            // fetch the attendances
            attendanceList = attendanceDao.query(preparedQuery);

        } catch (SQLException e) {
            UoloLogger.logException("AttendanceRepository", "SQLException", e);
        }
        return attendanceList;
    }

    /**
     * Orders by the date string descending and keeps one row, so the result is the latest date
     * only when the format sorts as text in time order, such as zero-padded year-month-day. Only
     * isHoliday is filtered, so rows marked isNoWorkingDay still count. Null when the student has
     * no such row or the query fails.
     */
    public String getLatestWorkingDate(int studentId) {
        // prepare our date query for attendance
        List<Attendance> attendanceList = new ArrayList<>();
        QueryBuilder<Attendance, Integer> queryBuilder = attendanceDao.queryBuilder();
        try {
            // latest non-holiday record of the student
            queryBuilder.limit(1L)
                    .orderBy("date", false)
                    .where().eq("studentId", studentId)
                    .and().eq("isHoliday",false);


            // prepare our sql statement
            PreparedQuery<Attendance> preparedQuery = queryBuilder.prepare();

            // fetch the attendances
            attendanceList = attendanceDao.query(preparedQuery);

            if (!attendanceList.isEmpty()) {
                return attendanceList.get(0).getDate();
            }

        } catch (SQLException e) {
            UoloLogger.logException("AttendanceRepository", "SQLException", e);
        }
        return null;
    }

    /**
     * Sets both times on the rows for that student and date and clears the holiday and
     * no-working-day flags, so recording times turns a marked day back into a working day. If no
     * row matches, nothing is inserted. SQLException is swallowed.
     */
    public void updateTimes(int studentId, String date, String inTime, String outTime) {

        UpdateBuilder<Attendance, Integer> updateBuilder = attendanceDao.updateBuilder();
        try {
            updateBuilder.where().eq("date", date)
                    .and().eq("studentId", studentId);
            updateBuilder.updateColumnValue("inTime", inTime);
            updateBuilder.updateColumnValue("outTime", outTime);
            updateBuilder.updateColumnValue("isHoliday", false);
            updateBuilder.updateColumnValue("isNoWorkingDay", false);

            updateBuilder.update();

        } catch (SQLException e) {

        }
    }

    /**
     * Flags only the row or rows for the given date; times and isNoWorkingDay are left as they
     * were.
     */
    public void markHoliday(String date, int studentId) {

        UpdateBuilder<Attendance, Integer> updateBuilder = attendanceDao.updateBuilder();
        try {
            updateBuilder.where().eq("date", date)
                    .and().eq("studentId", studentId);
            updateBuilder.updateColumnValue("isHoliday", true);

            updateBuilder.update();

        } catch (SQLException e) {

        }
    }

    /**
     * Clears isHoliday on every date of the student, not one date, so it undoes all markHoliday
     * calls for that student at once.
     */
    public void unmarkHoliday(int studentId) {

        UpdateBuilder<Attendance, Integer> updateBuilder = attendanceDao.updateBuilder();
        try {
            updateBuilder.where()
                    .eq("studentId", studentId);
            updateBuilder.updateColumnValue("isHoliday", false);

            updateBuilder.update();

        } catch (SQLException e) {

        }
    }

    /**
     * Rewrites className on all the student's rows, past dates included.
     */
    public void updateClassName(String className, int studentId) {

        UpdateBuilder<Attendance, Integer> updateBuilder = attendanceDao.updateBuilder();
        try {
            updateBuilder.where()
                    .eq("studentId", studentId);
            updateBuilder.updateColumnValue("className", className);

            updateBuilder.update();

        } catch (SQLException e) {

        }
    }

    /**
     * Sets isNoWorkingDay for the date without touching isHoliday; a later updateTimes on the same
     * date clears it again.
     */
    public void markNoWorkingDay(String date, int studentId) {

        UpdateBuilder<Attendance, Integer> updateBuilder = attendanceDao.updateBuilder();
        try {
            updateBuilder.where().eq("date", date)
                    .and().eq("studentId", studentId);
            updateBuilder.updateColumnValue("isNoWorkingDay", true);

            updateBuilder.update();

        } catch (SQLException e) {

        }
    }

    /**
     * Same query as hasRecords but returns the rows; the list stays empty when none match or the
     * query fails.
     */
    public List<Attendance> findByStudent(int studentId) {

        // prepare our query for attendance
        List<Attendance> attendanceList = new ArrayList<>();
        QueryBuilder<Attendance, Integer> queryBuilder = attendanceDao.queryBuilder();
        try {
            // where studentId
            queryBuilder.where()
                    .eq("studentId", studentId);
            // prepare our sql statement
            PreparedQuery<Attendance> preparedQuery = queryBuilder.prepare();
            // fetch the attendances
            attendanceList = attendanceDao.query(preparedQuery);

        } catch (SQLException e) {
            UoloLogger.logException("AttendanceRepository", "SQLException", e);
        }
        return attendanceList;
    }

    /**
     * Removes every row of the student across all dates. Errors are logged and the method returns
     * normally.
     */
    public void deleteByStudent(int studentId) {

        DeleteBuilder<Attendance, Integer> deleteBuilder = attendanceDao.deleteBuilder();
        try {
            // where studentId
            deleteBuilder.where()
                    .eq("studentId", studentId);
            // delete the records
            deleteBuilder.delete();

        } catch (SQLException e) {
            UoloLogger.logException("AttendanceRepository", "SQLException", e);
        }
    }

    /**
     * DatabaseManager releases the helper only when clearTable reports success. On false the
     * helper stays held and false is returned.
     */
    public boolean clearTable() {
        boolean table = false;
        table = databaseHelper.clearTable(Attendance.class);
        if (table) {
            databaseManager.releaseHelper();
        }
        return table;
    }
}
