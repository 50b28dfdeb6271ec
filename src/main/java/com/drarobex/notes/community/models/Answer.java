/*
 * Holds one community reply and lets it pass between Android components as a Parcelable. The
 * Parcel constructor reads fields in exactly the order writeToParcel writes them. Booleans travel
 * as single bytes, attachment ids as a string list, and the composer as a nested Parcelable.
 * Adding or reordering a field means changing both methods the same way; otherwise every later
 * field is read from the wrong position.
 */
package com.drarobex.notes.community.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A reply in a community discussion, as the server sends it (see CommunityUtils.parseAnswer).
 */
public class Answer implements Parcelable {

    private String id;
    private String text;
    private String captureTime;
    private boolean upvoted;
    private boolean downvoted;
    private boolean read;
    private boolean mine;
    private String rejectMessage;
    /**
     * A null list survives parcelling: writeStringList writes a negative length for it, and
     * createStringArrayList then returns null.
     */
    private List<String> attachmentIds;
    private int status;
    private int upvotes;
    private int downvotes;
    private Composer composer;

    public Answer() {
    }

    protected Answer(Parcel in) {
        id = in.readString();
        text = in.readString();
        captureTime = in.readString();
        // Any non-zero byte reads back as true; writeToParcel only ever writes 1 or 0.
        upvoted = in.readByte() != 0;
        downvoted = in.readByte() != 0;
        read = in.readByte() != 0;
        mine = in.readByte() != 0;
        rejectMessage = in.readString();
        attachmentIds = in.createStringArrayList();
        status = in.readInt();
        upvotes = in.readInt();
        downvotes = in.readInt();
        // Composer's class loader is passed so the nested object can be found when unparcelling; a
        // null composer reads back as null.
        composer = in.readParcelable(Composer.class.getClassLoader());
    }

    /**
     * Android looks this field up by name to rebuild answers, both on their own and inside
     * Question's reply list through createTypedArrayList.
     */
    public static final Creator<Answer> CREATOR = new Creator<Answer>() {
        @Override
        public Answer createFromParcel(Parcel in) {
            return new Answer(in);
        }

        @Override
        public Answer[] newArray(int size) {
            return new Answer[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because nothing written here is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(text);
        dest.writeString(captureTime);
        dest.writeByte((byte) (upvoted ? 1 : 0));
        dest.writeByte((byte) (downvoted ? 1 : 0));
        dest.writeByte((byte) (read ? 1 : 0));
        dest.writeByte((byte) (mine ? 1 : 0));
        dest.writeString(rejectMessage);
        dest.writeStringList(attachmentIds);
        dest.writeInt(status);
        dest.writeInt(upvotes);
        dest.writeInt(downvotes);
        // The same flags are passed down, so the composer is written under the same conditions as
        // this answer.
        dest.writeParcelable(composer, flags);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCaptureTime() {
        return captureTime;
    }

    public void setCaptureTime(String captureTime) {
        this.captureTime = captureTime;
    }

    public boolean isUpvoted() {
        return upvoted;
    }

    public void setUpvoted(boolean upvoted) {
        this.upvoted = upvoted;
    }

    public boolean isDownvoted() {
        return downvoted;
    }

    public void setDownvoted(boolean downvoted) {
        this.downvoted = downvoted;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isMine() {
        return mine;
    }

    public void setMine(boolean mine) {
        this.mine = mine;
    }

    public String getRejectMessage() {
        return rejectMessage;
    }

    public void setRejectMessage(String rejectMessage) {
        this.rejectMessage = rejectMessage;
    }

    public List<String> getAttachmentIds() {
        return attachmentIds;
    }

    /**
     * The list is stored as given, not copied, so later changes the caller makes to it show up
     * here.
     */
    public void setAttachmentIds(List<String> attachmentIds) {
        this.attachmentIds = attachmentIds;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUpvotes() {
        return upvotes;
    }

    public void setUpvotes(int upvotes) {
        this.upvotes = upvotes;
    }

    public int getDownvotes() {
        return downvotes;
    }

    public void setDownvotes(int downvotes) {
        this.downvotes = downvotes;
    }

    public Composer getComposer() {
        return composer;
    }

    public void setComposer(Composer composer) {
        this.composer = composer;
    }

    /**
     * Every parsed answer carries a status ("status" is a required key).
     */
    public boolean hasStatus() {
        return true;
    }
}
