/*
 * Maps one row of the ORMLite "channels" table onto public fields that callers read and fill
 * directly. The values behind the accessor pairs, and the selected flag, carry no @DatabaseField.
 * ORMLite therefore never reads them from the table or writes them to it, so they hold display
 * state for as long as the object lives.
 */
package com.drarobex.notes.commons.database.model;

import android.graphics.Bitmap;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "channels")
public class Channel {

    /**
     * Primary key that the caller supplies (id = true, not generated); ORMLite finds the row by it
     * on update and delete.
     */
    @DatabaseField(id = true)
    public String id;
    @DatabaseField
    public String channel_id;
    @DatabaseField
    public String admins;
    @DatabaseField
    public String profile_pic_url;
    @DatabaseField
    public String profile_pic_local_path;
    /**
     * canBeNull = false makes the column NOT NULL. A primitive int is never null, so an unset type
     * is stored as 0.
     */
    @DatabaseField(canBeNull = false)
    public int type;
    @DatabaseField
    public String divid;
    @DatabaseField
    public boolean auto_approval;
    /**
     * subscribers, name, unique_code and created_by are NOT NULL columns, so inserting a Channel
     * with any of them null fails.
     */
    @DatabaseField(canBeNull = false)
    public String subscribers;
    @DatabaseField(canBeNull = false)
    public String name;
    @DatabaseField
    public int comm_type;

    @DatabaseField(canBeNull = false)
    public String unique_code;

    @DatabaseField
    public String description;
    /**
     * DATE_LONG stores the Date as epoch milliseconds in a long column instead of ORMLite's
     * default date format.
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date systemCreatedAt;
    @DatabaseField
    public String systemCreatedBy;
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date systemUpdatedAt;
    @DatabaseField
    public String systemUpdatedBy;
    @DatabaseField
    public boolean systemIsDeleted;
    @DatabaseField(canBeNull = false)
    public String created_by;

    @DatabaseField
    public String watermark_text;

    /**
     * These initial values only apply to objects made with new; a row read by ORMLite overwrites
     * them with its stored values.
     */
    @DatabaseField
    public boolean watermark_enabled=false;

    @DatabaseField
    public boolean show_members=true;

    @DatabaseField
    public boolean isgroupdelted = false;
    @DatabaseField
    public boolean  nomsgtext=true;

    

    /**
     * Not stored, so every Channel loaded from the table starts unselected.
     */
    public boolean selected;

    /**
     * Held in memory only; a reloaded Channel has null here until a caller sets it.
     */
    private Bitmap profilePicture;

    public Bitmap getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(Bitmap profilePicture) {
        this.profilePicture = profilePicture;
    }

    /**
     * Filled in by callers for display; a freshly loaded Channel has 0 here and a null latestNote.
     */
    private int unreadNotesCount;

    public int getUnreadNotesCount() {
        return unreadNotesCount;
    }

    public void setUnreadNotesCount(int unreadNotesCount) {
        this.unreadNotesCount = unreadNotesCount;
    }

    private Note latestNote;

    public Note getLatestNote() {
        return latestNote;
    }

    public void setLatestNote(Note latestNote) {
        this.latestNote = latestNote;
    }

}
