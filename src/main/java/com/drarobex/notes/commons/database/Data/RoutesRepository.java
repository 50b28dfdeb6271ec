/*
 * Stores route records identified by date, user id and route id strings, through an ORMLite DAO
 * from the shared helper. Callers insert routes, check whether any route exists for a user and
 * date or for one specific route, and fetch either the whole list or a single route. updateRoute
 * changes four columns in place on the rows that match. Every SQL error is logged and turned into
 * 0, false, an empty list, null or no change.
 */
package com.drarobex.notes.commons.database.Data;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.drarobex.notes.commons.database.model.Route;
import com.drarobex.notes.commons.utils.UoloLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RoutesRepository {
    private DatabaseHelper databaseHelper;
    private DatabaseManager databaseManager;

    private Dao<Route, String> routeDao;

    public RoutesRepository(Context context) {
        try {
            databaseManager = new DatabaseManager();
            databaseHelper = databaseManager.getHelper(context);
            routeDao = databaseHelper.getRouteDao();
        } catch (SQLException e) {
            // If getRouteDao throws, routeDao stays null and the error is only logged.
            UoloLogger.logException("RouteRepository", "SQLException", e);
        }
    }

    public int insertRoute(Route route) {
        int result = 0;

        try {
            result = routeDao.create(route);
        } catch (SQLException e) {
            UoloLogger.logException("RouteRepository", "SQLException", e);
        }

        return result;
    }

    /**
     * Ignores the route id, so this is true when the user has any route on that date.
     */
    public boolean routeExists(String date, String userId) {
        List<Route> list = new ArrayList<>();

        QueryBuilder<Route, String> queryBuilder = routeDao.queryBuilder();

        try {
            queryBuilder.where()
                    .eq("date", date)
                    .and()
                    .eq("userId", userId);

            PreparedQuery<Route> preparedQuery = queryBuilder.prepare();
            list = routeDao.query(preparedQuery);

            if (!list.isEmpty()) {
                return true;
            }
        } catch (SQLException e) {
            UoloLogger.logException("RouteRepository", "SQLException", e);
        }

        return false;
    }

    /**
     * Uses the same three filters as getRoute, so apart from query errors it returns true exactly
     * when getRoute would return a route.
     */
    public boolean routeExistsById(String date, String userId, String routeId) {
        List<Route> list = new ArrayList<>();

        QueryBuilder<Route, String> queryBuilder = routeDao.queryBuilder();

        try {
            queryBuilder.where()
                    .eq("date", date)
                    .and()
                    .eq("userId", userId)
                    .and()
                    .eq("routeId", routeId);

            PreparedQuery<Route> preparedQuery = queryBuilder.prepare();
            list = routeDao.query(preparedQuery);

            if (!list.isEmpty()) {
                return true;
            }
        } catch (SQLException e) {
            UoloLogger.logException("RouteRepository", "SQLException", e);
        }

        return false;
    }

    /**
     * Returns an empty list when nothing matches, and also when the query throws, because the list
     * created above is returned unchanged.
     */
    public List<Route> getRoutes(String date, String userId) {
        List<Route> list = new ArrayList<>();

        QueryBuilder<Route, String> queryBuilder = routeDao.queryBuilder();

        try {
            queryBuilder.where()
                    .eq("date", date)
                    .and()
                    .eq("userId", userId);

            PreparedQuery<Route> preparedQuery = queryBuilder.prepare();
            list = routeDao.query(preparedQuery);

        } catch (SQLException e) {
            UoloLogger.logException("RouteRepository", "SQLException", e);
        }

        return list;
    }

    public Route getRoute(String date, String userId, String routeId) {
        List<Route> list = new ArrayList<>();

        QueryBuilder<Route, String> queryBuilder = routeDao.queryBuilder();

        try {
            queryBuilder.where()
                    .eq("date", date)
                    .and()
                    .eq("userId", userId)
                    .and()
                    .eq("routeId", routeId);

            PreparedQuery<Route> preparedQuery = queryBuilder.prepare();
            list = routeDao.query(preparedQuery);

            if (!list.isEmpty()) {
                // Only the first matching row is returned; null when there is no match or on
                // error.
                return list.get(0);
            }

        } catch (SQLException e) {
            UoloLogger.logException("RouteRepository", "SQLException", e);
        }

        return null;
    }

    /**
     * Takes its keys in the order routeId, userId, date, unlike getRoute (date, userId, routeId).
     * It issues one UPDATE that sets sId, pubId, recordCount and routeEnd on every row matching
     * all three keys and leaves other columns as they are. The row count from update() is not
     * returned, so callers cannot see whether any row matched.
     */
    public void updateRoute(String routeId, String userId, String date, String sId, String pubId, String recordCount, String routeEnd) {
        UpdateBuilder<Route, String> queryBuilder = routeDao.updateBuilder();

        try {
            queryBuilder.where()
                    .eq("routeId", routeId)
                    .and()
                    .eq("userId", userId)
                    .and()
                    .eq("date", date);

            queryBuilder.updateColumnValue("sId", sId);
            queryBuilder.updateColumnValue("pubId", pubId);
            queryBuilder.updateColumnValue("recordCount", recordCount);
            queryBuilder.updateColumnValue("routeEnd", routeEnd);

            queryBuilder.update();
        } catch (SQLException e) {
            UoloLogger.logException("RouteRepository", "SQLException", e);
        }
    }

    public boolean clearTable() {
        // clearDatabase runs only after the helper reports that the route table was cleared.
        boolean cleared = databaseHelper.clearTable(Route.class);
        if (cleared) {
            databaseManager.clearDatabase();
        }
        return cleared;
    }
}
