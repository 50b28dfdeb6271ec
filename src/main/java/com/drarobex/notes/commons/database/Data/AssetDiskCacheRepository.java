/*
 * Tracks note media kept on local disk in the AssetDiskCache table. cacheNote turns a note with a
 * local path into a new row through insert, while delete and findById wrap single Dao calls.
 * SQLExceptions become 0 or null.
 */
package com.drarobex.notes.commons.database.Data;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.drarobex.notes.commons.database.model.AssetDiskCache;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.utils.UoloLogger;

import java.sql.SQLException;
import java.util.Date;

public class AssetDiskCacheRepository {
    private DatabaseManager databaseManager;
    private Dao<AssetDiskCache, String> dao;
    private DatabaseHelper databaseHelper;

    public AssetDiskCacheRepository(Context context) {
        databaseManager = new DatabaseManager();
        databaseHelper = databaseManager.getHelper(context);
        try {
            dao = databaseHelper.getAssetDiskCacheDao();

        } catch (SQLException e) {
            UoloLogger.logException("AssetDiskCacheRepository", "SQLException", e);
        }
    }


    /**
     * Returns the Dao.create row count, or 0 when create fails; that failure is neither logged nor
     * rethrown.
     */
    public int insert(AssetDiskCache assetDiskCache) {
        int i = 0;
        try {
            i = dao.create(assetDiskCache);
        } catch (SQLException e) {
        }

        return i;
    }


    public int cacheNote(Note note) {
        int i = 0;
        // Without a local file path there is nothing to record, so 0 comes back and the table is
        // untouched.
        if(note == null || note.mmpath_local ==null || note.mmpath_local.isEmpty())
            return 0;


        AssetDiskCache d = new AssetDiskCache();
        d.id=note.id;
        d.mmtype=note.mmtype;
        d.mmsize=note.mmsize;
        d.filepath=note.mmpath_local;
        // Stamps the row with the time it was cached.
        d.systemCreatedAt=new Date();
        // Passes on insert's row count, so 0 means nothing was recorded.
        i = insert(d);

        return i;
    }

    /**
     * Returns the number of rows deleted, or 0 after a logged SQLException.
     */
    public int delete(AssetDiskCache assetDiskCache) {
        int i = 0;
        try {
            i = dao.delete(assetDiskCache);
        } catch (SQLException e) {
            UoloLogger.logException("AssetDiskCacheRepository", "SQLException", e);

        }
        return i;
    }

    /**
     * Null both when no row has the id and when the query fails.
     */
    public AssetDiskCache findById(String id) {
        AssetDiskCache id1 = null;
        try {
            id1 = dao.queryForId(id);
        } catch (SQLException e) {
            UoloLogger.logException("AssetDiskCacheRepository", "SQLException", e);
        }
        return id1;
    }

}
