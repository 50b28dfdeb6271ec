/*
 * Stores and reads community Template rows, keyed by String id, through an ORMLite DAO that the
 * constructor takes from a helper supplied by a new DatabaseManager. Create and update return the
 * DAO's row count, or 0 after a logged SQLException. The list and lookup methods return null on
 * failure, and createTemplateTable clears the table and then closes the database.
 */
package com.drarobex.notes.commons.database.Data;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.community.Template;
import com.drarobex.notes.commons.utils.UoloLogger;

import java.sql.SQLException;
import java.util.List;

public class CommunityTemplateRepository {
    private Context context;
    private DatabaseManager databaseManager;
    private DatabaseHelper databaseHelper;
    private Dao<Template,String> templateDao;

    public CommunityTemplateRepository(Context context){
        this.context = context;
        databaseManager = new DatabaseManager();
        databaseHelper = databaseManager.getDatabaseHelper(context);
        try {
            // A failed getTemplateDao is only logged and leaves templateDao null for every later
            // call.
            templateDao = databaseHelper.getTemplateDao();
        } catch (SQLException e) {
            UoloLogger.logException("CommunityDebugTemplateRepository", "SQLException", e);
        }
    }

    public int createTemplate(Template template){
        int result = 0;
        try{
            result = templateDao.create(template);
        } catch (SQLException e) {
            UoloLogger.logException("CommunityDebugTemplateRepository", "SQLException", e);
        }
        return result;
    }

    /**
     * Updates the row whose id matches template.id and returns the rows changed, so 0 covers both
     * a missing row and a logged failure.
     */
    public int updateTemplate(Template template){
        UoloLogger.info("CommunityDebugTemplateRepository", "updating community template-"+template.id);
        int result = 0;
        try{
            result = templateDao.update(template);
        } catch (SQLException e) {
            UoloLogger.logException("CommunityDebugTemplateRepository", "SQLException", e);
        }
        return result;
    }

    /**
     * Returns only templates whose isdeleted column is false.
     */
    public List<Template> getAllTemplates(){
        List<Template> templates = null;
        try{
            QueryBuilder<Template,String> queryBuilder = templateDao.queryBuilder();
            Where<Template,String> where = queryBuilder.where();
            where.eq("isdeleted",false);
            templates = queryBuilder.query();
        } catch (SQLException e) {
            UoloLogger.logException("CommunityDebugTemplateRepository", "SQLException", e);
        }
        return templates;
    }

    /**
     * An SQLException is logged and reported to Crashlytics, and any other exception is only
     * reported. Either way the caller gets null, as for an unknown id.
     */
    public Template getTemplateById(String id){
        Template template = null;
        try {
            template = templateDao.queryForId(id);
        } catch (SQLException e) {
            UoloLogger.logException("CommunityDebugTemplateRepository", "SQLException", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()));

        } catch (Exception e) {
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()));
        }
        return template;
    }

    /**
     * The database is closed only when the clear succeeded.
     */
    public boolean createTemplateTable(){
        boolean result = databaseHelper.clearTable(Template.class);
        if(result){
            databaseManager.closeDatabase();
        }
        return result;
    }
}
