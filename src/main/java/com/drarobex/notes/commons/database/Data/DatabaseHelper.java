/*
 * Creates and upgrades the app's SQLite database through OrmLite, and hands out a lazily cached
 * DAO for each model table. A fresh install gets every table from the current models in onCreate.
 * An existing install runs onUpgrade, where each `oldVersion < N` block applies the schema changes
 * for version N in ascending order, so a device stored at version 20 runs blocks 21 through 27 and
 * then the final create-if-missing step. loginDetailsFlag carries state between blocks of one
 * upgrade run. Blocks 22 and 23 may call checkMissingUsers, which finds the logged-in user's
 * individual channels that are absent locally and hands them to requestUserDetails to queue a
 * ServerRequest row.
 */
package com.drarobex.notes.commons.database.Data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.drarobex.notes.commons.database.model.AppInstalls;
import com.drarobex.notes.commons.database.model.AssetDiskCache;
import com.drarobex.notes.commons.database.model.Attendance;
import com.drarobex.notes.commons.database.model.Channel;
import com.drarobex.notes.commons.database.model.ExtraDetails;
import com.drarobex.notes.commons.database.model.FileTransfer;
import com.drarobex.notes.commons.database.model.Food;
import com.drarobex.notes.commons.database.model.FuzeContestFileTransfer;
import com.drarobex.notes.commons.database.model.LoginDetails;
import com.drarobex.notes.commons.database.model.Meal;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.PaymentDetails;
import com.drarobex.notes.commons.database.model.Route;
import com.drarobex.notes.commons.database.model.ServerRequest;
import com.drarobex.notes.commons.database.model.Student;
import com.drarobex.notes.commons.database.model.TrackingCoordinates;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.database.model.community.Attachment;
import com.drarobex.notes.commons.database.model.community.Community;
import com.drarobex.notes.commons.database.model.community.Template;
import com.drarobex.notes.commons.database.utils.RequestObject;
import com.drarobex.notes.commons.utils.UoloLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Database helper class used to manage the creation and upgrading of your database. This class also usually provides
 * the DAOs used by the other classes.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    // name of the database file for our application
    public static final String DATABASE_NAME = "notes_v1.db";

    // any time you make changes to your database objects, you may have to increase the database version
    private static final int DATABASE_VERSION = 27;

    /**
     * Each Dao field starts null and is filled on the first call to its getter, which then returns
     * the same instance until the field is cleared. The second type parameter is the id type of
     * the model, so it must match the model's id field.
     */
    private Dao<User, String> userDao = null;

    private Dao<AppInstalls, String> appInstallsDao = null;

    private RuntimeExceptionDao<User, String> userRuntimeDao = null;

    private Dao<Student, String> studentDao = null;

    private RuntimeExceptionDao<Student, String> studentRuntimeDao = null;

    private Dao<Note, String> noteDao = null;

    private RuntimeExceptionDao<Note, String> noteRuntimeDao = null;

    private Dao<Community, String> communityDao = null;

    private RuntimeExceptionDao<Community, String> communityRuntimeDao = null;

    private Dao<Template, String> templateDao = null;

    private RuntimeExceptionDao<Template, String> templateRuntimeDao = null;

    private Dao<Attachment, String> attachmentDao = null;

    private RuntimeExceptionDao<Attachment, String> attachmentRuntimeDao = null;

    private Dao<Channel, String> channelDao = null;

    private RuntimeExceptionDao<Channel, String> channelRuntimeDao = null;

    private Dao<AssetDiskCache, String> assetDiskCacheDao = null;

    private RuntimeExceptionDao<AssetDiskCache, String> assetDiskCacheRuntimeDao = null;

    private Dao<ServerRequest, String> serverRequestDao = null;

    private RuntimeExceptionDao<ServerRequest, String> serverRequestRuntimeDao = null;

    private Dao<Attendance, Integer> attendanceDao = null;

    private Dao<PaymentDetails, Integer> paymentDetailsDao = null;

    private Dao<ExtraDetails, Long> extraDetailsDao = null;
    /**
     * Used by upgrade blocks 21 to 23 to run raw ALTERs on the `logindetails` table.
     */
    private Dao<LoginDetails, Long> loginDetailsDao = null;

    private Dao<Meal, Integer> mealDao = null;
    private Dao<Food, Integer> foodDao = null;
    private Dao<Route, String> routeDao = null;
    private Dao<TrackingCoordinates, Integer> trackingCoordinatesDao = null;
    private Dao<FileTransfer, String> fileTransferDao = null;
    private Dao<FuzeContestFileTransfer, String> fuzeContestFileTransferDao = null;

    // set when the LoginDetails table is freshly created, so its columns need not be added
    private boolean loginDetailsFlag = false;

    // set when the ExtraDetails table is freshly created
    private boolean extraDetailsFlag = false;

    /**
     * Needed by the NoteUtils calls and repositories that onUpgrade and checkMissingUsers run
     * while the database is being opened.
     */
    Context context;
    /**
     * Written by checkMissingUsers and read by requestUserDetails, so requestUserDetails only gets
     * past its null check when checkMissingUsers has loaded the user first.
     */
    User loggedInUser;

    /**
     * Opening goes through the superclass, which compares the version stored in the file with
     * DATABASE_VERSION and calls onCreate for a new file or onUpgrade for an older one.
     */
    public DatabaseHelper(Context context) {
        // A null cursor factory makes SQLite use its default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        UoloLogger.info("DatabaseHelper", "Setting loginDetails Flag");
    }


    /**
     * called when the database is originally created
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        // All tables are created in one try block. A SQLException is logged and rethrown as a
        // RuntimeException, so opening the database fails instead of returning with only some of
        // the tables.
        try {
            UoloLogger.info(DatabaseHelper.class.getName(), "onCreate");
            // The tables here must match the end state of all upgrade blocks. A new table needs
            // both a createTable call here and a block in onUpgrade, because fresh installs never
            // run onUpgrade and upgraded installs never run onCreate.
            TableUtils.createTable(connectionSource, User.class);
            TableUtils.createTable(connectionSource, Channel.class);
            TableUtils.createTable(connectionSource, Note.class);

            TableUtils.createTable(connectionSource, Student.class);

            TableUtils.createTable(connectionSource, AssetDiskCache.class);
            TableUtils.createTable(connectionSource, ServerRequest.class);

            TableUtils.createTable(connectionSource, Attendance.class);

            TableUtils.createTable(connectionSource, Meal.class);
            TableUtils.createTable(connectionSource, Food.class);

            TableUtils.createTable(connectionSource, Route.class);
            TableUtils.createTable(connectionSource, TrackingCoordinates.class);
            TableUtils.createTable(connectionSource,PaymentDetails.class);

            TableUtils.createTable(connectionSource,ExtraDetails.class);
            // LoginDetails is built from the current model here, so it already has the columns
            // that the version 21 to 23 ALTERs add on upgraded devices.
            TableUtils.createTable(connectionSource,LoginDetails.class);
            TableUtils.createTable(connectionSource,AppInstalls.class);
            TableUtils.createTable(connectionSource,Community.class);
            TableUtils.createTable(connectionSource,Template.class);
            TableUtils.createTable(connectionSource,Attachment.class);
            TableUtils.createTable(connectionSource, FileTransfer.class);
            TableUtils.createTable(connectionSource, FuzeContestFileTransfer.class);
            UoloLogger.info("DatabaseHelper","onCreate TestModel2345679");
        } catch (SQLException e) {
            UoloLogger.logException(DatabaseHelper.class.getName(), "can't create database", e);
            throw new RuntimeException(e);
        }
        UoloLogger.info(DatabaseHelper.class.getName(), "created new entries in onCreate");

    }

    /**
     * called when your application is upgraded and it has a higher version number.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // These are independent if statements, not else-if, so every block whose number is above
        // the stored version runs. For example, a stored version of 25 runs blocks 26 and 27 only.
        // The blocks for versions 2, 3, 5 and 6 rethrow and abort the upgrade, while later blocks
        // log the failure and go on to the next block.
        if (oldVersion < 2) {
            try {
                TableUtils.createTable(connectionSource, Student.class);
            } catch (SQLException e) {
                UoloLogger.logException(DatabaseHelper.class.getName(), "can't create database", e);
                throw new RuntimeException(e);
            }
        }

        if (oldVersion < 3) {
            try {
                TableUtils.createTable(connectionSource, AssetDiskCache.class);
            } catch (SQLException e) {
                UoloLogger.logException(DatabaseHelper.class.getName(), "can't create database", e);
                throw new RuntimeException(e);
            }
        }

        if (oldVersion < 4) {
            try {
                UoloLogger.info("DatabaseHelper", "updating to version 4");
                // getNoteDao caches into the field, so this local and the field refer to the same
                // DAO.
                Dao<Note, String> noteDao = getNoteDao();

                // SQLite adds one column per ALTER statement. All six share one try block, so the
                // first statement that fails skips the remaining columns of this block.
                noteDao.executeRaw("ALTER TABLE `notes` ADD COLUMN total_count INTEGER");
                noteDao.executeRaw("ALTER TABLE `notes` ADD COLUMN read_count INTEGER");
                noteDao.executeRaw("ALTER TABLE `notes` ADD COLUMN positive_count INTEGER");
                noteDao.executeRaw("ALTER TABLE `notes` ADD COLUMN neutral_count INTEGER");
                noteDao.executeRaw("ALTER TABLE `notes` ADD COLUMN negative_count INTEGER");
                noteDao.executeRaw("ALTER TABLE `notes` ADD COLUMN response_text TEXT");


            } catch (SQLException e) {
                UoloLogger.logException("DatabaseHelper", "SQLException", e);
                // This catch does not rethrow, so the upgrade continues with block 5 after a
                // failed version 4 change.
                UoloLogger.error("DatabaseHelper", "ERROROROROOR. ABORT!");
                UoloLogger.logWtfException("DatabaseHelper", "This Shoudln't have happened", e);
            }
        }

        if (oldVersion < 5) {
            UoloLogger.info("DatabaseHelper", "updating to version 5");
            try {
                TableUtils.createTable(connectionSource, ServerRequest.class);
            } catch (SQLException e) {
                UoloLogger.logException(DatabaseHelper.class.getName(), "can't create database", e);
                throw new RuntimeException(e);
            }
        }
        if (oldVersion < 6) {
            UoloLogger.info("DatabaseHelper", "updating to version 6. Adding Smart Parent Tables");
            try {
                TableUtils.createTable(connectionSource, Attendance.class);
                TableUtils.createTable(connectionSource, Meal.class);
                TableUtils.createTable(connectionSource, Food.class);

                TableUtils.createTable(connectionSource, Route.class);
                TableUtils.createTable(connectionSource, TrackingCoordinates.class);


            } catch (SQLException e) {
                UoloLogger.logException(DatabaseHelper.class.getName(), "can't create database", e);
                throw new RuntimeException(e);
            }

        }
        if (oldVersion < 7) {
            UoloLogger.info("DatabaseHelper", "updating to version 7. Adding email to User table");
            try {
                Dao<User, String> userDao = getUserDao();
                // The ALTER runs through the users DAO. A failure is only logged, so the upgrade
                // continues.
                userDao.executeRaw("ALTER TABLE `users` ADD COLUMN email INTEGER");


            } catch (SQLException e) {
                UoloLogger.logException(DatabaseHelper.class.getName(), "can't create database", e);
            }
        }
        if (oldVersion < 8) {
            UoloLogger.info("DatabaseHelper", "updating to version 8. Adding has_watermark to Note table");
            try {
                Dao<Note, String> noteDao = getNoteDao();

                // The Note and Channel changes use separate try blocks, so a failure on `notes`
                // does not stop the `channels` columns from being added.
                noteDao.executeRaw("ALTER TABLE `notes` ADD COLUMN has_watermark BOOL");

            } catch (SQLException e) {
                UoloLogger.logException(DatabaseHelper.class.getName(), "can't alter database", e);
            }
            UoloLogger.info("DatabaseHelper", "Adding watermark_enabled, watermark_text to Channel table");
            try {
                Dao<Channel, String> channelDao = getChannelDao();

                channelDao.executeRaw("ALTER TABLE `channels` ADD COLUMN watermark_enabled BOOL");
                channelDao.executeRaw("ALTER TABLE `channels` ADD COLUMN watermark_text TEXT");

            } catch (SQLException e) {
                UoloLogger.logException(DatabaseHelper.class.getName(), "can't alter database", e);
            }

        }

        if (oldVersion < 9) {
            UoloLogger.info("DatabaseHelper", "updating to version 9. Adding upvote fields to Note table");
            try {
                Dao<Note, String> noteDao = getNoteDao();

                noteDao.executeRaw("ALTER TABLE `notes` ADD COLUMN user_upvote_response INTEGER");
                noteDao.executeRaw("ALTER TABLE `notes` ADD COLUMN upvote_count INTEGER");

            } catch (SQLException e) {
                UoloLogger.logException(DatabaseHelper.class.getName(), "can't alter database", e);
            }

            UoloLogger.info("DatabaseHelper", "Adding show_group_details to Channel table");
            try {
                Dao<Channel, String> channelDao = getChannelDao();

                // Runs in its own try block, so it still executes if the upvote columns above
                // failed.
                channelDao.executeRaw("ALTER TABLE `channels` ADD COLUMN show_members BOOL");

            } catch (SQLException e) {
                UoloLogger.logException(DatabaseHelper.class.getName(), "can't alter database", e);
            }
        }

        if (oldVersion < 10) {
            UoloLogger.info("DatabaseHelper", "updating to version 10. Adding child_references to User table");
            try {
                Dao<User, String> userDao = getUserDao();

                // The four user columns share one try block, so the first one that fails skips the
                // rest. The note_msg_id change below runs regardless.
                userDao.executeRaw("ALTER TABLE `users` ADD COLUMN child_references TEXT");

                userDao.executeRaw("ALTER TABLE `users` ADD COLUMN pid TEXT");
                userDao.executeRaw("ALTER TABLE `users` ADD COLUMN class_id TEXT");
                userDao.executeRaw("ALTER TABLE `users` ADD COLUMN class_name TEXT");

            } catch (SQLException e) {
                UoloLogger.logException(DatabaseHelper.class.getName(), "can't create database", e);
            }
            //alter for note_msg_id
            UoloLogger.info("DatabaseHelper", "adding note_msg_id in notes table");
            try {
                Dao<Note, String> noteDao = getNoteDao();
                noteDao.executeRaw("ALTER TABLE `notes` ADD COLUMN note_msg_id TEXT");

            } catch (SQLException e) {
                UoloLogger.logException(DatabaseHelper.class.getName(), "can't alter database", e);
            }

        }

        if (oldVersion < 11) {
            UoloLogger.info("DatabaseHelper", "updating to version 11. Adding child_references to User table");
            try {
                Dao<User, String> userDao = getUserDao();

                userDao.executeRaw("ALTER TABLE `users` ADD COLUMN individual_channels TEXT");

            } catch (SQLException e) {
                UoloLogger.logException(DatabaseHelper.class.getName(), "can't create database", e);
            }
            UoloLogger.info("DatabaseHelper", "updating to version 11. Adding child_references to User table");
            try {
                Dao<Note, String> noteDao = getNoteDao();
                // The three note columns are added in their own try block, separate from the users
                // change above.
                noteDao.executeRaw("ALTER TABLE `notes` ADD COLUMN recipient_read_ts TIMESTAMP");
                noteDao.executeRaw("ALTER TABLE `notes` ADD COLUMN read_users TEXT");
                noteDao.executeRaw("ALTER TABLE `notes` ADD COLUMN read_users_lastsync_ts TEXT");

            } catch (SQLException e) {
                UoloLogger.logException(DatabaseHelper.class.getName(), "can't alter database", e);
            }
        }

        if (oldVersion < 12) {
            try {
                Dao<Note, String> noteDao = getNoteDao();
                // All four note columns share one try block, so a failure on any one skips the
                // columns after it.
                noteDao.executeRaw("ALTER TABLE `notes` ADD COLUMN is_user_questioned INTEGER");
                noteDao.executeRaw("ALTER TABLE `notes` ADD COLUMN user_questioned_count INTEGER");
                noteDao.executeRaw("ALTER TABLE `notes` ADD COLUMN file_name TEXT");
                noteDao.executeRaw("ALTER TABLE `notes` ADD COLUMN extension_type TEXT");

            } catch (SQLException e) {
                UoloLogger.logException(DatabaseHelper.class.getName(), "can't alter database", e);
            }
        }

        if (oldVersion < 13) {
            try {
                Dao<Note, String> noteDao = getNoteDao();
                noteDao.executeRaw("ALTER TABLE `notes` ADD COLUMN retry_count INTEGER");
            } catch (SQLException e) {
                UoloLogger.logException(DatabaseHelper.class.getName(), "can't alter database", e);
            }
        }


        if (oldVersion < 14) {
            //alter for individual watermark text
            try {
                Dao<Note, String> noteDao = getNoteDao();
                // executeRaw runs the SQL as given, whatever model the DAO was built for. This
                // statement therefore alters the `users` table even though it goes through the
                // Note DAO.
                noteDao.executeRaw("ALTER TABLE `users` ADD COLUMN wmtext_individual TEXT");
            } catch (SQLException e) {
                UoloLogger.logException(DatabaseHelper.class.getName(), "can't alter database", e);
            }
        }
        if (oldVersion < 15) {
            try {
                Dao<Note, String> noteDao = getNoteDao();
                noteDao.executeRaw("ALTER TABLE `notes` ADD COLUMN bitmap_resolution TEXT");
            } catch (SQLException e) {
                UoloLogger.logException(DatabaseHelper.class.getName(), "can't alter database", e);
            }
        }

        if (oldVersion < 16) {
            //for payment details table
            try {
                UoloLogger.info("DatabaseHelper", "Adding PaymentDetails table");
                // createTable throws if the table already exists. Here that is logged and the
                // upgrade continues.
                TableUtils.createTable(connectionSource, PaymentDetails.class);
                UoloLogger.info("DatabaseHelper", "Adding PaymentDetails table is successfull");

            } catch (SQLException e) {
                UoloLogger.logException(DatabaseHelper.class.getName(), "can't create PaymentDetails Table", e);
            }
        }

        if (oldVersion < 17) {
            try {
                UoloLogger.info("DatabaseHelper", "Adding fb_share_status column to notes table");
                Dao<Note, String> noteDao = getNoteDao();
                noteDao.executeRaw("ALTER TABLE `notes` ADD COLUMN fb_share_status INTEGER");
                UoloLogger.info("DatabaseHelper", "Adding fb_share_status column is successfull");
            } catch (SQLException sqlException) {
                // Only the exception message is logged, without the stack trace.
                UoloLogger.error("DatabaseHelper", "Fialed to alter notes table to add fb_share_status" + sqlException.getMessage());
            }
        }

        if (oldVersion < 18) {
            try {
                UoloLogger.info("DatabaseHelper", "Adding fbshortlink column to notes table");
                Dao<Note, String> noteDao = getNoteDao();
                noteDao.executeRaw("ALTER TABLE `notes` ADD COLUMN fbshortlink TEXT");
                UoloLogger.info("DatabaseHelper", "Adding fbshortlink column is successfull");
            } catch (SQLException sqlException) {
                UoloLogger.error("DatabaseHelper", "Fialed to alter notes table to add fbshortlink" + sqlException.getMessage());
            }
        }

        if (oldVersion < 19) {
            try {
                Dao<Channel, String> channelDao = getChannelDao();
                // Every step of this block shares one try block. If the channel ALTER throws, the
                // new tables are not created and neither flag is set.
                channelDao.executeRaw("ALTER TABLE `channels` ADD COLUMN isgroupdelted BOOLEAN");
                TableUtils.createTable(connectionSource, ExtraDetails.class);
                // Each flag is set only after its createTable succeeds. If the upgrade starts at
                // 18 or lower, LoginDetails is built here from the current model, and blocks 21 to
                // 23 skip ALTERs for columns the table already has. If it starts at 19 or 20, the
                // flag stays false and those ALTERs run.
                extraDetailsFlag=true;
                TableUtils.createTable(connectionSource,LoginDetails.class);
                loginDetailsFlag=true;
                // recreate the food and meal tables
                TableUtils.dropTable(connectionSource,Food.class,true);
                TableUtils.dropTable(connectionSource,Meal.class,true);
                TableUtils.createTable(connectionSource,Food.class);
                TableUtils.createTable(connectionSource,Meal.class);
                NoteUtils.setLoginDetailsFlag(context,true);

            } catch (SQLException e) {
                UoloLogger.error("DatabaseHelper",e.getMessage());
            }
        }
        if(oldVersion<20){
            try{

                Dao<User, String> userDao = getUserDao();
                Dao<Note, String> noteDao = getNoteDao();
                // The eight user ALTERs come before the AppInstalls createTable in the same try
                // block. If any ALTER throws, AppInstalls is not created in this block.
                userDao.executeRaw("ALTER TABLE `users` ADD COLUMN barcode LONG");
                userDao.executeRaw("ALTER TABLE `users` ADD COLUMN blood_group TEXT");
                userDao.executeRaw("ALTER TABLE `users` ADD COLUMN dob TEXT");
                userDao.executeRaw("ALTER TABLE `users` ADD COLUMN parent_name TEXT");
                userDao.executeRaw("ALTER TABLE `users` ADD COLUMN div_info TEXT");
                userDao.executeRaw("ALTER TABLE `users` ADD COLUMN address TEXT");

                userDao.executeRaw("ALTER TABLE `users` ADD COLUMN isverified BOOLEAN");


                userDao.executeRaw("ALTER TABLE `users` ADD COLUMN validity TEXT");
                TableUtils.createTable(connectionSource, AppInstalls.class);
            }
            catch(SQLException e){
                UoloLogger.error("DatabaseHelper",e.getMessage());
            }
        }
        if(oldVersion<21){
            try{
                Dao<LoginDetails,Long> loginDetailsDao = getLoginDetailsDao();
                // The flag is true only when block 19 created LoginDetails earlier in this same
                // upgrade call. In that case the ALTER is skipped, because the fresh table already
                // has the column.
                if (!loginDetailsFlag){
                    loginDetailsDao.executeRaw("ALTER TABLE `logindetails` ADD COLUMN loggingallowed INTEGER");
                    loginDetailsDao.executeRaw("ALTER TABLE `logindetails` ADD COLUMN voicenoteduration INTEGER");

                }
            }
            catch(SQLException e){
                UoloLogger.error("DatabaseHelper",e.getMessage());
            }
        }
        if(oldVersion<22){
            try{
                Dao<LoginDetails,Long> loginDetailsDao = getLoginDetailsDao();
                // This assigns the noteDao field directly, which fills the cache that later
                // getNoteDao calls return.
                noteDao = getNoteDao();
                if (!loginDetailsFlag) {
                    loginDetailsDao.executeRaw("ALTER TABLE `logindetails` ADD COLUMN pdfmaxsize INTEGER");
                }
                // This ALTER runs whatever the flag says, because the `notes` table is never
                // recreated during the upgrade.
                noteDao.executeRaw("ALTER TABLE `notes` ADD COLUMN errormessage TEXT");

                // TextUtils.isEmpty treats both null and "" as empty, so checkMissingUsers only
                // runs when a logged-in user id is stored.
                if(!TextUtils.isEmpty(NoteUtils.getLoggedInUserId(context))){
                    UoloLogger.info("DatabaseHelper"," User logged in, so making entry in server repository");
                    // checkMissingUsers catches its own exceptions and runs once per helper
                    // instance. When one upgrade runs both block 22 and block 23, the second call
                    // returns at once.
                    checkMissingUsers();
                }else {
                    UoloLogger.info("DatabaseHelper","user loggedout no need to set any fetchINDIECHANNELS entry");
                }
            }
            catch(SQLException e){
                UoloLogger.error("DatabaseHelper",e.getMessage());
            }
        }

        if(oldVersion<23){
            try{
                Dao<LoginDetails,Long> loginDetailsDao = getLoginDetailsDao();
                noteDao = getNoteDao();
                if (!loginDetailsFlag) {
                    // Each ALTER has its own inner try block, so a duplicate-column failure is
                    // logged and the next statement still runs. For example, upgrading from 21
                    // runs block 22 first, so this pdfmaxsize ALTER and the errormessage ALTER
                    // below both throw and are logged.
                    try {
                        loginDetailsDao.executeRaw("ALTER TABLE `logindetails` ADD COLUMN pdfmaxsize INTEGER");
                        UoloLogger.info("DatabaseHelper", "pdfmaxsize coulmn added");
                    }catch(Exception e){
                        UoloLogger.info("DatabaseHelper","pdfmaxsize Middle exception "+e.getMessage());
                    }
                }
                try {
                    noteDao.executeRaw("ALTER TABLE `notes` ADD COLUMN errormessage TEXT");
                    UoloLogger.info("DatabaseHelper", "errormessage column added");
                }catch(Exception e){
                    UoloLogger.info("DatabaseHelper","errormessage Middle exception "+e.getMessage());
                }

                if(!TextUtils.isEmpty(NoteUtils.getLoggedInUserId(context))){
                    UoloLogger.info("DatabaseHelper"," User logged in, so making entry in server repository");
                    checkMissingUsers();
                }else {
                    UoloLogger.info("DatabaseHelper","user loggedout no need to set any fetchINDIECHANNELS entry");
                }

            }
            catch(SQLException e){
                // This outer catch is only reached by a SQLException from getLoginDetailsDao or
                // getNoteDao, because the ALTERs and checkMissingUsers handle their own
                // exceptions.
                UoloLogger.info("DatabaseHelper","did not update properly");
                UoloLogger.info("DatabaseHelper",e.getMessage());
            }
        }

        if(oldVersion<24){
            try{
                noteDao = getNoteDao();
                // Catching Exception means the first failing ALTER skips the remaining columns of
                // this block, and the upgrade then continues.
                noteDao.executeRaw("ALTER TABLE `notes` ADD COLUMN hmessage TEXT");
                noteDao.executeRaw("ALTER TABLE `notes` ADD COLUMN schedulets DATE");
                noteDao.executeRaw("ALTER TABLE `notes` ADD COLUMN schedulestate INTEGER");
                UoloLogger.info("DatabaseHelper", "schedulets column added");
            }catch(Exception e){
                UoloLogger.info("DatabaseHelper","schedulets Middle exception "+e.getMessage());
            }
        }
        if(oldVersion<25){
            try{
                channelDao = getChannelDao();
                noteDao = getNoteDao();
                userDao = getUserDao();
                // The steps run in order: channel, note and user ALTERs, then
                // NoteUtils.markEmptyChannels. Any failure skips every step after it in this
                // block.
                channelDao.executeRaw("ALTER TABLE `channels` ADD COLUMN nomsgtext BOOLEAN");
                UoloLogger.info("DatabaseHelper", "nomsgtext column added in channel");
                noteDao.executeRaw("ALTER TABLE `notes` ADD COLUMN mmpathcdn TEXT");
                UoloLogger.info("DatabaseHelper", "mmpathcdn column added in notes");
                userDao.executeRaw("ALTER TABLE `users` ADD COLUMN isclientadmin BOOLEAN");
                UoloLogger.info("DatabaseHelper", "isclientadmin column added in user");
                NoteUtils.markEmptyChannels(context);

            }catch(Exception e){
                e.printStackTrace();
                UoloLogger.info("DatabaseHelper","mmpathcdn Middle exception "+e.getMessage());
            }
        }
        if(oldVersion<26){
            try{
                // createTable throws if the table exists. A Community failure also skips Template,
                // since both share one try block.
                TableUtils.createTable(connectionSource, Community.class);
                TableUtils.createTable(connectionSource,Template.class);
            }catch(Exception e){
                e.printStackTrace();
                UoloLogger.info("DatabaseHelper","mmpathcdn Middle exception "+e.getMessage());
            }
        }
        if (oldVersion < 27) {
            try {
                // The `community` table must already exist for the ALTER. Upgrades get it from
                // block 26, and fresh installs never reach here. Failures are also reported with
                // Crashlytics.logException.
                TableUtils.createTable(connectionSource,Attachment.class);
                communityDao = getCommunityDao();

                communityDao.executeRaw("ALTER TABLE `community` ADD COLUMN ctype int");

            } catch (Exception e) {
                e.printStackTrace();
                UoloLogger.info("DatabaseHelper", "Attachment table creation exception " + e.getMessage());
                Crashlytics.logException(e);
            }
        }
        try {
            // This step sits outside any version check and runs on every upgrade.
            // createTableIfNotExists does not fail when the table is already there, so these
            // tables need no version block.
            TableUtils.createTableIfNotExists(connectionSource, FileTransfer.class);
            TableUtils.createTableIfNotExists(connectionSource, FuzeContestFileTransfer.class);
        } catch (SQLException e) {
            UoloLogger.logException("DatabaseHelper", "SQLException", e);
        }
        //Allowing perform the sync operation

        NoteUtils.setSyncFlag(context,true);
    }

    @Override
    public void close() {
        // The superclass closes the connection, and userDao is then cleared so the next getUserDao
        // call fetches a new DAO.
        super.close();
        userDao = null;
    }

    /**
     * Deletes every row of the given model's table through the inherited connectionSource. On a
     * SQLException it logs and returns false instead of throwing; otherwise it returns true.
     */
    public boolean clearTable(Class cls) {
        boolean isSuccess = true;
        try {
            TableUtils.clearTable(connectionSource, cls);
        } catch (SQLException e) {
            UoloLogger.logException("DatabaseHelper", "SQLException", e);
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Returns the Database Access Object (DAO) for our User class. It will create it or just give the cached
     * value.
     */
    public Dao<User, String> getUserDao() throws SQLException {
        // getDao comes from OrmLiteSqliteOpenHelper. Keeping its result in the field lets later
        // calls skip the lookup; the other getters follow the same pattern.
        if (userDao == null) {
            userDao = getDao(User.class);
        }
        return userDao;

    }

    /**
     * Returns the Database Access Object (DAO) for our AppInstalls class. It will create it or just give the cached
     * value.
     */
    public Dao<AppInstalls, String> getAppInstallsDao() throws SQLException {
        if (appInstallsDao == null) {
            appInstallsDao = getDao(AppInstalls.class);
        }
        return appInstallsDao;

    }

    /**
     * Returns the Database Access Object (DAO) for our Student class. It will create it or just give the cached
     * value.
     */
    public Dao<Student, String> getStudentDao() throws SQLException {
        if (studentDao == null) {
            studentDao = getDao(Student.class);
        }
        return studentDao;
    }

    /**
     * Returns the Database Access Object (DAO) for our Note class. It will create it or just give the cached
     * value.
     */
    public Dao<Note, String> getNoteDao() throws SQLException {
        if (noteDao == null) {
            noteDao = getDao(Note.class);
        }
        return noteDao;
    }

    /**
     * Returns the Database Access Object (DAO) for our Community class. It will create it or just give the cached
     * value.
     */
    public Dao<Community, String> getCommunityDao() throws SQLException {
        if (communityDao == null) {
            communityDao = getDao(Community.class);
        }
        return communityDao;
    }
    /**
     * Its table comes from block 27 on upgrades or from onCreate on fresh installs.
     */
    public Dao<Attachment, String> getAttachmentDao() throws SQLException {
        if (attachmentDao == null) {
            attachmentDao = getDao(Attachment.class);
        }
        return attachmentDao;
    }

    /**
     * Returns the Database Access Object (DAO) for our Template class. It will create it or just give the cached
     * value.
     */
    public Dao<Template, String> getTemplateDao() throws SQLException {
        if (templateDao == null) {
            templateDao = getDao(Template.class);
        }
        return templateDao;
    }

    /**
     * Returns the Database Access Object (DAO) for our Channel class. It will create it or just give the cached
     * value.
     */
    public Dao<Channel, String> getChannelDao() throws SQLException {
        if (channelDao == null) {
            channelDao = getDao(Channel.class);
        }
        return channelDao;
    }

    /**
     * Returns the Database Access Object (DAO) for our AssetDiskCache class. It will create it or just give the cached
     * value.
     */
    public Dao<AssetDiskCache, String> getAssetDiskCacheDao() throws SQLException {
        if (assetDiskCacheDao == null) {
            assetDiskCacheDao = getDao(AssetDiskCache.class);
        }
        return assetDiskCacheDao;
    }




    /**
     * Returns the Database Access Object (DAO) for our ServerRequest class. It will create it or just give the cached
     * value.
     */
    public Dao<ServerRequest, String> getServerRequestDao() throws SQLException {
        if (serverRequestDao == null) {
            serverRequestDao = getDao(ServerRequest.class);
        }
        return serverRequestDao;
    }

    /**
     * Attendance, Meal, Food and TrackingCoordinates use Integer ids, while ExtraDetails and
     * LoginDetails use Long ids.
     */
    public Dao<Attendance, Integer> getAttendanceDao() throws SQLException {
        if (attendanceDao == null) {
            attendanceDao = getDao(Attendance.class);
        }
        return attendanceDao;
    }

    public Dao<Meal, Integer> getMealDao() throws SQLException {
        if (mealDao == null) {
            mealDao = getDao(Meal.class);
        }
        return mealDao;
    }

    public Dao<Food, Integer> getFoodDao() throws SQLException {
        if (foodDao == null) {
            foodDao = getDao(Food.class);
        }
        return foodDao;
    }

    public Dao<Route, String> getRouteDao() throws SQLException {
        if (routeDao == null) {
            routeDao = getDao(Route.class);
        }
        return routeDao;
    }

    public Dao<TrackingCoordinates, Integer> getTrackingCoordinatesDao() throws SQLException {
        if (trackingCoordinatesDao == null) {
            trackingCoordinatesDao = getDao(TrackingCoordinates.class);
        }
        return trackingCoordinatesDao;
    }
    public Dao<PaymentDetails,Integer> getPaymentDetailsDao() throws SQLException {
        if(paymentDetailsDao == null){
            paymentDetailsDao = getDao(PaymentDetails.class);
        }
        return paymentDetailsDao;
    }
    public Dao<ExtraDetails,Long> getExtraDetailsDao() throws SQLException {
        if(extraDetailsDao == null){
            extraDetailsDao = getDao(ExtraDetails.class);

        }
        return extraDetailsDao;
    }
    public Dao<LoginDetails,Long> getLoginDetailsDao() throws SQLException{
        if (loginDetailsDao == null) {
            loginDetailsDao = getDao(LoginDetails.class);
        }
        return loginDetailsDao;
    }
    /*
    Queues a server request to fetch the details of the logged in user's
    individual channels that are missing locally. Runs at most once.
     */
    private boolean missingUsersChecked=false;
    /**
     * The FileTransfer table exists either from onCreate or from the create-if-missing step at the
     * end of every upgrade.
     */
    public Dao<FileTransfer, String> getFileTransferDao() throws SQLException {
        if (fileTransferDao == null) {
            fileTransferDao = getDao(FileTransfer.class);
        }
        return fileTransferDao;
    }

    public Dao<FuzeContestFileTransfer, String> getFuzeContestFileTransferDao() throws SQLException {
        if (fuzeContestFileTransferDao == null) {
            fuzeContestFileTransferDao = getDao(FuzeContestFileTransfer.class);
        }
        return fuzeContestFileTransferDao;
    }

    /**
     * The flag is set before any work, so it stays true even if the check fails. Later calls on
     * the same helper instance do nothing, and a failed check is not retried.
     */
    public void checkMissingUsers(){
        if(!missingUsersChecked) {
            missingUsersChecked = true;
            try {
                // get the channelReppo and user repo
                ChannelRepository channelRepository = new ChannelRepository(context);
                UserRepository userRepository = new UserRepository(context);
                // get the logged in user details
                loggedInUser = userRepository.getUserById(NoteUtils.getLoggedInUserId(context));

                //consuming the channels
                String consumedChannels = loggedInUser.individual_channels;
                // For example, "c1,c2,c3" splits into three ids. If only c2 exists locally,
                // userIds becomes [c1, c3]. An empty string splits into a single empty id, which
                // requestUserDetails drops.
                String[] channels = consumedChannels.split(",");
                //comparing with repo all indiduals channels
                List<String> userIds = new ArrayList<>();
                for (String channelid : channels) {
                    // Each individual channel id that is not stored locally is collected, and the
                    // collected ids are sent as the userids of the request.
                    if (!channelRepository.channelExists(channelid)) {
                        // channel not in repo
                        userIds.add(channelid);
                    }
                }
                // now we are ready to construct a server request if there are missing users.
                if (userIds.size() > 0) {
                    // Only called when at least one id is missing, and only after loggedInUser has
                    // been set above.
                    requestUserDetails(userIds);
                }
            }catch (Exception e){
                // Any failure is wrapped with the text from NoteUtils.logExceptionOnCrashlytics
                // and reported, so a failed check never reaches onUpgrade.
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()));
            }
        }
    }

    /**
     * Builds a usersdetail request for the given ids and stores it as a ServerRequest row instead
     * of calling the server directly. It returns early if loggedInUser is null or if no usable id
     * remains.
     */
    private void requestUserDetails(List<String> userIds) {

        try {
            JSONObject bodyJson;
            if (loggedInUser == null) {
                UoloLogger.error("DatabaseHelper", "loggedin user is null");
                return;
            }
            // creating json array.
            JSONArray userIdArray = new JSONArray();
            // Null and empty ids are dropped. For example, ["", "u1", null] becomes ["u1"].
            for (String userId : userIds) {
                if (userId != null && !userId.isEmpty()) {
                    userIdArray.put(userId);
                }
            }

            if (userIdArray.length() == 0) {
                UoloLogger.error("DatabaseHelper", "empty json array");
                return;
            }


            try {
                // NoteUtils.getBaseRequest builds the common request body for the user. The
                // request name and the id array are then added to it.
                bodyJson = NoteUtils.getBaseRequest(loggedInUser, context);
                // using the base request to get the request object.
                bodyJson.put("request", "usersdetail/v3.0");
                bodyJson.put("userids", userIdArray);

                ServerRequestRepository serverRequestRepository=new ServerRequestRepository(context);
                // The JSON body is wrapped in a RequestObject, then a ServerRequest, and inserted
                // through the repository.
                RequestObject userRequestObject = new RequestObject(bodyJson.toString());
                ServerRequest serverRequest = new ServerRequest(userRequestObject);
                serverRequestRepository.insertRequest(serverRequest);
                UoloLogger.error("DatabaseHelper", "get missing users record created");
            } catch (JSONException e) {

                // A JSON failure is both logged and reported, and no request row is inserted.
                UoloLogger.logException("DatabaseHelper", "JSONException", e);
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()));
            }
        }catch (Exception e){
            // The outer catch takes any other exception, so nothing thrown here reaches
            // checkMissingUsers or onUpgrade.
            UoloLogger.info("DatabaseHelper",e.toString());
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()));
        }
    }


}
