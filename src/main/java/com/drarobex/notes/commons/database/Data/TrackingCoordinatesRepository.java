/*
 * Stores tracking coordinate samples for a user, route and date through an ORMLite DAO from the
 * shared helper. insertCoordinates adds samples, and coordinatesExist checks for an exact
 * duplicate before a caller inserts. getLatestCoordinates picks the newest sample by lastTime.
 * deleteAll removes every row but leaves the database as it is, while clearTable clears the table
 * through the helper and then calls clearDatabase. SQL errors are logged and turned into 0, false,
 * null or no change.
 */
package com.drarobex.notes.commons.database.Data;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.drarobex.notes.commons.database.model.TrackingCoordinates;
import com.drarobex.notes.commons.utils.UoloLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TrackingCoordinatesRepository {
    private DatabaseHelper databaseHelper;
    private DatabaseManager databaseManager;
    private Dao<TrackingCoordinates, Integer> coordinatesDao;

    public TrackingCoordinatesRepository(Context context) {
        try {
            databaseManager = new DatabaseManager();
            databaseHelper = databaseManager.getHelper(context);
            coordinatesDao = databaseHelper.getTrackingCoordinatesDao();
        } catch (SQLException e) {
            // If getTrackingCoordinatesDao throws, coordinatesDao stays null and the error is only
            // logged.
            UoloLogger.logException("TrackingCoordinatesRepository", "SQLException", e);
        }
    }

    public int insertCoordinates(TrackingCoordinates coordinates) {
        int result = 0;

        try {
            result = coordinatesDao.create(coordinates);
        } catch (SQLException e) {
            UoloLogger.logException("TrackingCoordinatesRepository", "SQLException", e);
        }

        return result;
    }

    /**
     * All six filters are equality tests on the string arguments, so the coordinates must match
     * character for character. For example, "12.50" does not match a stored "12.5".
     */
    public boolean coordinatesExist(String userId, String routeId, String date, String lastTime, String langitude, String latitude) {
        List<TrackingCoordinates> list = new ArrayList<>();

        QueryBuilder<TrackingCoordinates, Integer> queryBuilder = coordinatesDao.queryBuilder();

        try {
            queryBuilder.where()
                    .eq("userId", userId)
                    .and()
                    .eq("routeId", routeId)
                    .and()
                    .eq("date", date)
                    .and()
                    .eq("lastTime", lastTime)
                    .and()
                    .eq("langitude", langitude)
                    .and()
                    .eq("latitude", latitude);

            PreparedQuery<TrackingCoordinates> preparedQuery = queryBuilder.prepare();
            list = coordinatesDao.query(preparedQuery);

            if (!list.isEmpty()) {
                return true;
            }
        } catch (SQLException e) {
            UoloLogger.logException("TrackingCoordinatesRepository", "SQLException", e);
        }

        return false;
    }

    public TrackingCoordinates getLatestCoordinates(String userId, String routeId, String date) {
        List<TrackingCoordinates> list = new ArrayList<>();
        QueryBuilder<TrackingCoordinates, Integer> queryBuilder = coordinatesDao.queryBuilder();

        try {
            // Sorts by lastTime in descending order and keeps one row, so the result is the sample
            // whose lastTime sorts highest under the column's ordering for that user, route and
            // date.
            queryBuilder
                    .limit(1L)
                    .orderBy("lastTime",false)
                    .where()
                    .eq("userId", userId)
                    .and()
                    .eq("routeId", routeId)
                    .and()
                    .eq("date", date);

            PreparedQuery<TrackingCoordinates> preparedQuery = queryBuilder.prepare();
            list = coordinatesDao.query(preparedQuery);

            if(!list.isEmpty()) {
                // Returns null when no sample matches or the query fails.
                return list.get(0);
            }

        } catch(SQLException e) {
            UoloLogger.logException("TrackingCoordinatesRepository", "SQLException", e);
        }

        return null;
    }

    /**
     * Loads every row and deletes them as one collection; an empty table skips the delete call.
     * Unlike clearTable, this never calls clearDatabase.
     */
    public void deleteAll() {
        List<TrackingCoordinates> list = new ArrayList<>();

        try {
            list = coordinatesDao.queryForAll();

            if(!list.isEmpty()) {
                coordinatesDao.delete(list);
            }
        } catch (SQLException e) {
            UoloLogger.logException("TrackingCoordinatesRepository", "SQLException", e);
        }
    }

    public boolean clearTable() {
        // clearDatabase runs only after the helper reports that the table was cleared.
        boolean cleared = databaseHelper.clearTable(TrackingCoordinates.class);
        if (cleared) {
            databaseManager.clearDatabase();
        }
        return cleared;
    }
}
