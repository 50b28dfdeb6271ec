/*
 * Declares the note contract the screens work through. It covers reading a note's fields, taking
 * in or giving back a Note, and changing screen-side state such as selection, read status,
 * modified flag, thumbnail, schedule state, upvotes, retry count and share status.
 */
package com.drarobex.notes.commons.database.noteobject;

import android.graphics.Bitmap;

import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.user.UserObject;

import java.util.ArrayList;
import java.util.Date;

/**
 * A note as the screens see it; GenericNoteObject and its subclasses implement it.
 */
public interface NoteObjectInterface {
    /**
     * Only the schedule state has a setter here; the schedule time can be read but not changed
     * through this interface.
     */
    int getScheduleState();

    Date getScheduleTs();

    void setScheduleState(int scheduleState);

    /**
     * setNote takes a Note in and buildNote returns one, so the object and the stored row are kept
     * in step only through these two.
     */
    void setNote(Note note);

    Note buildNote();

    String getComposerName();

    String getMessage();

    String getTitle();

    Bitmap getThumbnail();

    void setThumbnail(Bitmap thumbnail);

    UserObject getUserObject();

    void setUserObject(UserObject userObject);

    int getReadStatus();

    void setReadStatus(int readStatus);

    Date getCreatedAt();

    int getNoteType();

    ArrayList<String> getTagList();

    void setModified(boolean modifiedFlag);

    boolean isModified();

    int getState();

    /**
     * getState can be changed here, while getNoteStatus, a separate int, is read-only.
     */
    void setState(int state);

    String getNoteId();

    String getLocalId();

    String getComposerId();

    String getChannelId();

    String getRecipientId();

    void setNoteReadTs(Date noteReadTs);

    Date getNoteReadTs();

    int getNoteStatus();

    Date getSystemUpdatedAt();

    Date getCaptureTs();

    String getSystemCreatedBy();

    Date getSystemCreatedAt();

    /**
     * Total and read counts have no setters; they change only through setNote or the
     * implementation.
     */
    int getTotalCount();

    int getReadCount();

    int getUserUpvoteResponse();

    /**
     * The user's vote and the upvote count are set separately, so changing one does not update the
     * other.
     */
    void setUserUpvoteResponse(int userUpvoteResponse);

    int getUpvoteCount();

    void setUpvoteCount(int upvoteCount);

    Date getRecipientReadTs();

    void setSelected(boolean value);

    boolean isSelected();

    /**
     * Set as an int but read back as a count and as a boolean; how those follow from the flag is
     * up to the implementation.
     */
    void setUserQuestionedFlag(int userQuestionedFlag);

    int getUserQuestionedCount();

    boolean isUserQuestioned();

    int getRetryCount();

    void setRetryCount(int retryCount);

    int getFbShareStatus();

    void setFbShareStatus(int fbShareStatus);
}
