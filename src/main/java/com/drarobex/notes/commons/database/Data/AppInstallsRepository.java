/*
 * Reads and empties the AppInstalls table through an ORMLite Dao taken from the DatabaseHelper
 * that DatabaseManager supplies. Database errors are logged or sent to Crashlytics and not thrown.
 */
package com.drarobex.notes.commons.database.Data;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.dao.Dao;
import com.drarobex.notes.commons.database.model.AppInstalls;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.UoloLogger;

import java.sql.SQLException;
import java.util.List;

public class AppInstallsRepository {

    private DatabaseManager databaseManager;
    private Dao<AppInstalls, String> appInstallsDao;
    private DatabaseHelper databaseHelper;
    private Context context;

    public AppInstallsRepository(Context context) {
        this.context = context;
        databaseManager = new DatabaseManager();
        // getHelper is called once per repository, and the Dao lookup below is the only step
        // guarded for SQLException.
        databaseHelper = databaseManager.getHelper(context);
        try {
            appInstallsDao = databaseHelper.getAppInstallsDao();
        } catch (SQLException e) {
            UoloLogger.logException("AppInstallsRepository", "SQLException", e);
        }
    }

    /**
     * Gives the full table, possibly empty, or null when the query fails.
     */
    public List<AppInstalls> getAll(){
        List<AppInstalls> appInstallsList = null;
        try {
            appInstallsList = appInstallsDao.queryForAll();
        } catch (SQLException e) {
            Crashlytics.logException(new Exception (NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()));
        }
        return appInstallsList;
    }

    /**
     * Any exception from the clear, not only SQLException, is caught and logged at info level.
     */
    public void clearAll(){
        try {
            databaseHelper.clearTable(AppInstalls.class);
            UoloLogger.info("AppInstallsRepository", "Cleared Table successfully");
        } catch (Exception e) {
            UoloLogger.info("AppInstallsRepository", e.toString());
        }
    }
}
