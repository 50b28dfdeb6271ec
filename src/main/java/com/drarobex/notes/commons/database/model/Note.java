/*
 * Stores one note of a channel in the ORMLite "notes" table and lets it travel between Android
 * components as a Parcelable. The int constants give values for the state, schedulestate,
 * note_type, user_upvote_response and is_user_questioned fields. The Parcel constructor must read
 * back exactly the sequence that writeToParcel writes, so a new field has to go in at the same
 * position in both. Dates go into the Parcel as epoch milliseconds, with -1 standing for null.
 * isSelected is neither stored nor parcelled.
 */
package com.drarobex.notes.commons.database.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "notes")
public class Note implements Parcelable {

    public static final int UPVOTE_NO_RESPONSE = 0;
    public static final int UPVOTE_POSITIVE = 1;
    // processing status of this note
    public static final int STATE_DRAFT = 0;
    public static final int STATE_DELIVERED = 1;
    public static final int STATE_RECEIVED = 2;
    public static final int STATE_UPDATE_PENDING = 3;
    public static final int STATE_UPDATE_POSTED = 4;
    /**
     * The schedule constants reuse the values -1 to 2, so STATE_SCHEDULE_REQUESTED equals
     * STATE_DELIVERED. A value only means one or the other through the field that holds it, and
     * schedulestate starts at 0, which is STATE_NOT_SCHEDULED.
     */
    public static final int STATE_SCHEDULE_REQUESTED = 1;
    public static final int STATE_SCHEDULE_SUCCESS = 2;
    public static final int STATE_NOT_SCHEDULED = 0;
    public static final int STATE_SCHEDULE_FAIL = -1;

    public static final int QUESIIONED = 1; // by User
    public static final int NOT_QUESIIONED = 0; // by User


    /**
     * Values for note_type; a new Note starts as GROUP_NOTE.
     */
    public static final int GROUP_NOTE = 1;
    public static final int INDIE_NOTE = 2;

    /**
     * Primary key that the caller supplies; ORMLite does not generate it.
     */
    @DatabaseField(id = true)
    public String id;
    @DatabaseField
    public String local_id;
    @DatabaseField
    public String note_msg_id;
    /**
     * channel_id, composer_id and message are NOT NULL columns, so a note with any of them null
     * cannot be inserted.
     */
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
     * Initial values such as this one only take effect for new Note(). Rows read by ORMLite and
     * notes rebuilt from a Parcel overwrite them.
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
    /**
     * Booleans go into the Parcel as one byte, 1 for true and 0 for false, and any non-zero byte
     * reads back as true.
     */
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

    @DatabaseField
    public int schedulestate=0;

    @DatabaseField
    public int mtype;

    @DatabaseField
    public String errormessage;

    /**
     * This field has no dataType, so unlike the other dates here it uses ORMLite's default Date
     * column type. The Parcel still carries it as milliseconds, with -1 for null.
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

    /**
     * Set when the user was told this note could not be delivered.
     */
    @DatabaseField
    public boolean isNotify;
    /**
     * Where an uploaded attachment is served, and the local path it was uploaded from.
     */
    @DatabaseField
    public String fileUrl;
    @DatabaseField
    public String multiMediaPath;
    /**
     * Selection in the media gallery; not stored.
     */
    public boolean isSelected;

    /**
     * ORMLite needs this no-arg constructor to build notes from rows.
     */
    public Note() {
    }

    /**
     * Notes travel in intents to the upload and download services: every stored field is written.
     */
    protected Note(Parcel in) {
        // Reads in writeToParcel's order. If one read is out of step, every later value lands in
        // the wrong field or is read as the wrong type.
        id = in.readString();
        local_id = in.readString();
        note_msg_id = in.readString();
        channel_id = in.readString();
        composer_id = in.readString();
        recipient_id = in.readString();
        total_count = in.readInt();
        read_count = in.readInt();
        read_users = in.readString();
        read_users_lastsync_ts = in.readString();
        // -1 is the null sentinel, so a date of exactly -1 ms, one millisecond before the epoch,
        // would come back as null.
        long note_read_tsTime = in.readLong();
        note_read_ts = note_read_tsTime == -1 ? null : new Date(note_read_tsTime);
        long recipient_read_tsTime = in.readLong();
        recipient_read_ts = recipient_read_tsTime == -1 ? null : new Date(recipient_read_tsTime);
        read_status = in.readInt();
        positive_count = in.readInt();
        negative_count = in.readInt();
        neutral_count = in.readInt();
        message = in.readString();
        mmpath = in.readString();
        file_name = in.readString();
        mmsize = in.readLong();
        response_text = in.readString();
        fbshortlink = in.readString();
        mmpath_local = in.readString();
        mmpathcdn = in.readString();
        bitmap_resolution = in.readString();
        extension_type = in.readString();
        mmtype = in.readInt();
        retry_count = in.readInt();
        note_type = in.readInt();
        note_status = in.readInt();
        fb_share_status = in.readInt();
        state = in.readInt();
        // A primitive long is sent as is, with no sentinel, so an unset 0 comes back as 0.
        note_received_ts = in.readLong();
        has_watermark = in.readByte() != 0;
        long capture_tsTime = in.readLong();
        capture_ts = capture_tsTime == -1 ? null : new Date(capture_tsTime);
        user_upvote_response = in.readInt();
        upvote_count = in.readInt();
        is_user_questioned = in.readInt();
        src = in.readInt();
        tags = in.readString();
        hmessage = in.readString();
        user_questioned_count = in.readInt();
        schedulestate = in.readInt();
        mtype = in.readInt();
        errormessage = in.readString();
        long scheduletsTime = in.readLong();
        schedulets = scheduletsTime == -1 ? null : new Date(scheduletsTime);
        title = in.readString();
        divid = in.readString();
        long note_delivery_tsTime = in.readLong();
        note_delivery_ts = note_delivery_tsTime == -1 ? null : new Date(note_delivery_tsTime);
        systemUpdatedBy = in.readString();
        systemCreatedBy = in.readString();
        long systemCreatedAtTime = in.readLong();
        systemCreatedAt = systemCreatedAtTime == -1 ? null : new Date(systemCreatedAtTime);
        long systemUpdatedAtTime = in.readLong();
        systemUpdatedAt = systemUpdatedAtTime == -1 ? null : new Date(systemUpdatedAtTime);
        systemIsDeleted = in.readByte() != 0;
        isNotify = in.readByte() != 0;
        fileUrl = in.readString();
        multiMediaPath = in.readString();
    }

    /**
     * Writes strings as they are (null allowed), then ints and longs, booleans as a 1/0 byte, and
     * Dates as getTime() or -1 when null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(local_id);
        dest.writeString(note_msg_id);
        dest.writeString(channel_id);
        dest.writeString(composer_id);
        dest.writeString(recipient_id);
        dest.writeInt(total_count);
        dest.writeInt(read_count);
        dest.writeString(read_users);
        dest.writeString(read_users_lastsync_ts);
        // For example, a read time of new Date(1000) is written as 1000 and read back as new
        // Date(1000), while a null date is written as -1.
        dest.writeLong(note_read_ts == null ? -1 : note_read_ts.getTime());
        dest.writeLong(recipient_read_ts == null ? -1 : recipient_read_ts.getTime());
        dest.writeInt(read_status);
        dest.writeInt(positive_count);
        dest.writeInt(negative_count);
        dest.writeInt(neutral_count);
        dest.writeString(message);
        dest.writeString(mmpath);
        dest.writeString(file_name);
        dest.writeLong(mmsize);
        dest.writeString(response_text);
        dest.writeString(fbshortlink);
        dest.writeString(mmpath_local);
        dest.writeString(mmpathcdn);
        dest.writeString(bitmap_resolution);
        dest.writeString(extension_type);
        dest.writeInt(mmtype);
        dest.writeInt(retry_count);
        dest.writeInt(note_type);
        dest.writeInt(note_status);
        dest.writeInt(fb_share_status);
        dest.writeInt(state);
        dest.writeLong(note_received_ts);
        dest.writeByte((byte) (has_watermark ? 1 : 0));
        dest.writeLong(capture_ts == null ? -1 : capture_ts.getTime());
        dest.writeInt(user_upvote_response);
        dest.writeInt(upvote_count);
        dest.writeInt(is_user_questioned);
        dest.writeInt(src);
        dest.writeString(tags);
        dest.writeString(hmessage);
        dest.writeInt(user_questioned_count);
        dest.writeInt(schedulestate);
        dest.writeInt(mtype);
        dest.writeString(errormessage);
        dest.writeLong(schedulets == null ? -1 : schedulets.getTime());
        dest.writeString(title);
        dest.writeString(divid);
        dest.writeLong(note_delivery_ts == null ? -1 : note_delivery_ts.getTime());
        dest.writeString(systemUpdatedBy);
        dest.writeString(systemCreatedBy);
        dest.writeLong(systemCreatedAt == null ? -1 : systemCreatedAt.getTime());
        dest.writeLong(systemUpdatedAt == null ? -1 : systemUpdatedAt.getTime());
        dest.writeByte((byte) (systemIsDeleted ? 1 : 0));
        dest.writeByte((byte) (isNotify ? 1 : 0));
        dest.writeString(fileUrl);
        dest.writeString(multiMediaPath);
    }

    /**
     * Returns 0 because the Parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild Notes from Parcels, for
     * example from intent extras. newArray supplies typed arrays.
     */
    public static final Creator<Note> CREATOR = new Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel in) {
            return new Note(in);
        }

        @Override
        public Note[] newArray(int size) {
            return new Note[size];
        }
    };
}
