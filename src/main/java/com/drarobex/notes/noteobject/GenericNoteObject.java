/*
 * Base in-memory model for a note row: setNote copies every Note column into a typed field,
 * callers use getters and setters, and buildNote writes the fields back into a Note. buildNote
 * first calls the syncFields hook, so a subclass can fold its own state (for example parsed
 * checklist items) into message before the copy. The held Note is reused, so buildNote changes the
 * very instance that was passed to the constructor. Thumbnail, selection, the modified flag and
 * the secondary and tertiary texts live only here and are not written to the Note. The composer's
 * name is looked up lazily through UserRepository and then cached.
 */
package com.drarobex.notes.noteobject;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.database.noteobject.NoteObjectInterface;
import com.drarobex.notes.commons.database.user.UserObject;
import com.drarobex.notes.commons.utils.UoloLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class GenericNoteObject implements NoteObjectInterface {
    /**
     * These defaults stay in effect for objects made with the composerId/message constructor,
     * which skips setNote: read status 2 and note type -1.
     */
    private int readStatus = 2;
    private int noteType = -1;
    /**
     * pending through modified, plus secondaryText and tertiaryText, are held only in memory;
     * buildNote copies none of them into the Note.
     */
    private boolean pending = false;
    private boolean locked = false;
    private boolean visibleFlag = true;
    private boolean selected = false;
    private Bitmap thumbnail = null;
    private boolean modified = false;
    protected Note note;
    protected String responseText = "";
    private int userQuestionedFlag;
    private int userQuestionedCount = 0;
    protected int totalCount;
    protected int readCount;
    protected int positiveCount;
    protected int negativeCount;
    protected int neutralCount;
    private String recipientId;
    private int messageType;
    private  int noteStatus;
    private Date noteDeliveryTs;
    private Date noteReadTs;
    private Date captureTs;
    private int source;
    private String divId;
    private boolean systemIsDeleted;
    private String systemCreatedBy;
    private String systemUpdatedBy;
    private Date systemCreatedAt;
    private Date systemUpdatedAt;
    protected int userUpvoteResponse;
    protected int upvoteCount;
    private int state;
    protected Date recipientReadTs;
    /**
     * Cache for the composer's user, filled by getComposerName or setUserObject; once it is set,
     * getComposerName no longer consults composerId.
     */
    private UserObject userObject;
    /**
     * Download and display state read and written by subclasses such as AudioNoteObject; buildNote
     * does not write it into the Note.
     */
    protected boolean ready = false;
    protected boolean downloading = false;
    protected boolean enabled = true;
    protected int progress = 0;
    private int retryCount;


    private String noteId;
    private String localId;
    private String title;
	private String message;
	private String composerId;
    private String tags;
    private String channelId;

    /**
     * Created on first need in getComposerName and reused after that.
     */
    private UserRepository userRepository;

    private Date createdAt;

    // Schedule Time
    private int scheduleState;
    private Date scheduleTs;

    private final Context context;

    private String secondaryText;
    private String tertiaryText;
    private int fbShareStatus;
    /**
     * Raw "width,height" text; height and width hold the last values parsed from it by the bitmap
     * getters.
     */
    String bitmapResolution;
    int height;
    int width;

    @Override
    public int getScheduleState() {
        return scheduleState;
    }

    @Override
    public Date getScheduleTs() {
        return scheduleTs;
    }


    @Override
    public void setScheduleState(int scheduleState) {
      this.scheduleState = scheduleState;
    }

    public void setScheduleTs(Date scheduleTs){ this.scheduleTs = scheduleTs; }

    /**
     * Keeps the Note for buildNote to reuse; a null note throws NullPointerException at the first
     * field access. The constructor calls this method, so a subclass override runs before that
     * subclass's own field initializers have executed.
     */
    @Override
    public void setNote(Note note) {
        this.note = note;

        setNoteId(this.note.id);
        setLocalId(this.note.local_id);
        setComposerId(this.note.composer_id);
        setTitle(this.note.title);
        setMessage(this.note.message);
        setTags(this.note.tags);
        setReadStatus(this.note.read_status);
        setChannelId(note.channel_id);
        setRecipientId(note.recipient_id);
        setMessageType(note.mtype);
        setNoteStatus(note.note_status);
        // createdAt is loaded from systemCreatedAt; buildNote writes systemCreatedAt back but has
        // no write-back for createdAt.
        setCreatedAt(this.note.systemCreatedAt);
        setNoteDeliveryTs(this.note.note_delivery_ts);
        setNoteReadTs(this.note.note_read_ts);
        setNoteType(this.note.note_type);
        setCaptureTs(this.note.capture_ts);
        setSource(this.note.src);
        setState(this.note.state);
        setRetryCount(this.note.retry_count);
        setDivId(this.note.divid);
        setSystemIsDeleted(this.note.systemIsDeleted);
        setSystemCreatedBy(this.note.systemCreatedBy);
        setSystemUpdatedBy(this.note.systemUpdatedBy);
        setSystemCreatedAt(this.note.systemCreatedAt);
        setSystemUpdatedAt(this.note.systemUpdatedAt);
        setResponseText(this.note.response_text);
        setTotalCount(this.note.total_count);
        setReadCount(this.note.read_count);
        setPositiveCount(this.note.positive_count);
        setNegativeCount(this.note.negative_count);
        setNeutralCount(this.note.neutral_count);
        setUserUpvoteResponse(this.note.user_upvote_response);
        setUpvoteCount(this.note.upvote_count);
        setRecipientReadTs(this.note.recipient_read_ts);
        setUserQuestionedCount(this.note.user_questioned_count);
        // The int column is kept as it is; isUserQuestioned treats only 1 as true.
        setUserQuestionedFlag(this.note.is_user_questioned);
        setBitmapResolution(this.note.bitmap_resolution);
        loadFbShareStatus(this.note.fb_share_status);
        setScheduleState(this.note.schedulestate);
        setScheduleTs(this.note.schedulets);
    }

    public void loadFbShareStatus(int fbShareStatus) {this.fbShareStatus = fbShareStatus;}


    /**
     * Full constructor: every field is loaded from the given Note through the overridable setNote.
     */
    public GenericNoteObject(Context context, Note note) {
        this.context = context;
        setNote(note);
        
    }

    /**
     * Constructor for a note with no Note row yet: only the composer and message are set, note
     * stays null, and buildNote later creates a fresh Note.
     */
    public GenericNoteObject(Context context, String composerId, String message) {
        this.context = context;
        this.composerId = composerId;
        this.message = message;
    }

    // PUBLIC SETTERS/GETTERS

    @Override
    public String getComposerName() {
        // Resolves the composer once: it builds the repository if needed, looks up composerId,
        // wraps the result in a UserObject and caches it. With a null composerId it returns an
        // empty string and caches nothing, so a later call made after setComposerId can still
        // resolve. Once a user is cached, changing composerId does not change the returned name.
        if (userObject == null) {
            if (userRepository == null) {
                userRepository = new UserRepository(context);
            }
            if (composerId == null) {
                Log.e("GenericNoteObject", "composerId is null");
                return "";
            }
            User composerUser = userRepository.getUserById(composerId);
            userObject = new UserObject(composerUser, composerId);
        }

        return userObject.getFullName();
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTitle(String title) {this.title = title;}

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public Bitmap getThumbnail() {
        return thumbnail;
    }

    @Override
    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public UserObject getUserObject() {
        return userObject;
    }

    @Override
    public void setUserObject(UserObject userObject) {
        // A null user is logged and ignored, leaving the previous userObject and composerId in
        // place.
        if (userObject == null) {
            Log.e("GenericNoteObject", "null user");
            return;
        }

        this.userObject = userObject;

        if (this.userObject == null) {
            User u = new User();
            u.fname = "Fname";
            u.lname = "Lname";
            u.id = getComposerId();

            this.userObject = new UserObject(null, u.id);
        }

        // composerId follows the assigned user, so the next buildNote writes that user's id as
        // composer_id.
        this.composerId = this.userObject.getId();
    }

    @Override
    public int getReadStatus() {
        return readStatus;
    }

    @Override
    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }


    @Override
    public Date getCreatedAt() {
        return createdAt;
    }
    public void setCreatedAt(Date createdAt) {this.createdAt = createdAt;};

    @Override
    public int getNoteType() {
        return noteType;
    }

    public void setNoteType(int type) {
        // Logs every assignment, including the one setNote makes during construction.
        UoloLogger.info("GenericNoteObject", "setting ntype :: " +type);
        noteType = type;
    }

    @Override
    public Note buildNote() {
        // An object made with the composerId/message constructor has no Note yet; otherwise the
        // held instance is overwritten in place and returned.
        if (note == null) {
            note = new Note();
        }

        // Must run before the copies below so that a subclass can push its state into message and
        // other fields first; calling it afterwards would save stale values.
        syncFields();

        note.id = getNoteId();
        note.local_id = getLocalId();
        note.composer_id = getComposerId();
        note.title = getTitle();
        note.message = getMessage();
        // Reads the field directly, because tags has no plain getter, only getTagList.
        note.tags = tags;
        note.read_status = getReadStatus();
        note.channel_id = getChannelId();
        note.recipient_id = getRecipientId();
        note.mtype = getMessageType();
        note.note_status = getNoteStatus();
        note.note_delivery_ts = getNoteDeliveryTs();
        note.note_read_ts = getNoteReadTs();
        note.note_type = getNoteType();
        note.capture_ts = getCaptureTs();
        note.src = getSource();
        note.state = getState();
        note.retry_count = getRetryCount();
        note.divid = getDivId();
        note.systemIsDeleted = isSystemDeleted();
        note.systemCreatedAt = getSystemCreatedAt();
        note.systemUpdatedAt = getSystemUpdatedAt();
        note.systemCreatedBy = getSystemCreatedBy();
        note.systemUpdatedBy = getSystemUpdatedBy();
        note.response_text = getResponseText();
        note.total_count = getTotalCount();
        note.read_count = getReadCount();
        note.positive_count = getPositiveCount();
        note.neutral_count = getNeutralCount();
        note.negative_count = getNegativeCount();
        note.user_upvote_response = getUserUpvoteResponse();
        note.upvote_count = getUpvoteCount();
        note.recipient_read_ts = getRecipientReadTs();
        // Only a flag of exactly 1 is stored as 1; any other value, for example 2, is written as
        // 0.
        note.is_user_questioned = this.isUserQuestioned()? 1: 0;
        note.user_questioned_count = this.getUserQuestionedCount();
        note.bitmap_resolution=getBitmapResolution();
        note.fb_share_status=getFbShareStatus();
        note.schedulestate = getScheduleState();
        note.schedulets = getScheduleTs();

        return note;
    }




    /**
     * Hook called at the start of buildNote; subclasses whose state must be folded into the fields
     * before saving override it.
     */
    public void syncFields() {
        //do nothing
    }

    @Override
    public ArrayList<String> getTagList() {
        // Returns null, not an empty list, when tags is null or empty. Otherwise it returns a new
        // modifiable list of the comma-separated parts, so "a,b" gives [a, b]; parts are not
        // trimmed and empty parts are kept.
        ArrayList <String> tagList = null;

        if ((tags != null) && (!tags.isEmpty())) {
            String[] startingArray;
            String splitParam = ",";
            startingArray = TextUtils.split(tags, splitParam);
            tagList = new ArrayList<>(Arrays.asList(startingArray));
        }

        return tagList;
    }

    public void setTags(String tags) { this.tags = tags; }

    @Override
    public void setModified(boolean modifiedFlag) {this.modified = modifiedFlag;}

    @Override
    public boolean isModified() { return this.modified; }

    @Override
    public int getState() { return state; }

    @Override
    public void setState(int state) { this.state = state; }

    @Override
    public String getNoteId() { return noteId; }

    public void setNoteId(String noteId) { this.noteId = noteId; }

    @Override
    public String getLocalId() {return localId; }

    public void setLocalId(String localId) { this.localId = localId; }

    @Override
    public String getComposerId() {return composerId;}

    public void setComposerId(String composerId) { this.composerId = composerId; }

    @Override
    public String getChannelId() {return channelId;}

    public void setChannelId(String channelId) { this.channelId = channelId; }

    @Override
    public String getRecipientId() {return recipientId;}

    public void setRecipientId(String recipientId) { this.recipientId = recipientId; }

    public int getMessageType() {return messageType;}

    public void setMessageType(int messageType) { this.messageType = messageType; }

    public int getNoteStatus() { return noteStatus; }

    public void setNoteStatus(int noteStatus) { this.noteStatus = noteStatus; }

    public Date getNoteDeliveryTs() { return noteDeliveryTs; }

    public void setNoteDeliveryTs(Date noteDeliveryTs) { this.noteDeliveryTs = noteDeliveryTs; }

    public Date getNoteReadTs() { return noteReadTs; }

    @Override
    public void setNoteReadTs(Date noteReadTs) { this.noteReadTs = noteReadTs; }

    @Override
    public Date getCaptureTs() { return captureTs; }

    public void setCaptureTs(Date captureTs) { this.captureTs = captureTs; }

    public int getSource() { return source; }

    public void setSource(int source) { this.source = source; }

    public String getDivId() {return divId;};

    public void setDivId(String divId) { this.divId = divId; }

    public boolean isSystemDeleted() { return systemIsDeleted;};

    public void setSystemIsDeleted(boolean systemIsDeleted) { this.systemIsDeleted = systemIsDeleted; }

    public String getSystemUpdatedBy() {return systemUpdatedBy;};

    public void setSystemUpdatedBy(String systemUpdatedBy) { this.systemUpdatedBy = systemUpdatedBy; }

    @Override
    public String getSystemCreatedBy() {return systemCreatedBy;};

    public void setSystemCreatedBy(String systemCreatedBy) { this.systemCreatedBy =systemCreatedBy; }

    public Date getSystemUpdatedAt() {return systemUpdatedAt;};

    public void setSystemUpdatedAt(Date systemUpdatedAt) { this.systemUpdatedAt =systemUpdatedAt; }

    @Override
    public Date getSystemCreatedAt() {return systemCreatedAt;};

    public void setSystemCreatedAt(Date systemCreatedAt) { this.systemCreatedAt =systemCreatedAt; }

    public String getResponseText(){return responseText;};

    public void setResponseText(String responseText) { this.responseText =responseText; }

    @Override
    public int getTotalCount(){return totalCount;};

    public void setTotalCount(int totalCount) { this.totalCount =totalCount; }

    @Override
    public int getReadCount() {return readCount;};

    public void setReadCount(int readCount) { this.readCount =readCount; }

    public int getPositiveCount() {return positiveCount;};

    public void setPositiveCount(int positiveCount) { this.positiveCount =positiveCount; }

    public int getNegativeCount() {return negativeCount;};

    public void setNegativeCount(int negativeCount) { this.negativeCount =negativeCount; }

    public int getNeutralCount() {return neutralCount;};

    public void setNeutralCount(int neutralCount) { this.neutralCount =neutralCount; }

    @Override
    public int getUserUpvoteResponse() {return userUpvoteResponse;};

    @Override
    public void setUserUpvoteResponse(int userUpvoteResponse) { this.userUpvoteResponse =userUpvoteResponse; }

    @Override
    public int getUpvoteCount() {return upvoteCount;};

    @Override
    public void setUpvoteCount(int upvoteCount) { this.upvoteCount =upvoteCount; }

    public void setRecipientReadTs(Date recipientReadTs){ this.recipientReadTs = recipientReadTs; }

    @Override
    public Date getRecipientReadTs(){ return this.recipientReadTs; }

    @Override
    public void setSelected(boolean value) {
        UoloLogger.info("GenericNoteObject", "setSelected "+value);
        this.selected = value;
    }

    @Override
    public boolean isSelected() { return this.selected; }

    public void setUserQuestionedCount(int userQuestionedCount) {this.userQuestionedCount = userQuestionedCount;}

    @Override
    public void setUserQuestionedFlag(int userQuestionedFlag){ this.userQuestionedFlag = userQuestionedFlag; }

    @Override
    public int getUserQuestionedCount() {return this.userQuestionedCount; }

    /**
     * Any flag value other than 1 counts as not questioned.
     */
    @Override
    public boolean isUserQuestioned() { return (userQuestionedFlag == 1)?true:false; }

    public void setSecondaryText(String secondaryText) {this.secondaryText = secondaryText;}

    public String getSecondaryText() {return this.secondaryText;}

    public void setTertiaryText(String tertiaryText) {this.tertiaryText = tertiaryText;}

    public String getTertiaryText() {return this.tertiaryText;}

    @Override
    public int getRetryCount() {return retryCount;}
    @Override
    public int getFbShareStatus() {return fbShareStatus;}

    @Override
    public void setFbShareStatus(int fbShareStatus) {this.fbShareStatus = fbShareStatus;}

    @Override
    public void setRetryCount(int retryCount) {this.retryCount = retryCount;};

    public void setBitmapResolution(String resolution) {this.bitmapResolution = resolution;};

    public String getBitmapResolution() {return this.bitmapResolution;}

    // resolution is stored as "width,height"
    public int getBitmapHeight() {
        // Takes the second part of bitmapResolution: "640,480" gives 480, which is also stored in
        // height. Null or empty text gives 0; text without a comma, or with a non-numeric part,
        // throws.
        int result;
        if (TextUtils.isEmpty(bitmapResolution)) {
            result = 0;
        } else {
            height = Integer.parseInt(bitmapResolution.split(",")[1]);
            result = height;
        }
        return result;
    }

    public int getBitmapWidth() {
        // Same parsing as getBitmapHeight but on the first part: "640,480" gives 640, which is
        // also stored in width.
        int result = 0;
        if (!TextUtils.isEmpty(bitmapResolution)) {
            width = Integer.parseInt(bitmapResolution.split(",")[0]);
            result = width;
        }
        return result;
    }
}
