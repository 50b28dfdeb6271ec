package com.drarobex.notes.commons.database.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "notes")
public class Note {

    /**
     * The schedule constants reuse the values of the state constants: 1 is both DELIVERED and
     * SCHEDULE_REQUESTED, and 2 is both RECEIVED and SCHEDULE_SUCCESS. A stored number therefore
     * only has meaning together with the field it came from.
     */
    public static final int UPVOTE_NO_RESPONSE = 0;
    public static final int UPVOTE_POSITIVE = 1;
    // processing status of this note
    public static final int STATE_DRAFT = 0;
    public static final int STATE_DELIVERED = 1;
    public static final int STATE_RECEIVED = 2;
    public static final int STATE_UPDATE_PENDING = 3;
    public static final int STATE_UPDATE_POSTED = 4;
    public static final int STATE_SCHEDULE_REQUESTED = 1;
    public static final int STATE_SCHEDULE_SUCCESS = 2;
    public static final int STATE_NOT_SCHEDULED = 0;
    public static final int STATE_SCHEDULE_FAIL = -1;

    /**
     * The names are spelled QUESIIONED; keep them exactly as written when referring to them.
     */
    public static final int QUESIIONED = 1; // by User
    public static final int NOT_QUESIIONED = 0; // by User


    public static final int GROUP_NOTE = 1;
    public static final int INDIE_NOTE = 2;

    /**
     * Primary key: two notes cannot share an id.
     */
    @DatabaseField(id = true)
    public String id;
    @DatabaseField
    public String local_id;
    @DatabaseField
    public String note_msg_id;
    @DatabaseField(canBeNull = false)
    public String channel_id;
    @DatabaseField(canBeNull = false)
    public String composer_id;
    @DatabaseField
    public String recipient_id;
    @DatabaseField
    public int total_count;
    @DatabaseField
    public int read_count;

    @DatabaseField
    public String read_users;

    @DatabaseField
    public String read_users_lastsync_ts;

    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date note_read_ts;

    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date recipient_read_ts;

    /**
     * New objects start with read_status 2; rows loaded from the table take the stored value.
     */
    @DatabaseField
    public int read_status = 2;

    @DatabaseField
    public int positive_count;
    @DatabaseField
    public int negative_count;
    @DatabaseField
    public int neutral_count;

    @DatabaseField(canBeNull = false)
    public String message;
    @DatabaseField
    public String mmpath;
    @DatabaseField
    public String file_name;

    @DatabaseField
    public long mmsize;

    @DatabaseField
    public String response_text;

    @DatabaseField
    public String fbshortlink;

    @DatabaseField
    public String mmpath_local;

    @DatabaseField
    public String mmpathcdn;

    @DatabaseField
    public String bitmap_resolution;
    @DatabaseField
    public String extension_type;

    @DatabaseField
    public int mmtype;

    @DatabaseField
    public int retry_count;

    /**
     * Defaults to GROUP_NOTE. INDIE_NOTE is the only other value defined here.
     */
    @DatabaseField
    public int note_type = GROUP_NOTE;

    @DatabaseField
    public int note_status;

    @DatabaseField
    public int fb_share_status;
    
    // 0 -> draft; 1 -> delivered; 2 -> received
    @DatabaseField
    public int state = STATE_RECEIVED;
    /**
     * When the device received the note (ms since the epoch); 0 until then.
     */
    @DatabaseField
    public long note_received_ts;
    @DatabaseField
    public boolean has_watermark=false;


    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date capture_ts;

    // 1 -> positive response to upvote question
    @DatabaseField
    public int user_upvote_response = UPVOTE_NO_RESPONSE;

    @DatabaseField
    public int upvote_count = 0;


    @DatabaseField
    public int is_user_questioned = NOT_QUESIIONED;

    @DatabaseField
    public int src;

    @DatabaseField
    public String tags;

    @DatabaseField
    public String hmessage;

    @DatabaseField
    public int user_questioned_count;

    /**
     * Starts at 0, the same value as STATE_NOT_SCHEDULED.
     */
    @DatabaseField
    public int schedulestate=0;

    @DatabaseField
    public int mtype;

    @DatabaseField
    public String errormessage;

    /**
     * Unlike the other Date fields, this one has no DATE_LONG. ORMLite's default Date type stores
     * it as a formatted string, not epoch milliseconds, so it must not be compared directly with
     * them.
     */
    @DatabaseField
    public Date schedulets;

    @DatabaseField
    public String title;

    @DatabaseField
    public String divid;

    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date note_delivery_ts;

    @DatabaseField
    public String systemUpdatedBy;
    @DatabaseField
    public String systemCreatedBy;
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date systemCreatedAt;
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date systemUpdatedAt;

    @DatabaseField
    public boolean systemIsDeleted;


}
