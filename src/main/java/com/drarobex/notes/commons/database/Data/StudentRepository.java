/*
 * Reads and writes student records through an ORMLite DAO from the shared helper, keyed by the pid
 * string that is passed to queryForId. Callers can insert or update students, fetch a student by
 * pid, find a pid from a first name, or check whether a pid is stored. SQL errors are logged and
 * turned into 0, null or false.
 */
package com.drarobex.notes.commons.database.Data;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.drarobex.notes.commons.database.model.Student;
import com.drarobex.notes.commons.utils.UoloLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class StudentRepository {
    private Dao<Student, String> studentDao;
    private DatabaseHelper databaseHelper;
    private DatabaseManager databaseManager = new DatabaseManager();

    public StudentRepository(Context context) {
        databaseHelper = databaseManager.getHelper(context);

        try {
            studentDao = databaseHelper.getStudentDao();
        } catch (SQLException e) {
            // If getStudentDao throws, studentDao stays null and the error is only logged.
            UoloLogger.logException("StudentRepository", "SQLException", e);
        }
    }

    /**
     * Delegates straight to DatabaseManager without clearing the student table. clearTable, by
     * contrast, calls this only after a successful clear.
     */
    public void clearDatabase() {
        databaseManager.clearDatabase();
    }

    public int insertStudent(Student student) {
        int result = 0;

        try {
            result = studentDao.create(student);
        } catch (SQLException e) {
            UoloLogger.logException("StudentRepository", "SQLException", e);
        }

        return result;
    }

    public int updateStudent(Student student) {
        int result = 0;

        try {
            result = studentDao.update(student);
        } catch (SQLException e) {
            UoloLogger.logException("StudentRepository", "SQLException", e);
        }

        return result;
    }

    public Student getStudentById(String pid) {
        Student student = null;

        try {
            // Returns null when no student has this pid, and also on error.
            student = studentDao.queryForId(pid);
        } catch (SQLException e) {
            UoloLogger.logException("StudentRepository", "SQLException", e);
        }

        return student;
    }

    /**
     * Clear Students table data
     */
    public boolean clearTable() {
        boolean cleared = databaseHelper.clearTable(Student.class);
        if (cleared) {
            databaseManager.clearDatabase();
        }
        return cleared;
    }

    public String getPidByFirstName(String firstName) {
        String pid = null;
        List<Student> list = new ArrayList<>();

        QueryBuilder<Student, String> queryBuilder = studentDao.queryBuilder();

        try {
            // limit(1) means at most one row is read. With no ordering, which student is chosen
            // when several share a first name depends on database row order.
            queryBuilder
                    .limit(1L)
                    .where()
                    .eq("fname", firstName);

            PreparedQuery<Student> preparedQuery = queryBuilder.prepare();
            list = studentDao.query(preparedQuery);
            if (!list.isEmpty()) {
                // pid stays null when no student has that first name or the query fails.
                pid = list.get(0).pid;
            }

        } catch (SQLException e) {
            UoloLogger.logException("StudentRepository", "SQLException", e);
        }

        return pid;
    }

    public boolean studentPidExists(String pid) {
        QueryBuilder<Student, String> qb = studentDao.queryBuilder();
        Where<Student, String> w = qb.where();
        try {
            w.eq("pid", pid);

            // Counts rows whose pid column matches instead of loading them; zero or an SQL error
            // gives false.
            long count = qb.countOf();

            if(count>0)
                return true;

        } catch (SQLException e) {
            UoloLogger.logException("StudentRepository", "SQLException", e);
        }
        return false;
    }
}
