/*
 * Keeps ExtraDetails rows, keyed by Long id, as one record per type. Saving looks up the first row
 * with the same type and either creates a new row or overwrites that row's fields, then posts a
 * WelcomeImageEvent on the default EventBus. Deleting removes the first stored row whatever its
 * type, and rows can also be listed by type.
 */
package com.drarobex.notes.commons.database.Data;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.drarobex.notes.commons.communication.WelcomeImageEvent;
import com.drarobex.notes.commons.database.model.ExtraDetails;
import com.drarobex.notes.commons.utils.UoloLogger;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.List;

public class ExtraDetailRepository {
    private DatabaseManager databaseManager = new DatabaseManager();
    private DatabaseHelper databaseHelper;
    private Dao<ExtraDetails,Long> extraDetailsDao;
    Context context;

    public ExtraDetailRepository(Context context){
        databaseHelper = databaseManager.getDatabaseHelper(context);
        this.context = context;
        try {
            // A failed getExtraDetailsDao is only logged and leaves extraDetailsDao null for every
            // later call.
            extraDetailsDao = databaseHelper.getExtraDetailsDao();
        } catch (SQLException e) {
            UoloLogger.logException("ExtraDetailRepository", "SQLException", e);
        }
    }

    public boolean createExtraDetailsTable(){
        boolean result = databaseHelper.clearTable(ExtraDetails.class);
        if(result){
            databaseManager.closeDatabase();
        }
        return result;
    }

    /**
     * Returns 1 after a create or an update and 0 after a logged SQLException.
     */
    public int saveExtraDetails(ExtraDetails extraDetail){
        try {
            QueryBuilder<ExtraDetails, Long> extraDetailsQueryBuilder = extraDetailsDao.queryBuilder();
            extraDetailsQueryBuilder.where().eq("type", extraDetail.type);
            ExtraDetails storedExtraDetail = extraDetailsQueryBuilder.queryForFirst();
            if(storedExtraDetail == null){
                UoloLogger.info("ExtraDetailRepository", "Creating new one");
                extraDetailsDao.create(extraDetail);
            }else{
                UoloLogger.info("ExtraDetailRepository", "Updating first one");
                // The fields are copied onto the stored row so that its id is kept and update
                // rewrites that row instead of inserting another one.
                storedExtraDetail.value = extraDetail.value;
                storedExtraDetail.type = extraDetail.type;
                storedExtraDetail.extrainfo = extraDetail.extrainfo;
                extraDetailsDao.update(storedExtraDetail);
            }
            // The event is posted on both the create and the update path, but not when an
            // SQLException ends the save.
            EventBus.getDefault().post(new WelcomeImageEvent());
            return 1;
        } catch (SQLException e) {
            UoloLogger.logException("ExtraDetailRepository", "SQLException", e);
        }
        return 0;
    }

    /**
     * Takes the first row of an unfiltered query. Returns 1 whether a row was deleted or the table
     * was empty, and 0 only after a logged SQLException.
     */
    public int deleteFirstExtraDetails(){
        try {
            QueryBuilder<ExtraDetails, Long> extraDetailsQueryBuilder = extraDetailsDao.queryBuilder();
            ExtraDetails storedExtraDetail = extraDetailsQueryBuilder.queryForFirst();
            if(storedExtraDetail == null){
                UoloLogger.info("ExtraDetailRepository", "No one found");
            } else{
                UoloLogger.info("ExtraDetailRepository", "deleting the one");
                extraDetailsDao.delete(storedExtraDetail);
            }
            return 1;
        } catch (SQLException e) {
            UoloLogger.logException("ExtraDetailRepository", "SQLException", e);
        }
        return 0;
    }

    /**
     * Returns all rows with the given type, or null after a logged SQLException.
     */
    public List<ExtraDetails> getExtraDetailsByType(int type){
        QueryBuilder<ExtraDetails,Long> queryBuilder = extraDetailsDao.queryBuilder();
        Where<ExtraDetails,Long> where = queryBuilder.where();
        List<ExtraDetails> extraDetails = null;
        try {
            where.eq("type",type);
            extraDetails = where.query();
        } catch (SQLException e) {
            UoloLogger.logException("ExtraDetailRepository", "SQLException", e);
        }
        return extraDetails;
    }
}
