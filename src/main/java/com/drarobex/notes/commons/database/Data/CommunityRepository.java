/*
 * Stores and reads Community rows, keyed by String id, through an ORMLite DAO taken from a helper
 * that a new DatabaseManager supplies in the constructor. Create and update return the DAO's row
 * count, or 0 after a logged SQLException. The list and lookup methods return null on failure, and
 * createCommunityTable clears the table and then closes the database.
 */
package com.drarobex.notes.commons.database.Data;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.community.Community;
import com.drarobex.notes.commons.utils.UoloLogger;

import java.sql.SQLException;
import java.util.List;

public class CommunityRepository {
    private Context context;
    private DatabaseManager databaseManager;
    private DatabaseHelper databaseHelper;
    private Dao<Community,String> communityDao;

    public CommunityRepository(Context context){
        this.context = context;
        databaseManager = new DatabaseManager();
        databaseHelper = databaseManager.getDatabaseHelper(context);
        try {
            // A failed getCommunityDao is only logged and leaves communityDao null for every later
            // call.
            communityDao = databaseHelper.getCommunityDao();
        } catch (SQLException e) {
            UoloLogger.logException("CommunityDebugRepository", "SQLException", e);
        }
    }

    public int createCommunity(Community community){
        int result = 0;
        try{
            result = communityDao.create(community);
        } catch (SQLException e) {
            UoloLogger.logException("CommunityDebugRepository", "SQLException", e);
        }
        return result;
    }

    /**
     * Updates the row whose id matches community.id and returns the number of rows changed, so 0
     * covers both a missing row and a logged failure.
     */
    public int updateCommunity(Community community){
        UoloLogger.info("CommunityDebugRepository", "updating community-"+community.id);
        int result = 0;
        try{
            result = communityDao.update(community);
        } catch (SQLException e) {
            UoloLogger.logException("CommunityDebugRepository", "SQLException", e);
        }
            return result;
    }

    /**
     * Returns only communities whose isdeleted column is false.
     */
    public List<Community> getAllCommunities(){
        List<Community> communities = null;
        try{
            QueryBuilder<Community,String> queryBuilder = communityDao.queryBuilder();
            Where<Community,String> where = queryBuilder.where();
            where.eq("isdeleted",false);
            communities = queryBuilder.query();
        } catch (SQLException e) {
            UoloLogger.logException("CommunityDebugRepository", "SQLException", e);
        }
        return communities;
    }

    /**
     * The database is closed only after the clear succeeded.
     */
    public boolean createCommunityTable(){
        boolean result = databaseHelper.clearTable(Community.class);
        if(result){
            databaseManager.closeDatabase();
        }
        return result;

    }

    /**
     * An SQLException is logged and reported to Crashlytics, and any other exception is only
     * reported. In every case the caller gets null, the same as for an unknown id.
     */
    public Community getCommunityById(String id){
        Community community = null;
        try {
             community = communityDao.queryForId(id);
        } catch (SQLException e) {
            UoloLogger.logException("CommunityDebugRepository", "SQLException", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()));

        } catch (Exception e) {
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()));
        }
        return community;
    }
}
