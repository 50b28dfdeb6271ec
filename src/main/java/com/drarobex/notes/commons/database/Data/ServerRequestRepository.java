/*
 * Persists ServerRequest entries keyed by a String id. They can be looked up or deleted by id, or
 * by the value in their request column, which several entries may share. The calls on a single row
 * catch any Exception, log it, and return 0 or null. The name-based helpers filter on the request
 * column through query or delete builders. getAllRequests and getRequestsByName return null on
 * failure rather than an empty list.
 */
package com.drarobex.notes.commons.database.Data;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.drarobex.notes.commons.database.model.ServerRequest;
import com.drarobex.notes.commons.utils.UoloLogger;

import java.sql.SQLException;
import java.util.List;

public class ServerRequestRepository {
    private Dao<ServerRequest, String> serverRequestDao;
    private DatabaseHelper databaseHelper;
    private DatabaseManager databaseManager = new DatabaseManager();

    public ServerRequestRepository(Context context) {
        databaseHelper = databaseManager.getHelper(context);

        try {
            serverRequestDao = databaseHelper.getServerRequestDao();
        } catch (SQLException e) {
            UoloLogger.logException("ServerRequestRepository", "SQLException", e);
        }
    }

    /**
     * Create new request entry.
     * @param request: ServerRequest
     * @return number of rows created
     */
    public int insertRequest(ServerRequest request) {
        int result = 0;

        try {
            // Catching Exception means runtime errors from the DAO also come back as 0, although
            // the log tag still says SQLException.
            result = serverRequestDao.create(request);
        } catch (Exception e) {
            UoloLogger.logException("ServerRequestRepository", "SQLException", e);
        }

        return result;
    }

    /**
     * Update request entry.
     * @param request: ServerRequest
     * @return update status
     */
    public int updateRequest(ServerRequest request) {
        int result = 0;

        try {
            result = serverRequestDao.update(request);
        } catch (Exception e) {
            UoloLogger.logException("ServerRequestRepository", "SQLException", e);
        }

        return result;
    }

    /**
     * Delete request entry.
     * @param request: ServerRequest
     * @return delete status
     */
    public int deleteRequest(ServerRequest request) {
        int result = 0;

        try {
            result = serverRequestDao.delete(request);
        } catch (Exception e) {
            UoloLogger.logException("ServerRequestRepository", "SQLException", e);
        }

        return result;
    }

    /**
     * Delete request entry by id.
     * @return delete status
     */
    public int deleteRequestById(String id) {
        int result = 0;

        try {
            // Returns the number of rows removed, which is 0 when no entry has this id.
            result = serverRequestDao.deleteById(id);
        } catch (Exception e) {
            UoloLogger.logException("ServerRequestRepository", "SQLException", e);
        }

        return result;
    }

    /**
     * Get request entry by id.
     * @return request
     */
    public ServerRequest getRequestById(String id) {
        ServerRequest result = null;

        try {
            // queryForId returns null when no entry has the id, so a missing entry and an error
            // look the same to callers.
            result = serverRequestDao.queryForId(id);
        } catch (Exception e) {
            UoloLogger.logException("ServerRequestRepository", "SQLException", e);
        }

        return result;
    }

    /**
     * Get all request entries.
     * @return requests
     */
    public List<ServerRequest> getAllRequests() {
        List<ServerRequest> result = null;

        try {
            // Null appears only on failure; an empty table gives an empty list.
            result = serverRequestDao.queryForAll();
        } catch (Exception e) {
            UoloLogger.logException("ServerRequestRepository", "SQLException", e);
        }

        return result;
    }

    /**
     * Clear ServerRequest table data
     */
    public boolean clearTable() {
        // clearDatabase runs only when the helper reports that the table was cleared.
        boolean cleared = databaseHelper.clearTable(ServerRequest.class);
        if (cleared) {
            databaseManager.clearDatabase();
        }
        return cleared;
    }

    public boolean requestIdExists(String id) {
        QueryBuilder<ServerRequest, String> qb = serverRequestDao.queryBuilder();
        Where<ServerRequest, String> w = qb.where();
        try {
            w.eq("id", id);

            // countOf uses the builder's where clause and counts matching rows without loading
            // them; zero or an SQL error gives false.
            long count = qb.countOf();

            if(count>0)
                return true;

        } catch (SQLException e) {
            UoloLogger.logException("ServerRequestRepository", "SQLException", e);
        }
        return false;
    }

    public boolean requestNameExists(String request) {
        QueryBuilder<ServerRequest, String> qb = serverRequestDao.queryBuilder();
        Where<ServerRequest, String> w = qb.where();
        try {
            // Several entries may share one request value, so this counts matches instead of
            // looking one up by id.
            w.eq("request", request);

            long count = qb.countOf();

            if(count>0)
                return true;

        } catch (SQLException e) {
            UoloLogger.logException("ServerRequestRepository", "SQLException", e);
        }
        return false;
    }

    /**
     * Delete request entries by request name.
     */
    public void deleteByRequestName(String request) {
        DeleteBuilder<ServerRequest, String> builder = serverRequestDao.deleteBuilder();
        Where<ServerRequest, String> w = builder.where();

        try {
            w.eq("request", request);

            // Removes every entry with this request value. The number deleted is only written to
            // the log, not returned.
            int result = builder.delete();

            UoloLogger.info("ServerRequestRepository","deleteByRequestName" + request + " " + result);
        } catch (SQLException e) {
            UoloLogger.logException("ServerRequestRepository", "SQLException", e);
        }
    }

    /**
     * Get request entries by request name (could be multiple).
     * @return requests
     */
    public List<ServerRequest> getRequestsByName(String request) {
        List<ServerRequest> result = null;

        QueryBuilder<ServerRequest, String> qb = serverRequestDao.queryBuilder();
        Where<ServerRequest, String> w = qb.where();

        try {
            w.eq("request", request);
            // Returns all matching entries. On SQLException the stack trace is printed instead of
            // going through UoloLogger, and null is returned.
            result = serverRequestDao.query(qb.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }
}
