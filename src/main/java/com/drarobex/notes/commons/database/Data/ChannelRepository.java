/*
 * Wraps an ORMLite DAO for Channel rows, keyed by String id, behind methods that create, update,
 * delete and look up channels and that run filtered queries over admins, subscribers, name and
 * unique code. The constructor takes a database helper from a new DatabaseManager and gets the
 * channel DAO from it, and every later method goes through that DAO. Database errors are caught
 * inside each method and logged, some also reported to Crashlytics, so callers get 0, false, null
 * or an empty list back. The admin queries and getCommonChannels throw IllegalArgumentException
 * when the user ids are missing.
 */
package com.drarobex.notes.commons.database.Data;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.drarobex.notes.commons.database.model.Channel;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.notechannel.ContactsChannel;
import com.drarobex.notes.commons.database.notechannel.NoteChannelInterface;
import com.drarobex.notes.commons.utils.UoloLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ChannelRepository {
    /**
     * Each repository instance creates its own DatabaseManager. The helper comes from it, and
     * closeDatabase and createChannelTable close the database through it.
     */
    private DatabaseManager databaseManager = new DatabaseManager();
    private DatabaseHelper databaseHelper;
    private Dao<Channel,String> channelDao;
    private Context context;

    public ChannelRepository(Context context) {
        this.context = context;
        databaseHelper = databaseManager.getDatabaseHelper(context);
        // If getChannelDao fails, the exception is only logged and channelDao stays null, so later
        // calls that use it throw NullPointerException.
        try {
            channelDao = databaseHelper.getChannelDao();
        } catch (SQLException e) {
            UoloLogger.logException("ChannelRepository", "SQLException ChannelRepository", e);
        }
    }

    /**
     * Returns the version stored in the readable database that the helper provides.
     */
    public int getDatabaseVersion(){
        return databaseHelper.getReadableDatabase().getVersion();
    }

    public void closeDatabase(){ databaseManager.closeDatabase(); }

    /**
     * Returns the row count reported by the DAO's create, normally 1, or 0 when an SQLException
     * was logged.
     */
    public int createChannel(Channel channel){
        int channelInt = 0;
        try {
            channelInt = channelDao.create(channel);
        } catch (SQLException e) {
            UoloLogger.logException("ChannelRepository", "SQLException create", e);
        }
        return channelInt;
    }

    public int updateChannel(Channel channel){
        int channelInt = 0;
        try {
            //check nomsgtext is updated or not
            Channel repochannel = getChannelById(channel.id);
            if(repochannel!=null){
                if(!repochannel.nomsgtext){
                    channel.nomsgtext = false;
                }
            }
            channelInt = channelDao.update(channel);
        } catch (SQLException e) {
            UoloLogger.logException("ChannelRepository", "SQLException update", e);
        }
        return channelInt;
    }

    /**
     * Logs the channel name, then deletes by the entity's id. Returns the number of rows deleted,
     * or 0 after a logged SQLException.
     */
    public int deleteChannel(Channel channel){
        int channelInt = 0;
        try {
            UoloLogger.info("ChannelRepository", "Deleting Channel "+channel.name);
            channelInt =  channelDao.delete(channel);
        } catch (SQLException e) {
            UoloLogger.logException("ChannelRepository", "SQLException delete", e);
        }
        return channelInt;
    }

    /**
     * Returns null both when no row has this id and when the query failed.
     */
    public Channel getChannelById(String channelId) {
        Channel channel = null;
        try {
            channel = channelDao.queryForId(channelId);
        } catch (SQLException e) {
            UoloLogger.logException("ChannelRepository", "SQLException getById", e);
        }
        return channel;
    }

    /**
     * The query has no filter, so every stored channel is returned. On any exception the error is
     * logged and reported to Crashlytics, and the list comes back empty rather than null.
     */
    public List<Channel> getAllChannels() {
        List<Channel> all = new ArrayList<>();
        QueryBuilder<Channel,String> queryBuilder  = channelDao.queryBuilder();
        try {
            all.addAll(queryBuilder.query());
        } catch (Exception e) {
            UoloLogger.info("ChannelRepository", e.toString());
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()));
        }
        return all;
    }

    public List<String> getAllChannelIds() {
        List<String> all = new ArrayList<>();

        try {
            // Raw SQL reads only the id column, so no Channel objects are built. Each result row
            // is a String array whose first element is the id.
            GenericRawResults<String[]> rawResults = channelDao.queryRaw("select id from channels");
            UoloLogger.info("ChannelRepository", "rawResults: " + rawResults.toString());

            List<String[]> results = rawResults.getResults();
            UoloLogger.info("ChannelRepository", "results: " + results.toString());

            for (String[] resultArray : results) {
                UoloLogger.info("ChannelRepository", "resultArray: " + resultArray.toString());
                UoloLogger.info("ChannelRepository", "result 0: " + resultArray[0]);
                all.add(resultArray[0]);
            }
        } catch (Exception e) {
            UoloLogger.info("ChannelRepository", e.toString());
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()));
        }

        return all;
    }

    /**
     * Returns null for a null or empty id list and a list of at most one channel for a single id.
     * Otherwise the ids are loaded through batches of IN queries.
     */
    public List<Channel> getChannelsWithIds(List<String> ids) {
        List<Channel> channels = null;
        long t1 = new Date().getTime();
        if(ids == null || ids.isEmpty()){
            UoloLogger.error("ChannelRepository", "ids not present");
            return channels;
        } else if (ids.size() == 1) {
            UoloLogger.info("ChannelRepository", "id size: 1");
            // A single id is served by getChannelById. An unknown id yields an empty list, not
            // null.
            Channel channel = getChannelById(ids.get(0));
            channels = new ArrayList<>();
            if (channel != null) {
                UoloLogger.info("ChannelRepository", "add channel: " + channel.id);
                channels.add(channel);
            } else {
                UoloLogger.error("ChannelRepository", "channel is null");
            }
        } else {
            channels = new ArrayList<>();
            QueryBuilder<Channel,String> queryBuilder  = channelDao.queryBuilder();
            Where<Channel,String> where = queryBuilder.where();
            List<String> tenIds = new ArrayList<>();
            // The counter starts at 1 and is raised before each id is added. Whenever it reaches a
            // multiple of 10, the collected ids are queried with one IN clause. For 25 ids,
            // queries run after the 9th and the 19th id, and the last 6 ids are queried after the
            // loop.
            int i = 1;
            for(String id :ids){
               try {
                   i++;
                   tenIds.add(id);
                   if(i%10==0){
                       where.in("id",tenIds);
                       channels.addAll(channelDao.query(queryBuilder.prepare()));
                       // A fresh builder and where clause replace the ones that already hold the
                       // previous IN. tenIds is cleared only after that batch's query has run.
                       queryBuilder  = channelDao.queryBuilder();
                       queryBuilder.clear();
                       where = queryBuilder.where();
                       tenIds.clear();
                   }
               } catch (Exception e) {
                   // A failure in any batch ends the whole call with null and discards the
                   // channels already loaded.
                   UoloLogger.error("ChannelRepository", "SQLException getChannelsWithIds1"+e.toString());
                   Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()));
                   return null;
               }
            }
            // Ids left over after the last batch are queried here. When the count ended exactly on
            // a batch, tenIds is empty and no extra query runs.
            if(tenIds.size()>0){
                try {
                    where.in("id",tenIds);
                    PreparedQuery<Channel> preparedQuery = queryBuilder.prepare();
                    channels.addAll(channelDao.query(preparedQuery));
                } catch (Exception e) {
                    Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()));
                    UoloLogger.logException("ChannelRepository", "SQLException getChannelsWithIds2", e);
                    return null;
                }
            }
            long t2 = new Date().getTime();
            UoloLogger.info("ChannelRepository", "time taken to load groups :: " + (t2 - t1));
        }
        return channels;
    }

    /**
     * Converts the note channel with toChannel and passes the result through updateChannel, so the
     * same nomsgtext rule applies. An exception from toChannel is logged and 0 is returned.
     */
    public int updateChannelFromNoteChannel(NoteChannelInterface noteChannel) {
        int channelInt = 0;
        try {
           return updateChannel(noteChannel.toChannel());
        } catch (Exception e) {
            UoloLogger.logException("ChannelRepository", "SQLException update", e);
        }
        return channelInt;
    }

    /**
     * Channels are created one at a time. A failing row is logged and skipped while the rest are
     * still created, and nothing tells the caller which rows failed.
     */
    public void createChannels(List<Channel> channels){
        for( int i = 0; i < channels.size(); i++){
            try {
                channelDao.create(channels.get(i));
            } catch (SQLException e) {
                UoloLogger.logException("ChannelRepository", "SQLException addList", e);
            }
        }
    }

    /**
     * Asks the helper to clear the Channel table and closes the database through this repository's
     * manager only if that succeeds.
     */
    public boolean createChannelTable(){
        boolean result = databaseHelper.clearTable(Channel.class);
        if(result){
            databaseManager.closeDatabase();
        }
        return result;
    }

    /**
     * Counts rows with this id instead of loading one. Returns false both when none exists and
     * when the count fails.
     */
    public boolean channelExists(String id){
        QueryBuilder<Channel,String> queryBuilder = channelDao.queryBuilder();
        Where<Channel,String> where = queryBuilder.where();
        try {
            where.eq("id",id);
            if(queryBuilder.countOf()>0){
                return true;
            }
        } catch (SQLException e) {
            UoloLogger.logException("ChannelRepository", "SQLException exists", e);
        }
        return false;
    }

    /**
     * Returns the first row whose unique_code column equals code, or null when none matches or the
     * query fails.
     */
    public Channel getChannelByUniqueCode(String code) {
        QueryBuilder<Channel, String> queryBuilder = channelDao.queryBuilder();
        Where<Channel, String> where = queryBuilder.where();
        Channel channel = null;
        try {
            where.eq("unique_code", code);
            PreparedQuery<Channel> preparedQuery = queryBuilder.prepare();
            channel = channelDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            UoloLogger.logException("ChannelRepository", "SQLException getChannelByGroupCode", e);
        }
        return channel;
    }

    /**
     * Matches channels whose admins column contains any of the given user ids as a substring, so
     * an id that is part of a longer stored id also matches. Returns null after a logged
     * SQLException.
     */
    public List<Channel> getChannelsByAdmins(List<String> userIds) {
        //% matches 0 or more characters and a wildcard.
        if (userIds == null || userIds.isEmpty()) {
            throw new IllegalArgumentException("UserIds not present");
        }
        QueryBuilder<Channel, String> queryBuilder = channelDao.queryBuilder();
        Where<Channel, String> where = queryBuilder.where();
        List<Channel> channels = null;
        try {
            Iterator<String> iterator = userIds.iterator();
            while (iterator.hasNext()) {
                where.like("admins", "%" + iterator.next() + "%");
                // an OR only between two conditions, never after the last one
                if (iterator.hasNext()) {
                    where.or();
                }
            }
            PreparedQuery<Channel> preparedQuery = queryBuilder.prepare();
            channels = channelDao.query(preparedQuery);
        } catch (SQLException e) {
            UoloLogger.logException("ChannelRepository", "SQLException getAdminGroups", e);
        }
        return channels;
    }
    /**
     * User ids are passed as bind arguments. Empty ids are skipped. For ["a","","b"] the arguments
     * are ["%a%","%b%"]; a list of empty ids only matches no channel.
     */
    public List<String> getAdminChannelIds(List<String> userIds) {
        //% matches 0 or more characters and a wildcard.
        if (userIds == null || userIds.isEmpty()) {
            throw new IllegalArgumentException("UserIds not present");
        }
        // For the ids [a, b] the text becomes "select id from channels where (admins like ? or
        // admins like ? or 0) and isgroupdelted = 0 and systemIsDeleted = 0".
        String rawQuery = "select id from channels where (";
        List<String> queryArgs = new ArrayList<>();
        for (int i = 0; i < userIds.size(); i++) {
            String userId = userIds.get(i);
            if(!userId.isEmpty()){
                rawQuery = rawQuery + "admins like ? or ";
                queryArgs.add("%" + userId + "%");
            }
        }
        // The closing 0 ends the last "or" and matches nothing, so an empty id never becomes "%%".
        rawQuery = rawQuery + "0)";
        // The parentheses around the LIKE terms make both deleted filters apply to every admin
        // term.
        rawQuery = rawQuery + " and isgroupdelted = 0";
        rawQuery = rawQuery + " and systemIsDeleted = 0";

        UoloLogger.info("ChannelRepository", "rawQuery: " + rawQuery);
        try {
            GenericRawResults<String[]> rawResults = channelDao.queryRaw(rawQuery, queryArgs.toArray(new String[0]));
            UoloLogger.info("ChannelRepository", "rawResults: " + rawResults.toString());

            List<String[]> results = rawResults.getResults();
            UoloLogger.info("ChannelRepository", "results: " + results.toString());

            List<String> channelIds = new ArrayList<>();
            for (String[] resultArray : results) {
                UoloLogger.info("ChannelRepository", "resultArray: " + resultArray.toString());
                UoloLogger.info("ChannelRepository", "result 0: " + resultArray[0]);
                // Each id from the raw query is reloaded as a full Channel through a new
                // repository and kept only if its isgroupdelted flag is false.
                Channel communityinner = new ChannelRepository(context).getChannelById(resultArray[0]);
                 if(!communityinner.isgroupdelted)
                    channelIds.add(resultArray[0]);
            }

            // Results are closed after all rows have been read. After any exception the method
            // returns null instead of a list.
            rawResults.close();
            return channelIds;
        } catch (SQLException e) {
            UoloLogger.logException("ChannelRepository", "SQLException getAdminGroupIds", e);
        } catch (Exception e) {
            UoloLogger.logException("ChannelRepository", "Exception", e);
        }
        return null;
    }

    /**
     * Returns the id, name and subscribers of channels that any of the given non-empty ids
     * administers, leaving out type 3 and deleted rows. Returns null after a logged exception.
     */
    public List<ContactsChannel> getContactsFromAdminChannels(List<String> userIds) {
        //% matches 0 or more characters and a wildcard.
        if (userIds == null || userIds.isEmpty()) {
            throw new IllegalArgumentException("UserIds not present");
        }
        // The opening parenthesis, closed after the admin terms, makes the type and deleted filters
        // apply to every admin term.
        String rawQuery = "select id, name, subscribers from channels where (";
        List<String> queryArgs = new ArrayList<>();
        for (int i = 0; i < userIds.size(); i++) {
            String userId = userIds.get(i);
            if(!userId.isEmpty()){
                rawQuery = rawQuery + "admins like ? or ";
                queryArgs.add("%" + userId + "%");
            }
        }
        // The closing 0 ends the last "or" and matches nothing, so an empty id never becomes "%%".
        rawQuery = rawQuery + "0)";
        rawQuery = rawQuery + " and type != 3";
        rawQuery = rawQuery + " and isgroupdelted = 0";
        rawQuery = rawQuery + " and systemIsDeleted = 0";

        UoloLogger.info("ChannelRepository", "rawQuery: " + rawQuery);
        try {
            GenericRawResults<String[]> rawResults = channelDao.queryRaw(rawQuery, queryArgs.toArray(new String[0]));
            UoloLogger.info("ChannelRepository", "rawResults: " + rawResults.toString());

            List<String[]> results = rawResults.getResults();
            UoloLogger.info("ChannelRepository", "results: " + results.toString());

            List<ContactsChannel> channels = new ArrayList<>();
            for (String[] resultArray : results) {
                // The select order, id then name then subscribers, fixes the order of the
                // constructor arguments here.
                ContactsChannel contactsChannel = new ContactsChannel(
                        resultArray[0],
                        resultArray[1],
                        resultArray[2]);
                channels.add(contactsChannel);
            }

            rawResults.close();
            return channels;
        } catch (SQLException e) {
            UoloLogger.logException("ChannelRepository", "SQLException getContactsListFromAdminGroups", e);
        } catch (Exception e) {
            UoloLogger.logException("ChannelRepository", "Exception", e);
        }
        return null;
    }

    /**
     * Returns channels whose subscribers text contains both ids and whose type matches 1, or null
     * after a logged SQLException.
     */
    public List<Channel> getCommonChannels(String userId1, String userId2) {
        if(userId1 == null || userId1.isEmpty() || userId2 == null
                || userId2.isEmpty()) {
            throw new IllegalArgumentException("One of the user id is empty");
        }
        QueryBuilder<Channel, String> queryBuilder = channelDao.queryBuilder();
        Where<Channel, String> where = queryBuilder.where();
        List<Channel> channels = null;
        // In ORMLite's infix style each and() joins the condition before it with the one after it,
        // so all three conditions must hold.
        try {
            where.like("subscribers", "%" + userId1+ "%");
            where.and();
            where.like("subscribers", "%" + userId2+ "%");
            where.and();
            where.like("type", 1);
            PreparedQuery<Channel> preparedQuery = queryBuilder.prepare();
            channels = channelDao.query(preparedQuery);
        } catch (SQLException e) {
            UoloLogger.logException("ChannelRepository", "SQLException getCommonGroups", e);
        }
        return channels;
    }

    /**
     * Returns channels whose name contains userName anywhere, or null after a logged SQLException.
     * An empty string matches every channel with a non-null name.
     */
    public List<Channel> searchChannelsByName(String userName) {
        QueryBuilder<Channel, String> queryBuilder
                = channelDao.queryBuilder();
        Where<Channel, String> where = queryBuilder.where();
        List<Channel> channels = null;
        try {
            where.like("name", "%" + userName+ "%");
            PreparedQuery<Channel> preparedQuery = queryBuilder.prepare();
            channels = channelDao.query(preparedQuery);
        } catch (SQLException e) {
            UoloLogger.logException("ChannelRepository", "SQLException getCommonGroups", e);
        }
        return channels;
    }
}
