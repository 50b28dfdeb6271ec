/*
 * Repository over the FuzeContestFileTransfer table through an ORMLite DAO taken, at construction,
 * from a DatabaseManager helper. It creates, deletes and fully updates rows, looks one up by
 * transferId, lists rows whose status is "FAILED", and changes status either for one transfer or
 * in bulk from "WAITING_FOR_NETWORK" to "FAILED". SQLExceptions are caught and logged or printed,
 * and callers get 0 or null back instead.
 */
package com.drarobex.notes.commons.database.Data;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.drarobex.notes.commons.database.model.FuzeContestFileTransfer;
import com.drarobex.notes.commons.utils.UoloLogger;

import java.sql.SQLException;
import java.util.List;

public class FuzeContestFileTransRepository {
    private DatabaseHelper databaseHelper;
    private DatabaseManager databaseManager = new DatabaseManager();
    private Dao<FuzeContestFileTransfer, String> dao;


    public FuzeContestFileTransRepository(Context context) {
        databaseHelper = databaseManager.getHelper(context);
        try {
            dao = databaseHelper.getFuzeContestFileTransferDao();
        } catch (SQLException e) {
            UoloLogger.error("FileTransferRepository", "SQLException", e);
        }
    }


    public int insert(FuzeContestFileTransfer fuzeContestFileTransfer) {
        int count = 0;
        try {
            UoloLogger.debug("FileTransferRepository", "create new entry");

            count = dao.create(fuzeContestFileTransfer);
        } catch (SQLException e) {
            UoloLogger.error("FileTransferRepository", "SQLException", e);
        }
        return count;
    }

    public int delete(FuzeContestFileTransfer fuzeContestFileTransfer) {
        int count = 0;
        try {
            count = dao.delete(fuzeContestFileTransfer);

        } catch (SQLException e) {
            UoloLogger.error("FileTransferRepository", "SQLException", e);
        }
        return count;
    }

    /**
     * Returns every row with status "FAILED"; a query failure yields null, not an empty list, so
     * callers must check for null.
     */
    public List<FuzeContestFileTransfer> getFailedTransfers() {
        try {
            QueryBuilder<FuzeContestFileTransfer, String> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("status", "FAILED");
            PreparedQuery<FuzeContestFileTransfer> preparedQuery = queryBuilder.prepare();
            return dao.query(preparedQuery);
        } catch (SQLException e) {
            UoloLogger.error("FileTransferRepository", "SQLException", e);
        }

        return null;

    }

    /**
     * The column is "transferId" because ORMLite defaults a column name to its field name; returns
     * the first match, or null when none matches or the query fails.
     */
    public FuzeContestFileTransfer findByTransferId(int transferId) {
        QueryBuilder<FuzeContestFileTransfer, String> queryBuilder = dao.queryBuilder();
        Where<FuzeContestFileTransfer, String> where = queryBuilder.where();
        try {
            where.eq("transferId", transferId);
            PreparedQuery<FuzeContestFileTransfer> preparedQuery = queryBuilder.prepare();
            return dao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Synchronized on this repository instance, so threads sharing one instance cannot run updates
     * at once, while separate instances do not block each other. Each field is logged before
     * dao.update, which writes all columns of the row with the same generated id and returns the
     * rows changed, or 0 on failure.
     */
    public synchronized int update(FuzeContestFileTransfer fuzeContestFileTransfer) {

        int count = 0;

        try {

            UoloLogger.debug("FileTransferRepository", "id " + fuzeContestFileTransfer.id);
            UoloLogger.debug("FileTransferRepository", "id " + fuzeContestFileTransfer.userId);
            UoloLogger.debug("FileTransferRepository", "id " + fuzeContestFileTransfer.contestId);
            UoloLogger.debug("FileTransferRepository", "id " + fuzeContestFileTransfer.status);

            UoloLogger.debug("FileTransferRepository", "id " + fuzeContestFileTransfer.transferId);
            UoloLogger.debug("FileTransferRepository", "id " + fuzeContestFileTransfer.submissionTitle);
            UoloLogger.debug("FileTransferRepository", "id " + fuzeContestFileTransfer.createdTime);
            UoloLogger.debug("FileTransferRepository", "id " + fuzeContestFileTransfer.expiryDate);
            UoloLogger.debug("FileTransferRepository", "id " + fuzeContestFileTransfer.filePath);
            UoloLogger.debug("FileTransferRepository", "id " + fuzeContestFileTransfer.fileType);

            count = dao.update(fuzeContestFileTransfer);
        } catch (SQLException e) {
            UoloLogger.error("FileTransferRepository", "SQLException", e);
        }
        return count;
    }


    /**
     * Sets status on all rows with this transferId and returns the count changed, or 0 on failure.
     */
    public int updateStatus(int transfer_id, String status) {
        UpdateBuilder<FuzeContestFileTransfer, String> updateBuilder = dao.updateBuilder();
        try {
            updateBuilder.where().eq("transferId", transfer_id);
            updateBuilder.updateColumnValue("status", status);
            return updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Moves every row in "WAITING_FOR_NETWORK" to "FAILED" in one UPDATE and returns how many
     * moved; rows in other states are untouched, and afterwards getFailedTransfers includes them.
     */
    public int markWaitingAsFailed() {
        UpdateBuilder<FuzeContestFileTransfer, String> updateBuilder = dao.updateBuilder();
        try {
            updateBuilder.where().eq("status", "WAITING_FOR_NETWORK");
            updateBuilder.updateColumnValue("status", "FAILED");
            return updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

}
