/*
 * Keeps the app's login details as a single row in the local database, using an ORMLite DAO taken
 * from the helper that DatabaseManager returns. saveDetails treats the table as holding one row.
 * If any row exists, it copies the new values onto the first row returned and updates it, so a
 * repeat login overwrites the row instead of adding another. getDetails and updateToken read or
 * change that same first row. Each SQL failure is logged and becomes a neutral result (0, null or
 * no change) rather than an exception.
 */
package com.drarobex.notes.commons.database.Data;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.drarobex.notes.commons.database.model.LoginDetails;
import com.drarobex.notes.commons.utils.UoloLogger;

import java.sql.SQLException;

public class LoginDetailsRepository {
    /**
     * Stays null if getLoginDetailsDao throws in the constructor; that exception is only logged.
     */
    private Dao<LoginDetails, Long> loginDetailsDao;
    private DatabaseHelper databaseHelper;
    private DatabaseManager databaseManager = new DatabaseManager();

    public LoginDetailsRepository(Context context) {
        databaseHelper = databaseManager.getHelper(context);

        try {
            loginDetailsDao = databaseHelper.getLoginDetailsDao();
        } catch (SQLException e) {
            UoloLogger.logException("LoginDetailsRepository", "SQLException", e);
        }

    }

    public boolean clearTable() {
        // clearDatabase runs only when the helper reports that the table was cleared, and the
        // helper's result is returned either way.
        boolean cleared = databaseHelper.clearTable(LoginDetails.class);
        if (cleared) {
            databaseManager.clearDatabase();
        }
        return cleared;
    }

    public int saveDetails(LoginDetails details) {
        int result = 0;

        try {
            long count = loginDetailsDao.countOf();
            //some details are already stored so update them
            if (count >= 1) {
                UoloLogger.info("LoginDetailsRepository", "Updating LoginDetails entry");

                // The stored row object is reused, so update writes the new values into that
                // existing row. For example, a second login changes the token in place and countOf
                // stays at 1.
                LoginDetails detail = loginDetailsDao.queryForAll().get(0);

                detail.loginid = details.loginid;
                detail.token = details.token;
                detail.deviceuniqid = details.deviceuniqid;
                detail.username = details.username;
                detail.loggingallowed = details.loggingallowed;
                detail.voicenoteduration = details.voicenoteduration;
                detail.pdfmaxsize = details.pdfmaxsize;

                result = loginDetailsDao.update(detail);
            }
            //no details are stored, so store new one
            else {
                UoloLogger.info("LoginDetailsRepository", "creating new entry");

                // create returns the number of rows inserted, which is 1 on success; result stays
                // 0 if an SQLException is thrown.
                result = loginDetailsDao.create(details);
            }
        } catch (SQLException e) {
            UoloLogger.logException("LoginDetailsRepository", "SQLException", e);
        }

        return result;
    }

    public LoginDetails getDetails() {
        LoginDetails loginDetails = null;

        try {
            // With an empty table, get(0) throws IndexOutOfBoundsException. The broad catch logs
            // it and the method returns null.
            loginDetails = loginDetailsDao.queryForAll().get(0);
        } catch (Exception e) {
            UoloLogger.info("LoginDetailsRepository" ,"Error " + e.toString());
        }

        return loginDetails;
    }

    public void updateToken(String token) {
        try {
            UoloLogger.info("LoginDetailsRepository", "update authtoken");

            // Without a stored row there is nothing to attach the token to, so the call does
            // nothing and no row is created.
            if (loginDetailsDao.countOf() == 0) {
                return;
            }

            LoginDetails loginDetails = loginDetailsDao.queryForAll().get(0);

            loginDetails.token = token;

            loginDetailsDao.update(loginDetails);
        } catch (SQLException e) {
            UoloLogger.logException("LoginDetailsRepository", "SQLException", e);
        }
    }
}
