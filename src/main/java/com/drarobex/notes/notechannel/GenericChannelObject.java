/*
 * Wraps one stored Channel record as an object holding its settings, its parsed subscriber and
 * admin lists, and a cache of note objects built from the database. Constructors copy the Channel
 * through loadChannel before filling the cache, because note loading looks up each composer in the
 * subscriber UserList. The cache runs newest first: addRecentNotes pages in from the first entry's
 * time, loadOlderNotes pages back from the last entry's, and other methods edit the list in place.
 * toChannel writes the fields back onto a Channel, and release clears the cache and closes the
 * repositories.
 */
package com.drarobex.notes.notechannel;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.drarobex.notes.commons.database.Data.ChannelRepository;
import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.database.model.Channel;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.notechannel.NoteChannelInterface;
import com.drarobex.notes.commons.database.noteobject.NoteObjectInterface;
import com.drarobex.notes.commons.database.user.UserList;
import com.drarobex.notes.commons.utils.DateUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.utils.AppNoteUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class GenericChannelObject implements NoteChannelInterface {
    protected final Context context;
    protected ArrayList<String> subscribers; //contains user names
    protected ArrayList<String> admins; //contains user names
    /**
     * Cached note objects with index 0 the newest: new notes are inserted at the front, and older
     * pages are fetched from the last entry's creation time.
     */
    protected ArrayList<NoteObjectInterface> notes;
    protected UserList subscriberUsers; //contains User objects
    protected UserList adminUsers; //contains admin user objects

    /**
     * Created by the first note load and reused after that; closed by release.
     */
    private NoteRepository noteRepository;

    private ChannelRepository channelRepository;
    /**
     * The Channel this object was loaded from; toChannel writes back into this same instance.
     */
    private Channel channel;

    private boolean showMembers;


    private String name;
    private String description;
    private String uniqueCode;
    private String remoteChannelId;
    private int commType;
    private boolean autoApproval;
    /**
     * Raw comma-separated id strings from the Channel; parseSubscribers reads adminIds to flag
     * admin users.
     */
    private String subscriberIds;
    private String adminIds;
    private String divId;
    private boolean systemIsDeleted;
    private String systemCreatedBy;
    private String systemUpdatedBy;
    private Date systemCreatedAt;
    private Date systemUpdatedAt;

    private Bitmap bitmap;
    private String channelId;
    private String createdBy;
    private boolean watermarkEnabled;
    private boolean isGroupDeleted;
    private String watermarkText;


    //Other variables
    private String profilePicUrl = null;
    private String profilePicLocalPath = null;
    private String filter = null;
    /**
     * Holds the Channel's type: loadChannel sets it from c.type and toChannel writes it back. It
     * is -1 until a channel is loaded.
     */
    protected int position = -1;

    /**
     * loadChannel must run before loadRecentNotes, because loading notes reads subscriberUsers,
     * which only parseSubscribers creates. At first only a single note is loaded.
     */
    public GenericChannelObject(Context context, Channel channelObj) {
        this.context = context;
        loadChannel(channelObj);
        loadRecentNotes(1L);
    }

    /**
     * Looks the channel up by id, then loads the newest note twice. loadRecentNotes(1L) fills the
     * cache, and loadLatestNote adds its note only if containsNote finds it missing, so the usual
     * result is one note.
     */
    public GenericChannelObject(Context context, String channelId, String filter) {
        this.context = context;
        this.channelId = channelId;
        this.filter = filter;

        this.channelRepository = new ChannelRepository(this.context);
        this.channel = this.channelRepository.getChannelById(this.channelId);

        loadChannel(channel);
        loadRecentNotes(1L);
        loadLatestNote();

    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }


    /**
     * With an empty cache it asks for up to 10 notes with no time bound; otherwise it passes the
     * first cached note's creation time to queryNotesSince. Results are walked from last to first
     * and each is inserted at index 0, so their order is kept at the front: [C, B, A] is added as
     * A, then B, then C, giving [C, B, A, ...old]. Notes already cached, or that createNoteObject
     * cannot build, are skipped.
     */
    public void addRecentNotes() {
        UoloLogger.info("GenericChannelObject", "add recent notes");
        if (notes == null) {
            notes = new ArrayList<NoteObjectInterface>();
        }
        List<Note> queryNotes;
        if (notes.size() < 1) {
            queryNotes = noteRepository.queryNotesSince(this.getChannelId(), 10L, this.getFilter(), null);
        } else {
            UoloLogger.info("GenericChannelObject", "ts: " + DateUtils.formatDate(notes.get(0).getCreatedAt(), "yyyy-MM-dd HH:mm:ss"));
            queryNotes = noteRepository.queryNotesSince(this.getChannelId(), 10L, this.getFilter(), notes.get(0).getCreatedAt());
        }
        UoloLogger.info("GenericChannelObject", "new notes: " + String.valueOf(queryNotes.size()));

        //add to channel object backwards
        for (int i = queryNotes.size() - 1; i >= 0; i--) {
            Note note = queryNotes.get(i);
            NoteObjectInterface noteObject = AppNoteUtils.createNoteObject(context, note);
            if (noteObject != null && !containsNote(noteObject)) {
                noteObject.setUserObject(subscriberUsers.findUser(noteObject.getComposerId()));
                UoloLogger.info("GenericChannelObject", "add :" + noteObject.getTitle());
                this.notes.add(0, noteObject);
            }
        }


    }


    /**
     * A linear scan matching on note id, so its cost grows with the cache size.
     */
    public boolean containsNote(NoteObjectInterface note) {
        String noteId = note.getNoteId();
        boolean containsNote = false;
        for (NoteObjectInterface n : this.notes) {
            if (n.getNoteId().equals(noteId)) {
                containsNote = true;
                break;
            }
        }
        return containsNote;
    }

    /**
     * When 4 or fewer notes are cached, the cache is cleared and refilled with up to 10 notes from
     * getRecentNotes, so notes added by hand to a small cache are replaced by what the database
     * returns.
     */
    public ArrayList<NoteObjectInterface> getNotes() {
        if (notes.size() <= 4) {
            loadRecentNotes(10L);
        }
        return this.notes;
    }


    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Puts the note at index 0, the newest position, without checking for duplicates.
     */
    public void addNoteFirst(NoteObjectInterface note) {
        this.notes.add(0, note);
    }

    @Override
    public Channel toChannel() {
        if (channel == null) {
            channel = new Channel();
        }
        channel.isgroupdelted = this.isGroupDeleted();
        channel.id = this.getChannelId();
        channel.name = this.getName();
        channel.created_by = this.getCreatedBy();
        channel.subscribers = this.getSubscribersString();
        channel.admins = this.getAdminsString();
        channel.type = this.getPosition();
        channel.comm_type = this.getCommType();
        channel.auto_approval = this.isAutoApproval();
        channel.unique_code = this.getUniqueCode();
        channel.description = this.getDescription();
        channel.divid = this.getDivId();
        channel.systemIsDeleted = this.isSystemIsDeleted();
        channel.systemCreatedBy = this.getSystemCreatedBy();
        channel.systemUpdatedBy = this.getSystemUpdatedBy();
        channel.systemCreatedAt = this.getSystemCreatedAt();
        channel.systemUpdatedAt = this.getSystemUpdatedAt();
        channel.profile_pic_url = this.getProfilePicUrl();
        channel.profile_pic_local_path = this.getProfilePicLocalPath();
        channel.watermark_enabled = this.isWatermarkEnabled();
        channel.watermark_text = this.getWatermarkText();
        channel.show_members = this.isShowMembers();
        return channel;
    }

    /**
     * adminIds must be set before parseSubscribers runs, because parseSubscribers reads it to mark
     * admin users. A null Channel is only stored; every field and list stays unchanged.
     */
    public void loadChannel(Channel c) {
        this.channel = c;

        if (c != null) {
            this.setChannelId(c.id);
            this.setIsGroupDeleted(c.isgroupdelted);
            this.setPosition(c.type);
            this.setName(c.name);
            this.description = c.description;
            this.setUniqueCode(c.unique_code);
            this.setRemoteChannelId(c.channel_id);
            this.setCommType(c.comm_type);
            this.setAutoApproval(c.auto_approval);
            this.setSubscriberIds(c.subscribers);
            this.setAdminIds(c.admins);
            this.setCreatedBy(c.created_by);
            this.setDivId(c.divid);
            this.setSystemIsDeleted(c.systemIsDeleted);
            this.setSystemCreatedBy(c.systemCreatedBy);
            this.setSystemCreatedAt(c.systemCreatedAt);
            this.setSystemUpdatedBy(c.systemUpdatedBy);
            this.setSystemUpdatedAt(c.systemUpdatedAt);
            this.setProfilePicUrl(c.profile_pic_url);
            this.setProfilePicLocalPath(c.profile_pic_local_path);
            this.setWatermarkEnabled(c.watermark_enabled);
            this.setWatermarkText(c.watermark_text);
            this.parseAdmins(c.admins);
            this.parseSubscribers(c.subscribers);
            this.setShowMembers(c.show_members);
        }
    }

    /**
     * Always discards the current cache before querying, then adds notes in the order the
     * repository returns them. Notes that createNoteObject cannot build are logged and skipped,
     * and a null query result leaves the cache empty.
     */
    private void loadRecentNotes(long limit) {
        UoloLogger.info("GenericChannelObject", "retrieve recent messages");
        if (notes != null)
            notes.clear();
        else
            notes = new ArrayList<NoteObjectInterface>();
        if (noteRepository == null) {
            noteRepository = new NoteRepository(context);
        }
        List<Note> queryNotes = noteRepository.getRecentNotes(this.getChannelId(), limit, this.filter);
        if (queryNotes != null) {
            UoloLogger.info("GenericChannelObject", "query size = " + String.valueOf(queryNotes.size()));

            for (Note note : queryNotes) {
                NoteObjectInterface noteObject = AppNoteUtils.createNoteObject(context, note);
                if (noteObject == null) {
                    UoloLogger.warn("GenericChannelObject", "null note");
                    continue;
                }
                noteObject.setUserObject(subscriberUsers.findUser(noteObject.getComposerId()));
                notes.add(noteObject);
            }
        } else {
            UoloLogger.warn("GenericChannelObject", "query returned null");
        }
    }

    /**
     * Adds at most one note, appended at the end rather than the front, and only when it is not
     * already cached. An empty or null query result is logged and changes nothing.
     */
    public void loadLatestNote() {
        if (noteRepository == null) {
            noteRepository = new NoteRepository(context);
        }
        if (this.notes == null) {
            this.notes = new ArrayList<NoteObjectInterface>();
        }

        List<Note> queryNotes = noteRepository.getRecentNotes(this.getChannelId(), 1, this.filter);
        if (queryNotes != null && queryNotes.size() > 0) {
            Note note = queryNotes.get(0);
            NoteObjectInterface noteObject = AppNoteUtils.createNoteObject(context, note);
            if (noteObject != null && !containsNote(noteObject)) {
                noteObject.setUserObject(subscriberUsers.findUser(noteObject.getComposerId()));
                this.notes.add(noteObject);
            }
        } else {
            UoloLogger.warn("GenericChannelObject", "query returned null");
        }
    }

    public UserList getSubscriberUsers() {
        return subscriberUsers;
    }

    public ArrayList<String> getSubscribers() {
        return subscribers;
    }

    public void setSubscribers(ArrayList<String> subscribers) {
        this.subscribers = subscribers;
    }

    /**
     * TextUtils.split on an empty string gives an empty array, so an empty subscribers field
     * yields no users. Each subscriber whose id appears in the comma-separated adminIds is flagged
     * as admin: with subscribers "u1,u2,u3" and adminIds "u2", only u2's user gets setAdmin(true).
     */
    public void parseSubscribers(String subscribers) {
        String[] mSubscribers = TextUtils.split(subscribers, ",");
        this.subscribers = new ArrayList<String>(Arrays.asList(mSubscribers));
        this.subscriberUsers = new UserList(context, this.subscribers);

        for (int i = 0; i < subscriberUsers.size(); i++) {
            if (Arrays.asList(TextUtils.split(adminIds, ",")).contains(subscriberUsers.get(i).getId())) {
                subscriberUsers.get(i).setAdmin(true);
            }
        }
    }

    /**
     * Replaces both the name list and adminUsers; parseSubscribers does not use these and reads
     * adminIds instead.
     */
    public void parseAdmins(String admins) {
        String[] mAdmins = TextUtils.split(admins, ",");
        this.admins = new ArrayList<String>(Arrays.asList(mAdmins));
        this.adminUsers = new UserList(context, this.admins);
    }

    /**
     * Joins back into the comma-separated form that parseSubscribers splits, so parsing and then
     * calling this gives back the same string.
     */
    public String getSubscribersString() {
        return TextUtils.join(",", subscribers);
    }

    public String getAdminsString() {
        return TextUtils.join(",", admins);
    }

    public ArrayList<String> getAdmins() {
        return admins;
    }

    public void setAdmins(ArrayList<String> admins) {
        this.admins = admins;
    }

    /**
     * Refetches as many notes as are currently cached, so database changes show up without
     * changing the cache size. A null cache uses a limit of 1, and an empty one gives a limit of
     * 0.
     */
    public void reloadNotes() {
        long limit = 1;
        if (notes != null) {
            limit = notes.size();
        }
        loadRecentNotes(limit);
    }

    /**
     * Returns older notes for the caller to place, for example with insertNotes at the end; the
     * cache itself is not changed. With cached notes it pages back from the last entry's creation
     * time, 10 at a time, and with none it asks getRecentNotes for 10. Notes whose id is already
     * cached are skipped as duplicates.
     */
    public ArrayList<NoteObjectInterface> loadOlderNotes() {
        if (noteRepository == null) {
            noteRepository = new NoteRepository(context);
        }
        ArrayList<NoteObjectInterface> olderNotes = new ArrayList<NoteObjectInterface>();
        List<Note> queryNotes;
        if (!notes.isEmpty()) {
            queryNotes = noteRepository.loadMoreNotes(getChannelId(), notes.get(notes.size() - 1).getCreatedAt(), 10L, getFilter());
        } else {
            queryNotes = noteRepository.getRecentNotes(this.getChannelId(), 10L, this.filter);
        }
        // Logging only: with an empty cache, notes.get(-1) throws, and the exception is caught and
        // logged instead.
        try {
            UoloLogger.info("GenericChannelObject", "last note uid: " + notes.get(notes.size() - 1).getNoteId());
            UoloLogger.info("GenericChannelObject", "last note timestamp: " + notes.get(notes.size() - 1).getCreatedAt());
        } catch (Exception ex) {
            UoloLogger.info("GenericChannelObject", ex.toString());
        }
        if (queryNotes != null) {
            UoloLogger.info("GenericChannelObject", "query size = " + String.valueOf(queryNotes.size()));
            int added = 0;

            for (Note n : queryNotes) {
                boolean dup = false;
                for (int j = notes.size() - 1; j >= 0; j--) {
                    if (n.id.equals(notes.get(j).getNoteId())) {
                        UoloLogger.warn("GenericChannelObject", "duplicate note: " + n.id);
                        dup = true;
                        break;
                    }
                }
                if (dup) continue;
                NoteObjectInterface noteObject = AppNoteUtils.createNoteObject(context, n);
                if (noteObject == null) {
                    UoloLogger.warn("GenericChannelObject", "noteObject is null");
                    UoloLogger.warn("GenericChannelObject", "title: " + n.title);
                    continue;
                }
                noteObject.setUserObject(subscriberUsers.findUser(noteObject.getComposerId()));
                olderNotes.add(noteObject);
                added++;
            }

        }

        return olderNotes;
    }


    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getFilter() {
        return filter;
    }


    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    public String getProfilePicLocalPath() {
        return profilePicLocalPath;
    }

    public void setProfilePicLocalPath(String profilePicLocalPath) {
        this.profilePicLocalPath = profilePicLocalPath;
    }


    /**
     * Returns the note's index in the cache, or -1 if it was not applied. An existing entry is
     * matched by local_id against getNoteId, gets state 1 and keeps its position. An unknown note
     * is built and put at index 0. A note from another channel, or one that cannot be built,
     * returns -1.
     */
    public int upsertNote(Note note) {
        if (note.channel_id.equals(getChannelId())) {
            for (int i = 0; i < notes.size(); i++) {
                NoteObjectInterface n = notes.get(i);
                if (n.getNoteId().equals(note.local_id)) {
                    note.state = 1;
                    n.setNote(note);
                    return i;
                }
            }

            NoteObjectInterface noteObject = AppNoteUtils.createNoteObject(context, note);
            if (noteObject == null) return -1; //don't add this note
            noteObject.setUserObject(subscriberUsers.findUser(noteObject.getComposerId()));
            addNoteFirst(noteObject);

            return 0;
        } else {
            UoloLogger.warn("GenericChannelObject", "different channel. don't add");
            return -1; //not reloaded because of different channel.
        }
    }

    //Refreshes a saved note
    public int refreshNote(String noteId) {
        int reload = 0; //not yet reloaded.
        for (int i = 0; i < notes.size(); i++) {
            if (notes.get(i).getNoteId().equals(noteId)) {
                Note note = noteRepository.getNote(noteId);
                if (note != null) {
                    NoteObjectInterface noteObject = AppNoteUtils.createNoteObject(context, note);
                    if (noteObject != null) {
                        noteObject.setUserObject(subscriberUsers.findUser(noteObject.getComposerId()));
                        reload = 1; //reloaded
                        notes.set(i, noteObject);
                    } else {
                        reload = -1; //deleted
                    }
                } else {
                    reload = -1; //deleted
                }
                break;
            }
        }
        return reload;
    }


    /**
     * Builds fresh objects from the database rather than copying, keeping each original's
     * selection flag. Notes whose refetch throws, or that cannot be built, are silently dropped,
     * so the copy can be shorter than the cache.
     */
    public ArrayList<NoteObjectInterface> copyNotes() {
        ArrayList<NoteObjectInterface> cloneNotes = new ArrayList<NoteObjectInterface>();
        for (int i = 0; i < notes.size(); i++) {
            try {
                NoteObjectInterface noteObject = notes.get(i);
                Note note = noteRepository.getNote(noteObject.getNoteId());
                NoteObjectInterface cloneNote = AppNoteUtils.createNoteObject(context, note);
                if (cloneNote != null) {
                    cloneNote.setSelected(noteObject.isSelected());
                    cloneNotes.add(cloneNote);
                }
            } catch (Exception ex) {
            }
        }

        return cloneNotes;
    }

    /**
     * The cache is cleared before copying, so passing the cached list itself, as returned by
     * getCachedNotes, leaves it empty.
     */
    public void replaceNotes(ArrayList<NoteObjectInterface> newNotes) {
        notes.clear();
        notes.addAll(newNotes);
    }

    /**
     * Valid indexes run from 0 to size inclusive, and size appends at the end. An out-of-range
     * index returns false and changes nothing.
     */
    public boolean insertNote(NoteObjectInterface note, int index) {
        if (index >= 0 && index <= notes.size()) {
            notes.add(index, note);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the same index rule as insertNote, and also returns false when recentNotes is empty,
     * since addAll then reports no change.
     */
    public boolean insertNotes(ArrayList<NoteObjectInterface> recentNotes, int index) {
        if (index >= 0 && index <= notes.size()) {
            return notes.addAll(index, recentNotes);
        } else {
            return false;
        }
    }

    /**
     * Returns the live list without the reload that getNotes may trigger.
     */
    public ArrayList<NoteObjectInterface> getCachedNotes() {
        return this.notes;
    }

    /**
     * Clears the note cache and the user list and closes the repositories that exist;
     * channelRepository exists only when the id-based constructor was used.
     */
    public void release() {
        if (notes != null) {
            notes.clear();
        }

        if (noteRepository != null) {
            noteRepository.closeDatabase();
        }

        if (channelRepository != null) {
            channelRepository.closeDatabase();
        }

        if (subscriberUsers != null) {
            subscriberUsers.clearUsers();
        }

    }

    public void setShowMembers(boolean showMember) {
        this.showMembers = showMember;
    }

    public boolean isShowMembers() {
        return showMembers;
    }

    /**
     * Returns the same value as getName.
     */
    public String getDisplayName() {
        return this.name;
    }

    public String getDescription() {
        return this.description;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    public void setRemoteChannelId(String channelId) {
        this.remoteChannelId = channelId;
    }

    public int getCommType() {
        return commType;
    }

    public void setCommType(int commType) {
        this.commType = commType;
    }

    public boolean isAutoApproval() {
        return autoApproval;
    }

    public void setAutoApproval(boolean autoApproval) {
        this.autoApproval = autoApproval;
    }

    public void setSubscriberIds(String subscribers) {
        this.subscriberIds = subscribers;
    }

    public void setAdminIds(String admins) {
        this.adminIds = admins;
    }

    public String getDivId() {
        return divId;
    }

    public void setDivId(String divId) {
        this.divId = divId;
    }

    public boolean isSystemIsDeleted() {
        return systemIsDeleted;
    }

    public void setSystemIsDeleted(boolean systemIsDeleted) {
        this.systemIsDeleted = systemIsDeleted;
    }

    public String getSystemCreatedBy() {
        return systemCreatedBy;
    }

    public void setSystemCreatedBy(String systemCreatedBy) {
        this.systemCreatedBy = systemCreatedBy;
    }

    public String getSystemUpdatedBy() {
        return systemUpdatedBy;
    }

    public void setSystemUpdatedBy(String systemUpdatedBy) {
        this.systemUpdatedBy = systemUpdatedBy;
    }

    public Date getSystemCreatedAt() {
        return systemCreatedAt;
    }

    public void setSystemCreatedAt(Date systemCreatedAt) {
        this.systemCreatedAt = systemCreatedAt;
    }

    public Date getSystemUpdatedAt() {
        return systemUpdatedAt;
    }

    public void setSystemUpdatedAt(Date systemUpdatedAt) {
        this.systemUpdatedAt = systemUpdatedAt;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isWatermarkEnabled() {
        return watermarkEnabled;
    }

    public void setWatermarkEnabled(boolean watermarkEnabled) {
        this.watermarkEnabled = watermarkEnabled;
    }

    public String getWatermarkText() {
        return watermarkText;
    }

    public void setWatermarkText(String watermarkText) {
        this.watermarkText = watermarkText;
    }

    public void setIsGroupDeleted(boolean isGroupDeleted) {
        this.isGroupDeleted = isGroupDeleted;
    }

    public boolean isGroupDeleted() {
        return isGroupDeleted;


    }
}
