/*
 * Wraps an ORMLite DAO for FileTransfer rows, offering inserts, deletes, lookups by note or
 * transfer id, counts and lists of downloads or uploads, and status updates. The constructor gets
 * a helper from a DatabaseManager and takes the DAO from it; the other methods go through that
 * DAO, and clearUserData goes through the helper. Every method that touches the DAO catches
 * SQLException and returns a neutral result instead: 0, false, null or an empty list.
 */
package com.drarobex.notes.commons.database.Data;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.drarobex.notes.commons.database.model.FileTransfer;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.utils.UoloLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Repository for {@link FileTransfer}
 */
public class FileTransferRepository {
    private DatabaseHelper databaseHelper;
    private DatabaseManager databaseManager = new DatabaseManager();
    private Dao<FileTransfer, String> dao;

    /**
     * A failure to get the DAO is logged, not thrown, so construction itself never fails on
     * SQLException.
     */
    public FileTransferRepository(Context context) {
        databaseHelper = databaseManager.getHelper(context);
        try {
            dao = databaseHelper.getFileTransferDao();
        } catch (SQLException e) {
            UoloLogger.error("FileTransferRepository", "SQLException", e);
        }
    }

    /**
     * Returns the number of rows ORMLite created, normally 1, or 0 when the insert throws.
     */
    public int insert(FileTransfer fileTransfer) {
        int count = 0;
        try {
            UoloLogger.debug("FileTransferRepository", "create new entry");

            count = dao.create(fileTransfer);
        } catch (SQLException e) {
            UoloLogger.error("FileTransferRepository", "SQLException", e);
        }
        return count;
    }

    /**
     * Deletes by the object's id column; returns the rows removed, 0 if nothing matched or the
     * delete failed.
     */
    public int delete(FileTransfer fileTransfer) {
        int count = 0;
        try {
            count = dao.delete(fileTransfer);

        } catch (SQLException e) {
            UoloLogger.error("FileTransferRepository", "SQLException", e);
        }
        return count;
    }

    /**
     * Clears the User table through the helper, not the filetransfer table, and releases the
     * manager's helper only when the clear succeeded, so a failed clear keeps the helper open.
     */
    public boolean clearUserData() {
        boolean clearSuccessful = databaseHelper.clearTable(User.class);
        if (clearSuccessful) {
            databaseManager.releaseHelper();
        }
        return clearSuccessful;
    }

    /**
     * Matches note_id and returns the first row, or null when nothing matches or the query fails;
     * if one note has several transfers, which row comes first is up to the database.
     */
    public FileTransfer findByNoteId(String noteId) {
        QueryBuilder<FileTransfer, String> queryBuilder = dao.queryBuilder();
        Where<FileTransfer, String> where = queryBuilder.where();
        try {
            where.eq("note_id", noteId);
            PreparedQuery<FileTransfer> preparedQuery = queryBuilder.prepare();
            return dao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same lookup keyed on the transfer_id column instead of note_id.
     */
    public FileTransfer findByTransferId(int transferId) {
        QueryBuilder<FileTransfer, String> queryBuilder = dao.queryBuilder();
        Where<FileTransfer, String> where = queryBuilder.where();
        try {
            where.eq("transfer_id", transferId);
            PreparedQuery<FileTransfer> preparedQuery = queryBuilder.prepare();
            return dao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Counts rows whose type is "download" and whose status is anything but "ERROR"; for rows
     * (download, DONE), (download, ERROR), (upload, DONE) the result is 1.
     */
    public long countDownloads() {
        QueryBuilder<FileTransfer, String> queryBuilder = dao.queryBuilder();
        Where<FileTransfer, String> where = queryBuilder.where();
        try {
            where.eq("type", "download").and().ne("status", "ERROR");
            return queryBuilder.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same filter as countDownloads but returns the rows; on failure it returns a new empty list,
     * never null.
     */
    public List<FileTransfer> getDownloads() {
        QueryBuilder<FileTransfer, String> queryBuilder = dao.queryBuilder();
        try {
            Where<FileTransfer, String> where = queryBuilder.where();
            where.eq("type", "download").and().ne("status", "ERROR");
            PreparedQuery<FileTransfer> preparedQuery = queryBuilder.prepare();
            return dao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Upload counterpart of countDownloads with the same "ERROR" exclusion.
     */
    public long countUploads() {
        QueryBuilder<FileTransfer, String> queryBuilder = dao.queryBuilder();
        Where<FileTransfer, String> where = queryBuilder.where();
        try {
            where.eq("type", "upload").and().ne("status", "ERROR");
            return queryBuilder.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Upload counterpart of getDownloads; also returns an empty list on failure.
     */
    public List<FileTransfer> getUploads() {
        QueryBuilder<FileTransfer, String> queryBuilder = dao.queryBuilder();
        try {
            Where<FileTransfer, String> where = queryBuilder.where();
            where.eq("type", "upload").and().ne("status", "ERROR");
            PreparedQuery<FileTransfer> preparedQuery = queryBuilder.prepare();
            return dao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * True when the note has at least one download row whose status is not "ERROR"; queryForFirst
     * fetches a single row rather than all matches.
     */
    public boolean hasActiveDownload(String note_id) {
        QueryBuilder<FileTransfer, String> queryBuilder = dao.queryBuilder();
        Where<FileTransfer, String> where = queryBuilder.where();
        try {
            where.eq("note_id", note_id).and().eq("type", "download").and().ne("status", "ERROR");
            FileTransfer fileTransfer = queryBuilder.queryForFirst();
            return fileTransfer != null;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sets status on every row with this transfer_id and returns how many changed; 0 means no
     * match or a failure.
     */
    public int updateStatus(int transfer_id, String state) {
        UpdateBuilder<FileTransfer, String> updateBuilder = dao.updateBuilder();
        try {
            updateBuilder.where().eq("transfer_id", transfer_id);
            updateBuilder.updateColumnValue("status", state);
            return updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
