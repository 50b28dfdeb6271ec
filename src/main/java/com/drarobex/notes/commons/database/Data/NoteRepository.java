/*
 * Wraps one ORMLite Dao<Note, String> over the notes table and gives the app typed queries,
 * counts, bulk updates and deletes on it. The constructor takes the helper from a DatabaseManager
 * and the DAO from that helper. Every later method builds a query, update or delete on that DAO,
 * and closeDatabase or recreateTable close the manager again. Most methods catch SQLException, log
 * it and return a neutral value (null, 0, -1, false or an empty list, depending on the method), so
 * callers check results rather than catch exceptions. Many filters match channel_id with LIKE
 * '%id%', and many list queries drop scheduled notes by requiring schedulets to be null.
 */
package com.drarobex.notes.commons.database.Data;

import android.content.Context;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.drarobex.notes.commons.database.model.AssetDiskCache;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.noteobject.NoteObjectInterface;
import com.drarobex.notes.commons.utils.DateUtils;
import com.drarobex.notes.commons.utils.UoloLogger;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteRepository {
    private static final String TAG = "NoteRepository";

    /**
     * Kept for the Crashlytics report in getNote, the unread fallback in countUnreadNotes, the
     * logged-in user lookup in markChannelNotesRead and the cache repository in
     * saveNotesWithCache.
     */
    private Context context;
    private DatabaseHelper databaseHelper;
    private DatabaseManager databaseManager;
    /**
     * String-keyed DAO shared by every method; queryForId, idExists and update by entity all work
     * on the note's id.
     */
    private Dao<Note, String> noteDao;


    /**
     * Opens the helper through a new DatabaseManager, so each repository instance owns a manager
     * that closeDatabase closes.
     */
    public NoteRepository(Context context) {
        this.context = context;
        databaseManager = new DatabaseManager();
        databaseHelper = databaseManager.getHelper(context);
        try {
            noteDao = databaseHelper.getNoteDao();
        } catch (SQLException sqle) {
            UoloLogger.logException(TAG, "SQLException", sqle);
        }
    }

    public void closeDatabase() {
        databaseManager.close();
    }

    /**
     * Returns the row count reported by create: 1 for a stored note, 0 when the insert threw and
     * was logged.
     */
    public int insertNote(Note note) {
        int createCount = 0;
        try {
            createCount = noteDao.create(note);
        } catch (SQLException sqle) {
            UoloLogger.logException(TAG, "SQLException", sqle);
        }
        return createCount;
    }

    public int updateNote(Note note) {

        // Stack element 1 is the direct caller of updateNote, so the log names the class that
        // asked for the update; through setNotifyStatus that class is this repository.
        UoloLogger.info(TAG, "updating note-" + note.id + " retrycount-" + note.retry_count + " from::" + new Exception().getStackTrace()[1].getClassName());
        int updateCount = 0;
        try {
            // Update by entity matches the row on the note's id and writes every mapped column
            // from the object.
            updateCount = noteDao.update(note);
        } catch (SQLException sqle) {
            UoloLogger.logException(TAG, "SQLException", sqle);
        }
        return updateCount;
    }

    public int deleteNote(Note note) {
        int deleteCount = 0;
        try {
            deleteCount = noteDao.delete(note);
        } catch (SQLException sqle) {
            UoloLogger.logException(TAG, "SQLException", sqle);
        }
        return deleteCount;
    }

    /**
     * Both failure paths return null, the same value as a missing id, so callers cannot tell
     * "absent" from "failed".
     */
    public Note getNote(String id) {
        try {
            return noteDao.queryForId(id);
        } catch (SQLException e) {
            // SQL errors go to the local log and to Crashlytics; any other exception only to
            // Crashlytics, wrapped with context details from NoteUtils.
            UoloLogger.logException(TAG, "SQLException", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()));
            return null;
        } catch (Exception e) {
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()));
            return null;
        }
    }

    /**
     * Pages forward from a point in time: notes of the channel newer than since, newest first, at
     * most limit of them. A null since means no lower bound, so the call becomes getRecentNotes
     * with the same arguments.
     */
    public List<Note> queryNotesSince(String channelId, long limit, String tag, Date since) {
        if (since == null) {

            return getRecentNotes(channelId, limit, tag);
        }
        List<Note> notes = null;
        if (limit <= 0) {
            // Any limit of 0 or less falls back to 10 rows.
            limit = 10;
        }
        // skip notes created within one second of the given time
        since = new Date(since.getTime() + 1000L);
        QueryBuilder<Note, String> qb = noteDao.queryBuilder();
        Where<Note, String> where = qb.where();
        try {
            where.like("channel_id", "%" + channelId + "%")
                    .and()
                    .gt("systemCreatedAt", since)
                    .and()
                    .isNull("schedulets");
            // A null or empty tag leaves the tag filter out; otherwise the tag is also matched as
            // a substring.
            if (tag != null && !tag.isEmpty()) {
                where.and();
                where.like("tags", "%" + tag + "%");
            }
            qb.orderBy("systemCreatedAt", false);
            qb.limit(limit);
            PreparedQuery<Note> prepare = qb.prepare();
            notes = noteDao.query(prepare);
        } catch (SQLException e) {
            UoloLogger.logException(TAG, "SQLException", e);
        }
        return notes;
    }

    /**
     * First page of a channel's feed: the newest unscheduled notes, optionally narrowed by tag,
     * with the same limit fallback of 10 as queryNotesSince.
     */
    public List<Note> getRecentNotes(String channelId, long limit, String tag) {
        List<Note> notes = null;
        if (limit <= 0) {
            limit = 10;
        }

        QueryBuilder<Note, String> qb = noteDao.queryBuilder();
        Where<Note, String> where = qb.where();
        try {
            where.like("channel_id", "%" + channelId + "%");

            if (tag != null && !tag.isEmpty()) {
                where.and();
                where.like("tags", "%" + tag + "%");
            }

            where.and().isNull("schedulets");

            qb.orderBy("systemCreatedAt", false);
            qb.limit(limit);

            PreparedQuery<Note> prepare = qb.prepare();

            // Logs the generated SQL text, which shows the final shape of the optional clauses.
            UoloLogger.info("noteRepo", "recent notes query: " + prepare.getStatement());
            notes = noteDao.query(prepare);
        } catch (SQLException e) {
            UoloLogger.logException(TAG, "SQLException", e);
        }
        return notes;
    }

    /**
     * Oldest systemCreatedAt among notes whose schedulestate contains the character 0, found by
     * sorting ascending and taking one row.
     */
    public Date getEarliestCreatedAt() {
        QueryBuilder<Note, String> qb = noteDao.queryBuilder();
        Where<Note, String> where = qb.where();
        // Starts at the current time, which is also the result when no note matches or the query
        // throws.
        Date earlyCreated = new Date();
        try {
            where.like("schedulestate", "%0%");

            qb.orderBy("systemCreatedAt", true);
            qb.limit(1L);
            PreparedQuery<Note> prepare = qb.prepare();
            List<Note> notesList = noteDao.query(prepare);
            if (notesList.size() > 0) {
                Note note = notesList.get(0);
                earlyCreated = note.systemCreatedAt;
            }
        } catch (Exception e) {
            // Any exception here, not only SQLException, is reduced to one info log line.
            UoloLogger.info(TAG, e.toString());

        }
        return earlyCreated;
    }

    /**
     * Full-text search within a channel and a closed date range, newest first and without a row
     * limit. The keyword is matched as a substring of either message or title.
     */
    public List<Note> searchNotes(String filter, String keyword, Date startDate, Date endDate) {
        List<Note> notes = null;
        QueryBuilder<Note, String> qb = noteDao.queryBuilder();
        Where<Note, String> where = qb.where();
        try {
            where.and(where.like("channel_id", "%" + filter + "%")
                            , where.or(where.like("message", "%" + keyword + "%"), where.like("title", "%" + keyword + "%"))
                            , where.le("systemCreatedAt", endDate)
                            , where.ge("systemCreatedAt", startDate)
                            , where.isNull("schedulets")
            );
            qb.orderBy("systemCreatedAt", false);
            PreparedQuery<Note> prepare = qb.prepare();
            notes = noteDao.query(prepare);
        } catch (SQLException e) {
            UoloLogger.logException(TAG, "SQLException", e);
        }
        return notes;
    }

    /**
     * Same keyword and date-range search as searchNotes but across all channels and including
     * scheduled notes.
     */
    public List<Note> searchNotesByDateRange(String keyword, Date startDate, Date endDate) {
        List<Note> notes = null;
        QueryBuilder<Note, String> qb = noteDao.queryBuilder();
        Where<Note, String> where = qb.where();
        try {
            where.and(where.or(where.like("message", "%" + keyword + "%"), where.like("title", "%" + keyword + "%"))
                            , where.le("systemCreatedAt", endDate)
                            , where.ge("systemCreatedAt", startDate)
            );
            qb.orderBy("systemCreatedAt", false);
            PreparedQuery<Note> prepare = qb.prepare();
            notes = noteDao.query(prepare);
        } catch (SQLException e) {
            UoloLogger.logException(TAG, "SQLException", e);
        }
        return notes;
    }

    /**
     * Pages backward: notes of the channel created strictly before from, newest first, so passing
     * the oldest loaded note's time yields the next older page.
     */
    public List<Note> loadMoreNotes(String channelId, Date from, long limit, String tag) {
        UoloLogger.error("getMoreNotes", "" + channelId);
        List<Note> notes = null;
        QueryBuilder<Note, String> qb = noteDao.queryBuilder();
        Where<Note, String> where = qb.where();
        try {
            where.like("channel_id", "%" + channelId + "%");
            where.and();
            where.lt("systemCreatedAt", from);
            if (tag != null && !tag.isEmpty()) {
                where.and();
                where.like("tags", "%" + tag + "%");
            }

            where.and().isNull("schedulets");
            qb.orderBy("systemCreatedAt", false);
            // Unlike the other feed queries, limit is passed through here without the fallback to
            // 10.
            qb.limit(limit);
            PreparedQuery<Note> prepare = qb.prepare();
            notes = noteDao.query(prepare);
        } catch (SQLException e) {
            UoloLogger.logException(TAG, "SQLException", e);
        }
        return notes;
    }

    /**
     * Rebuilds a Note from the interface object and updates the row with that id; returns 0 if the
     * update threw.
     */
    public int updateNoteObject(NoteObjectInterface noteObject) {
        int updateCount = 0;
        try {
            updateCount = noteDao.update(noteObject.buildNote());
        } catch (SQLException sqle) {
            UoloLogger.logException(TAG, "SQLException", sqle);
        }
        return updateCount;
    }

    /**
     * Counts notes with read_status 2, the value that markAllNotesRead and markChannelNotesRead
     * change to 1.
     */
    public long countUnreadNotes() {
        QueryBuilder<Note, String> qb = noteDao.queryBuilder();
        Where<Note, String> where = qb.where();

        int unreadCount = 0;
        try {
            where.eq("read_status", 2);
            // countOf is narrowed to int for the local count, then widened again on return.
            unreadCount = (int) qb.countOf();
            UoloLogger.info(TAG, "Unread Notes Count :: " + unreadCount);
        } catch (SQLException e) {
            UoloLogger.info(TAG, e.toString());
        }

        // With no unread rows in the database, a feed unread count kept by NoteUtils can still
        // report one unread item.
        if (unreadCount == 0 && context != null) {
            String feedUnreadCount = NoteUtils.getFeedUnreadCount(context);
            // Example: "3" gives 1, "0" or "" keeps 0; only the first character is checked, so any
            // non-empty value not starting with 0 counts.
            if (!TextUtils.isEmpty(feedUnreadCount) && feedUnreadCount.charAt(0) != '0') {
                unreadCount = 1;
            }
        }
        return unreadCount;
    }

    /**
     * Deletes every unscheduled note whose state is not 0; state 0 rows are drafts (see
     * getUnsentNotes), so unsent notes survive.
     */
    public int deleteUnscheduledNotes() {
        int deleteCount = 0;
        DeleteBuilder<Note, String> dsb = noteDao.deleteBuilder();
        try {
            dsb.where().notIn("state", Integer.valueOf(0)).and().isNull("schedulets");
            deleteCount = dsb.delete();
        } catch (SQLException sqle) {
            UoloLogger.logException(TAG, "SQLException", sqle);
        }
        return deleteCount;
    }

    /**
     * Marks unread notes read in one statement: read_status 1, read time now and state 3, the
     * pending-update state that getNotesPendingUpdate later collects. Drafts (state 0) are left
     * alone.
     */
    public boolean markAllNotesRead() {
        boolean updated = true;
        UpdateBuilder<Note, String> usb = noteDao.updateBuilder();
        try {
            usb.updateColumnValue("read_status", 1);
            usb.updateColumnValue("note_read_ts", new Date());
            usb.updateColumnValue("state", 3);
            usb.where().eq("read_status", 2).and().notIn("state", Integer.valueOf(0));
            // The number of changed rows is ignored; true means only that no SQLException was
            // thrown, so zero matches still returns true.
            usb.update();
        } catch (SQLException e) {
            updated = false;
            UoloLogger.info("Marking all ", "update Failed");
        }
        return updated;
    }

    /**
     * Marks a channel's unread notes read in two passes split by composer. Notes received from
     * others also get state 3 so the read is reported later, while notes the logged-in user wrote
     * only get read_status and a read time.
     */
    public boolean markChannelNotesRead(String channelId) {
        boolean updated = true;
        UpdateBuilder usb = noteDao.updateBuilder();
        try {
            usb.updateColumnValue("read_status", 1);
            usb.updateColumnValue("note_read_ts", new Date());
            usb.updateColumnValue("state", 3);
            usb.where()
                    .like("channel_id", "%" + channelId + "%")
                    .and()
                    .eq("read_status", 2)
                    .and()
                    .notIn("composer_id", NoteUtils.getLoggedInUserId(context));
            int count = usb.update();
            UoloLogger.info("Marking all received notes", "update successfully " + count + " " + channelId);

            // clear() drops the columns and where clause of the first pass; without it the second
            // pass would also set state 3 and keep the first pass's conditions.
            usb.clear();

            usb.updateColumnValue("read_status", 1);
            usb.updateColumnValue("note_read_ts", new Date());
            usb.where().like("channel_id", "%" + channelId + "%")
                    .and()
                    .eq("read_status", 2)
                    .and()
                    .eq("composer_id", NoteUtils.getLoggedInUserId(context));
            count = usb.update();
            UoloLogger.info("Marking all composed notes", "update successfully " + count + " " + channelId);

        } catch (SQLException e) {
            updated = false;
            UoloLogger.info("Marking all ", "update Failed");
        }
        return updated;
    }

    /**
     * Returns the channel's unread count (read_status 2), or -1 when the query throws.
     */
    public long countUnreadInChannel(String channelId) {
        QueryBuilder<Note, String> qb = noteDao.queryBuilder();
        Where<Note, String> where = qb.where();
        long unreadCount = -1;
        try {
            where.like("channel_id", "%" + channelId + "%")
                    .and()
                    .eq("read_status", 2);
            // The full list is fetched only to log each note; the returned value comes from the
            // separate countOf below.
            List<Note> list = qb.query();
            for (Note note : list) {
                UoloLogger.info("SmartParent ", note.message + " " + note.channel_id + " " + note.composer_id);
            }
            UoloLogger.info("SmartParent size", "" + list.size());
            unreadCount = qb.countOf();
        } catch (SQLException e) {
        }
        return unreadCount;
    }

    /**
     * Sums countUnreadInChannel over the channels, skipping each -1 failure. Example: counts 2, -1
     * and 3 give 5; a null or empty list gives 0.
     */
    public long countUnreadInChannels(ArrayList<String> channels) {
        long count = 0;
        if (channels != null && !channels.isEmpty()) {
            for (String s : channels) {
                long c = countUnreadInChannel(s);
                if (c != -1) {
                    count += c;
                }
            }
        }
        return count;
    }

    /**
     * Upserts a batch. Each note whose id is new is created and collected; an existing note is
     * merged with the stored copy through NoteUtils.syncNote and updated. Only newly created notes
     * are returned.
     */
    public List<Note> insertOrUpdateNotes(List<Note> notes) {
        List<Note> createdNotes = new ArrayList<>();
        for (int i = 0; i < notes.size(); i++) {
            try {
                Note newNote = notes.get(i);
                if (!noteDao.idExists(newNote.id)) {
                    noteDao.create(newNote);
                    createdNotes.add(notes.get(i));
                } else {
                    // The stored copy is read again so that syncNote can decide which fields of
                    // the incoming note replace stored ones.
                    Note oldNote = getNote(newNote.id);
                    Note mergedNote = NoteUtils.syncNote(oldNote, newNote);
                    noteDao.update(mergedNote);
                }
            } catch (SQLException e) {
                Crashlytics.logException(e);
            }
        }
        return createdNotes;
    }

    /**
     * Saves fetched notes. Online, it delegates to insertOrUpdateNotes. Offline, each note is
     * first paired with its cached media file and then inserted with create only.
     */
    public List<Note> saveNotesWithCache(List<Note> notes, boolean isOffline) {
        List<Note> createdNotes;
        if (!isOffline) {
            createdNotes = insertOrUpdateNotes(notes);
        } else {
            AssetDiskCacheRepository assetDiskCacheRepository = new AssetDiskCacheRepository(context);
            if (assetDiskCacheRepository == null) {
                createdNotes = insertOrUpdateNotes(notes);
                return createdNotes;
            }
            createdNotes = new ArrayList<>();
            for (int i = 0; i < notes.size(); i++) {
                Note note = notes.get(i);
                String noteId = note.id;
                // Notes with a null id are skipped entirely on the offline path.
                if (noteId != null) {
                    AssetDiskCache assetDiskCache = assetDiskCacheRepository.findById(noteId);
                    // The cache entry is used only if its file path is non-empty and the file
                    // still exists on disk; then the local path, size and type are copied onto the
                    // note.
                    if (assetDiskCache != null && assetDiskCache.filepath != null && !assetDiskCache.filepath.isEmpty() && new File(assetDiskCache.filepath).exists()) {
                        note.mmpath_local = assetDiskCache.filepath;
                        note.mmsize = assetDiskCache.mmsize;
                        note.mmtype = assetDiskCache.mmtype;
                    } else if (assetDiskCache != null) {
                        // An entry whose file is gone is removed from the cache so it is not
                        // looked up again.
                        assetDiskCacheRepository.delete(assetDiskCache);
                    }
                    try {
                        // Only notes whose create reports exactly one row are returned; a failed
                        // create is logged and that note is left out.
                        if (noteDao.create(note) == 1) {
                            createdNotes.add(note);
                        }
                    } catch (SQLException e) {
                        UoloLogger.info(TAG, e.toString());
                    }
                }
            }
        }
        return createdNotes;
    }

    /**
     * The newest count unscheduled notes across all channels.
     */
    public List<Note> getUnscheduledNotes(long count) {
        List<Note> notes = null;
        try {
            QueryBuilder<Note, String> qb = noteDao.queryBuilder();
            qb.where().isNull("schedulets");
            qb.orderBy("systemCreatedAt", false);
            qb.limit(count);
            PreparedQuery<Note> prepare = qb.prepare();
            notes = noteDao.query(prepare);
        } catch (SQLException e) {
            UoloLogger.logException(TAG, "SQLException", e);
        }

        return notes;
    }

    /**
     * Empties the notes table through the helper and closes the manager only if clearing
     * succeeded; returns the helper's result.
     */
    public boolean recreateTable() {
        boolean done = databaseHelper.clearTable(Note.class);
        if (done) {
            databaseManager.close();
        }
        return done;
    }

    /**
     * Notes in state 3, newest first, for one channel or, when channelId is null or empty, for all
     * channels.
     */
    public List<Note> getSentNotes(String channelId) {
        QueryBuilder<Note, String> qb = noteDao.queryBuilder();
        Where<Note, String> where = qb.where();
        List<Note> notes = null;
        try {
            if (!TextUtils.isEmpty(channelId)) {
                where.like("channel_id", "%" + channelId + "%")
                        .and();
            }
            where.eq("state", 3);
            qb.orderBy("systemCreatedAt", false);
            PreparedQuery<Note> prepare = qb.prepare();
            notes = noteDao.query(prepare);
        } catch (SQLException e) {
            UoloLogger.logException(TAG, "SQLException", e);
            // This method returns an empty list on error, unlike the null returned by most list
            // queries here.
            notes = new ArrayList<>();
        }
        return notes;
    }

    /**
     * Deletes by exact channel_id equality, so a row whose channel_id lists several ids is not
     * removed by one of them.
     */
    public int deleteNotesByChannel(String channelId) {
        int deleteCount = 0;
        DeleteBuilder<Note, String> dsb = noteDao.deleteBuilder();
        try {
            dsb.where().eq("channel_id", channelId);
            deleteCount = dsb.delete();
        } catch (SQLException sqle) {
            UoloLogger.logException(TAG, "SQLException", sqle);
        }
        return deleteCount;
    }

    /**
     * Number of notes with the given composer_id, or -1 if the count throws.
     */
    public long countNotesByComposer(String userId) {
        QueryBuilder<Note, String> qb = noteDao.queryBuilder();
        Where<Note, String> where = qb.where();
        long composerCount = -1;
        try {
            where.eq("composer_id", userId);
            composerCount = qb.countOf();
        } catch (SQLException e) {
        }
        return composerCount;

    }

    /**
     * One note per distinct channel_id among unscheduled notes; which note of a group comes back
     * is left to the database.
     */
    public List<Note> getChannelGroupedNotes() {
        List<Note> result = null;

        try {
            Date lastSentTimestamp = new Date();
            lastSentTimestamp.getTime();
            QueryBuilder<Note, String> qb = noteDao.queryBuilder();
            qb.where().isNull("schedulets");
            qb = qb.groupBy("channel_id");
            PreparedQuery<Note> prepare = qb.prepare();
            result = noteDao.query(prepare);

        } catch (SQLException sqle) {
            UoloLogger.logException(TAG, "SQLException", sqle);
        }

        return result;
    }

    /**
     * Counts every row with read_status 2, the same filter countUnreadNotes uses but without its
     * fallback.
     */
    public int countReadNotes() {
        int count = 0;

        QueryBuilder<Note, String> qb = noteDao.queryBuilder();
        Where<Note, String> where = qb.where();
        try {
            where.eq("read_status", 2);
            count = (int) qb.countOf();
        } catch (SQLException e) {
            UoloLogger.info(TAG, e.toString());
        }
        return count;
    }

    /**
     * Counts rows with read_status 2 per channel through raw SQL, where each result row is
     * {channel_id, count}. Returns null on any failure.
     */
    public HashMap<String, Integer> countReadNotesByChannel(boolean isSingleChannel) {

        HashMap<String, Integer> channelReadCounts = null;
        try {
            GenericRawResults<String[]> rawResutlts = noteDao.queryRaw("select channel_id, count(1) from notes where read_status = 2 group by channel_id");
            List<String[]> results = rawResutlts.getResults();
            channelReadCounts = new HashMap<>();
            for (String[] result : results) {
                if (isSingleChannel) {
                    // channel_id may hold several comma-separated channel ids
                    String[] channels = TextUtils.split(result[0], ",");
                    if (channels != null) {
                        for (String id : channels) {
                            if (id != null && !id.isEmpty()) {
                                if (channelReadCounts.containsKey(id)) {
                                    Integer count = channelReadCounts.get(id);
                                    if (count == null) {
                                        count = 0;
                                    }
                                    channelReadCounts.put(id, count + Integer.valueOf(result[1]));
                                } else {
                                    channelReadCounts.put(id, Integer.valueOf(result[1]));
                                }
                            }
                        }
                    }
                } else {
                    // Without splitting, the whole channel_id string is the key, so "a,b" and "a"
                    // stay separate.
                    channelReadCounts.put(result[0], Integer.valueOf(result[1]));
                }
            }
            rawResutlts.close();
        } catch (SQLException sqle) {
            UoloLogger.logException(TAG, "SQLException", sqle);
            channelReadCounts = null;
        } catch (Exception e) {
            UoloLogger.logException(TAG, "SQLException", e);
            channelReadCounts = null;
        }
        return channelReadCounts;
    }

    /**
     * Applies pushed upvote counts: each element needs "id", matched against note_msg_id, and
     * "count", written to upvote_count.
     */
    public void updateUpvoteCounts(JSONArray upvotes) {
        if (upvotes.length() == 0)
            return;
        // One builder is reused for every element; clear() after each update resets its where
        // clause and columns so the next id starts fresh.
        UpdateBuilder<Note, String> purge = noteDao.updateBuilder();
        for (int i = 0; i < upvotes.length(); i++) {
            try {
                JSONObject pushUpvote = upvotes.getJSONObject(i);
                String noteId = pushUpvote.getString("id");
                int count = pushUpvote.getInt("count");

                try {
                    purge.where().eq("note_msg_id", noteId);
                    purge.updateColumnValue("upvote_count", count);
                    purge.update();
                    purge.clear();
                } catch (SQLException sqle) {
                    UoloLogger.logException(TAG, "SQLException", sqle);
                }
            } catch (JSONException jse) {
                UoloLogger.logException(TAG, "SQLException", jse);
            }
        }
    }

    /**
     * Same per-element update as updateUpvoteCounts, writing each "quescount" into
     * user_questioned_count and logging how many rows matched.
     */
    public void updateQuestionCounts(JSONArray questions) {
        if (questions.length() == 0) {
            UoloLogger.error("updateQuestionCount", "not data to update..");
            return;
        }
        UpdateBuilder<Note, String> purge = noteDao.updateBuilder();
        for (int i = 0; i < questions.length(); i++) {
            try {
                JSONObject pushUpvote = questions.getJSONObject(i);
                String noteId = pushUpvote.getString("id");
                int count = pushUpvote.getInt("quescount");

                try {
                    purge.where().eq("note_msg_id", noteId);
                    purge.updateColumnValue("user_questioned_count", count);
                    int isUpdated = purge.update();
                    UoloLogger.error("updateQuestionCount", noteId + " isUpdated : " + isUpdated);
                    purge.clear();
                } catch (SQLException sqle) {
                    UoloLogger.logException(TAG, "SQLException", sqle);
                }
            } catch (JSONException jse) {
                UoloLogger.logException(TAG, "JSONException", jse);
            }
        }
    }



    /**
     * Applies read acknowledgements: each "msgreadts" string is parsed by DateUtils.parseIstDate
     * and stored as recipient_read_ts on the note whose note_msg_id equals "id".
     */
    public void updateReadTimestamps(JSONArray readAcks) {
        if (readAcks.length() == 0) {
            return;
        }

        UpdateBuilder<Note, String> purge = noteDao.updateBuilder();
        for (int i = 0; i < readAcks.length(); i++) {
            try {
                JSONObject pushUpvote = readAcks.getJSONObject(i);
                String msgTsString = pushUpvote.getString("msgreadts");
                String mid = pushUpvote.getString("id");
                // Elements with an empty timestamp or id are skipped before parsing.
                if (msgTsString.isEmpty() || mid.isEmpty()) {
                    continue;
                }

                Date msgTs = DateUtils.parseIstDate(msgTsString);

                // A timestamp that parses to null leaves that note unchanged.
                if (msgTs != null) {
                    try {
                        UoloLogger.info("noteRepo", "update: " + mid + " " + msgTs.toString());
                        purge.where().eq("note_msg_id", mid);
                        purge.updateColumnValue("recipient_read_ts", msgTs);
                        purge.update();
                        purge.clear();
                    } catch (SQLException sqle) {
                        UoloLogger.logException(TAG, "SQLException", sqle);
                    }
                }
            } catch (JSONException jse) {
                UoloLogger.logException(TAG, "JSONException", jse);
            }
        }
    }

    /**
     * Writes only the local media path and bitmap_resolution for the note's id, leaving other
     * columns as stored. Returns 0 without querying when the id or local path is null or empty.
     */
    public int updateLocalMediaPath(Note note) {

        if (note.id != null && !note.id.isEmpty() && note.mmpath_local != null && !note.mmpath_local.isEmpty()) {
            UpdateBuilder<Note, String> usb = noteDao.updateBuilder();
            try {
                usb.where().eq("id", note.id);
                usb.updateColumnValue("mmpath_local", note.mmpath_local);
                usb.updateColumnValue("bitmap_resolution", note.bitmap_resolution);
                usb.update();
                // 1 means the update ran without error, not that a row matched.
                return 1;
            } catch (SQLException sqle) {
                UoloLogger.logException(TAG, "SQLException", sqle);
            }
        }
        return 0;
    }

    /**
     * The newest count notes of type 3, which getMediaNotes treats as image notes, across all
     * channels and including scheduled ones.
     */
    public List<Note> getNotesByType(long count) {
        List<Note> notes = null;
        QueryBuilder<Note, String> qb = noteDao.queryBuilder();
        Where<Note, String> where = qb.where();
        try {

            where.eq("note_type", 3);
            qb.orderBy("systemCreatedAt", false);
            qb.limit(count);
            PreparedQuery<Note> prepare = qb.prepare();
            notes = noteDao.query(prepare);
        } catch (SQLException e) {
            UoloLogger.logException(TAG, "SQLException", e);
        }
        return notes;
    }

    /**
     * Builds a Note per interface object and deletes them all in one DAO call; returns the count
     * that call reports, or 0 if it throws.
     */
    public int deleteNoteObjects(List<NoteObjectInterface> noteList) {
        List<Note> notesToDelete = new ArrayList<>();
        for (NoteObjectInterface noteObject : noteList) {
            notesToDelete.add(noteObject.buildNote());
        }
        int deleteCount = 0;
        try {
            deleteCount = noteDao.delete(notesToDelete);
        } catch (SQLException sqle) {
            UoloLogger.logException(TAG, "SQLException", sqle);
        }
        return deleteCount;

    }

    /**
     * Only the id column is selected, so the returned Notes carry just their id; drafts (state 0)
     * and scheduled notes are excluded.
     */
    public List<Note> getAllNoteIds() {
        QueryBuilder<Note,String> builder=noteDao.queryBuilder().selectColumns("id");
        Where<Note,String> where=builder.where();
        List<Note>notes=null;
        try {
            where.notIn("state",Integer.valueOf(0))
                    .and()
                    .isNull("schedulets");

            notes= noteDao.query(builder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return notes;
    }

    /**
     * Ids of the channel's unscheduled notes last updated at or before date; each id is also
     * logged.
     */
    public List<Note> getFacebookNoteIdsBefore(String channelId, Date date) {

        QueryBuilder<Note,String> builder=noteDao.queryBuilder().selectColumns("id");
        Where<Note,String> where=builder.where();
        List<Note>notes=null;
        try {
            where.like("channel_id", "%" + channelId + "%").and().le("systemUpdatedAt",date);
            where.and()
                    .isNull("schedulets");

            notes= noteDao.query(builder.prepare());

            for(Note note:notes){
                UoloLogger.info("NoteRepository Facebook",note.id);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return notes;
    }

    /**
     * Row count for the same filter as getFacebookNoteIdsBefore; 0 on error.
     */
    public long countNoteIdsBefore(String channelId, Date date){

        QueryBuilder<Note,String> builder=noteDao.queryBuilder().selectColumns("id");
        Where<Note,String> where=builder.where();
        long count=0;
        try {
            where.like("channel_id","%" + channelId + "%").and().le("systemUpdatedAt", date);
            where.and().isNull("schedulets");
            count=builder.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Counts the channel's notes still waiting to be sent: a schedule time now or later and
     * schedulestate above 0. Returns -1 on error.
     */
    public long countScheduledNotes(String channelId) {
        QueryBuilder<Note, String> qb = noteDao.queryBuilder();
        Where<Note, String> where = qb.where();
        long unreadCount = -1;
        try {
            where.isNotNull("schedulets").and();
            where.like("channel_id", "%"+channelId+"%").and();
            where.gt("schedulestate", 0).and();
            where.ge("schedulets", new Date());
            unreadCount = qb.countOf();
        } catch (SQLException e) {

        }
        return unreadCount;
    }

    /**
     * A scheduled note of the channel whose time has passed becomes an ordinary note: it leaves
     * the scheduled list and shows among the recent notes.
     */
    public int updateChannelNotes(String channelId) {
        int count = 0;
        UpdateBuilder<Note, String> ub = noteDao.updateBuilder();
        try {
            // Clearing schedulets puts the note back under the schedulets-is-null filter used by
            // the feed queries.
            ub.updateColumnValue("schedulets", null);
            ub.updateColumnValue("schedulestate", 0);
            // SelectArg binds the pattern and the current time as statement parameters instead of
            // writing them into the SQL.
            ub.where().like("channel_id", new SelectArg("%" + channelId + "%")).and()
                    .isNotNull("schedulets").and().lt("schedulets", new SelectArg(new Date()));
            count = ub.update();
        } catch (SQLException e) {
            UoloLogger.logException(TAG, "SQLException", e);
        }
        return count;
    }

    /**
     * The scheduled notes counted by countScheduledNotes, newest created first; null if the query
     * throws.
     */
    public List<Note> getScheduledNotes(String channelId) {
        List<Note> notes = null;

        QueryBuilder<Note, String> qb = noteDao.queryBuilder();
        Where<Note, String> where = qb.where();
        try {
            where.isNotNull("schedulets").and();
            where.like("channel_id", "%"+channelId+"%").and();
            where.gt("schedulestate", 0).and();
            where.ge("schedulets", new Date());
            qb.orderBy("systemCreatedAt", false);
            PreparedQuery<Note> prepare = qb.prepare();
            notes = noteDao.query(prepare);
        } catch (SQLException e) {
        }
        return notes;
    }

    /**
     * Deletes the channel's notes created at or before fullDay; state must be above 0, so drafts
     * are kept.
     */
    public int deleteOldNotes(String channelId, Date fullDay) {
        int deleteCount = 0;
        DeleteBuilder<Note, String> dsb = noteDao.deleteBuilder();
        try {
            Where<Note, String> where = dsb.where();
            UoloLogger.info(TAG, "channel id :: " + channelId);
            where.like("channel_id", "%"+channelId+"%").and().le("systemCreatedAt", fullDay);
            where.and().gt("state",0);
            deleteCount = dsb.delete();
            UoloLogger.info(TAG, "delete count :: " + deleteCount);
            UoloLogger.info(TAG, "delete count data:: " + fullDay.toString());
        } catch (SQLException sqle) {
            UoloLogger.logException(TAG, "SQLException", sqle);
        }
        return deleteCount;
    }

    /**
     * Keeps old notes but blanks their read statistics: read user lists and sync time become ""
     * and both counters 0. Returns the updated row count, or -1 on error.
     */
    public int deleteOldStats(){
        int updatedCount=-1;
        UpdateBuilder<Note,String> ub=noteDao.updateBuilder();
        try {
            Calendar calendar=Calendar.getInstance();
            calendar.set(Calendar.HOUR,0);
            calendar.set(Calendar.MINUTE,0);
            calendar.set(Calendar.SECOND,0);
            // HOUR_OF_DAY is set last, so the calendar lands on midnight at the start of today.
            calendar.set(Calendar.HOUR_OF_DAY,0);

            // two days before the start of today
            Date date=new Date(calendar.getTime().getTime()-172800000);

            UoloLogger.info("deleteOldStatsData",""+date.toString());
            ub.where().le("systemCreatedAt",date);
            ub.updateColumnValue("read_users_lastsync_ts","");
            ub.updateColumnValue("read_users","");
            ub.updateColumnValue("read_count",0);
            ub.updateColumnValue("total_count",0);
            updatedCount=ub.update();
            UoloLogger.info("","stats deleted count : "+updatedCount);
        } catch (SQLException e) {
            UoloLogger.logException(TAG,"SQLException",e);
        }
        return updatedCount;
    }

    /**
     * First note with the given local_id, or null when none matches or the query throws.
     */
    public Note getNoteByLocalId(String localId){

        Note note=null;

        QueryBuilder<Note,String> builder=noteDao.queryBuilder();
        Where<Note,String> where=builder.where();
        try {
            where.eq("local_id",localId);
            note=noteDao.queryForFirst(builder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return note;
    }
    //get fb ids for local id starts....
    public List<Note> getFacebookIdsByLocalId(String localId) {

        QueryBuilder<Note,String> builder=noteDao.queryBuilder().selectColumns("id");
        Where<Note,String> where=builder.where();
        List<Note>notes=null;
        try {
            where.eq("local_id",localId);

            notes= noteDao.query(builder.prepare());

            for(Note note:notes){
                UoloLogger.info("NoteRepository Facebook",note.id);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return notes;
    }
    //get fb ids for local id ends....

    //update fb shared status starts....
    public int updateFbShareStatus(String localId,int shareSatus){


        int result=-1;
        UpdateBuilder<Note,String> builder=noteDao.updateBuilder();
        Where<Note,String> where=builder.where();

        try {
            where.eq("local_id",localId);
            builder.updateColumnValue("fb_share_status",shareSatus);

         result=noteDao.update(builder.prepare());

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }
    //update fb shared status ends....

    /**
     * Creates the note, or updates it when its id is stored already.
     */
    public int saveNote(Note note) {
        try {
            // getNumLinesChanged reports the rows written by either the insert or the update; 0 is
            // returned on error.
            return noteDao.createOrUpdate(note).getNumLinesChanged();
        } catch (SQLException e) {
            UoloLogger.logException(TAG, "SQLException", e);
        }
        return 0;
    }

    /**
     * systemCreatedAt of the newest note; null when there is none.
     */
    public Date getLastNoteDate() {
        try {
            // Sorted by systemCreatedAt descending with no filter, so scheduled notes count too.
            Note note = noteDao.queryBuilder().orderBy("systemCreatedAt", false).queryForFirst();
            return note == null ? null : note.systemCreatedAt;
        } catch (SQLException e) {
            UoloLogger.logException(TAG, "SQLException", e);
        }
        return null;
    }

    /**
     * Notes read here whose read time the server has not got yet (state 3, update pending), of the
     * channel given or, for "", of all channels.
     */
    public List<Note> getNotesPendingUpdate(String channelId) {
        try {
            Where<Note, String> where = noteDao.queryBuilder().where().eq("state", Note.STATE_UPDATE_PENDING);
            // A null or empty channelId skips the channel clause, matching the "" case above.
            if (channelId != null && !channelId.isEmpty()) {
                where.and().like("channel_id", "%" + channelId + "%");
            }
            return where.query();
        } catch (SQLException e) {
            UoloLogger.logException(TAG, "SQLException", e);
        }
        return new ArrayList<>();
    }

    /**
     * Notes this device wrote that the server has not taken yet (state 0, draft).
     */
    public List<Note> getUnsentNotes() {
        try {
            return noteDao.queryBuilder().where().eq("state", Note.STATE_DRAFT).query();
        } catch (SQLException e) {
            UoloLogger.logException(TAG, "SQLException", e);
        }
        return new ArrayList<>();
    }

    /**
     * Records whether the user was told the note is not delivered.
     */
    public int setNotifyStatus(Note note, boolean notified) {
        // The flag is set on the caller's object before the full update, so the caller's copy
        // already shows the new value.
        note.isNotify = notified;
        return updateNote(note);
    }

    /**
     * The channel's image (3) and video (8) notes whose file is on the device, newest first.
     */
    public List<Note> getMediaNotes(String channelId) {
        return getNotesWithLocalFile(channelId, 3, 8);
    }

    /**
     * The channel's document notes (7, 10) whose file is on the device, newest first.
     */
    public List<Note> getDocumentNotes(String channelId) {
        return getNotesWithLocalFile(channelId, 7, 10);
    }

    /**
     * Serves getMediaNotes and getDocumentNotes: the channel's notes of either type whose
     * mmpath_local is neither null nor empty, newest first. Returns an empty list on error.
     */
    private List<Note> getNotesWithLocalFile(String channelId, int type1, int type2) {
        try {
            QueryBuilder<Note, String> qb = noteDao.queryBuilder();
            Where<Note, String> where = qb.where();
            where.like("channel_id", "%" + channelId + "%")
                    .and().in("note_type", type1, type2)
                    .and().isNotNull("mmpath_local").and().ne("mmpath_local", "");
            qb.orderBy("systemCreatedAt", false);
            return qb.query();
        } catch (SQLException e) {
            UoloLogger.logException(TAG, "SQLException", e);
        }
        return new ArrayList<>();
    }
}
