package com.drarobex.notes.commons.database.Data;

import android.content.Context;

import com.drarobex.notes.App;

import com.j256.ormlite.android.apptools.OpenHelperManager;

/**
 * Holds one reference to the shared DatabaseHelper for a repository. OpenHelperManager counts the
 * references and closes the database when the last one is released.
 */
public class DatabaseManager {

    private DatabaseHelper databaseHelper = null;

    public DatabaseHelper getHelper(Context context) {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            // The shared helper belongs to the application that opened it; one left from another
            // application object is closed and a new one opened for the current one. A caller
            // still holding an old application object does not close the current one's helper.
            if (databaseHelper.context != context.getApplicationContext()
                    && context.getApplicationContext() == App.getInstance()) {
                databaseHelper.close();
                OpenHelperManager.setHelper(null);
                databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            }
        }
        return databaseHelper;
    }

    public DatabaseHelper getDatabaseHelper(Context context) {
        return getHelper(context);
    }

    /**
     * Gives back this manager's reference; a later getHelper takes a new one.
     */
    public void releaseHelper() {
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

    public void closeDatabase() {
        releaseHelper();
    }

    public void close() {
        releaseHelper();
    }

    public void clearDatabase() {
        releaseHelper();
    }
}
