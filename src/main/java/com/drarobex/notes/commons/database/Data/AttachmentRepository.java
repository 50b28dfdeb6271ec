/*
 * Creates, updates and looks up community Attachment rows through an ORMLite Dao from the
 * DatabaseHelper. SQLExceptions are logged and turned into 0 or null, and findById also reports
 * every failure to Crashlytics.
 */
package com.drarobex.notes.commons.database.Data;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.dao.Dao;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.community.Attachment;
import com.drarobex.notes.commons.utils.UoloLogger;

import java.sql.SQLException;

public class AttachmentRepository {

    private DatabaseHelper databaseHelper;
    private Dao<Attachment, String> attachmentDao;
    private DatabaseManager databaseManager;
    /**
     * Kept for the Crashlytics reports in findById.
     */
    private Context context;

    public AttachmentRepository(Context context) {
        this.context = context;
        databaseManager = new DatabaseManager();
        databaseHelper = databaseManager.getHelper(context);
        try {
            attachmentDao = databaseHelper.getAttachmentDao();
        } catch (SQLException e) {
            UoloLogger.logException("AttachmentRepository", "SQLException", e);
        }
    }


    /**
     * Returns the Dao.create row count, or 0 when the insert throws SQLException.
     */
    public int insert(Attachment attachment) {
        int i = 0;
        try {
            UoloLogger.info("AttachmentRepository", "Creating the attachment");
            i = attachmentDao.create(attachment);
        } catch (SQLException e) {
            UoloLogger.logException("AttachmentRepository", "SQLException", e);
        }
        return i;
    }


    /**
     * attachment must be non-null, because its id is read for the log line before the guarded Dao
     * call. Returns the updated row count, or 0 on SQLException.
     */
    public int update(Attachment attachment) {

        UoloLogger.info("AttachmentRepository", "updating community-" + attachment.id);

        int i = 0;
        try {
            i = attachmentDao.update(attachment);
        } catch (SQLException e) {
            UoloLogger.logException("AttachmentRepository", "SQLException", e);
        }
        return i;
    }


    /**
     * Null means either no row with that id or a failure. SQLExceptions are also logged locally,
     * while any other exception only goes to Crashlytics.
     */
    public Attachment findById(String id) {
        try {
            return attachmentDao.queryForId(id);
        } catch (SQLException e) {
            UoloLogger.logException("AttachmentRepository", "SQLException", e);
            Crashlytics.logException(new Exception (NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()));
        }
        catch (Exception e) {
            Crashlytics.logException(new Exception (NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()));
        }
        return null;
    }

}
