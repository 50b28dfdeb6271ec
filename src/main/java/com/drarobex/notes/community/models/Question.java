/*
 * Holds one community discussion together with its replies and the communities it belongs to, and
 * lets the whole tree travel between Android components as a Parcelable. The Parcel constructor
 * mirrors writeToParcel field by field. Booleans go as bytes, the composer as a nested Parcelable,
 * and the reply and community lists as typed lists rebuilt through Answer.CREATOR and
 * Community.CREATOR. Field order in the two methods must stay identical, or every field after a
 * mismatch is misread.
 */
package com.drarobex.notes.community.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.drarobex.notes.commons.database.model.community.Community;
import java.util.List;

/**
 * A community question (discussion) with its replies, composer and communities (see CommunityUtils.parseQuestion).
 */
public class Question implements Parcelable {

    private String id;
    private String text;
    private String captureTime;
    private String tags;
    private boolean upvoted;
    private boolean downvoted;
    private boolean read;
    private boolean mine;
    private boolean notify;
    private String rejectMessage;
    private List<String> attachmentIds;
    private int status;
    private int upvotes;
    private int downvotes;
    private Composer composer;
    /**
     * A separate count, not derived from any list, so it is only as current as whatever last set
     * it.
     */
    private int readCount;
    /**
     * Kept apart from replies, so it need not equal replies.size().
     */
    private int repliesCount;
    private List<Answer> replies;
    private List<Community> communities;

    public Question() {
    }

    protected Question(Parcel in) {
        id = in.readString();
        text = in.readString();
        captureTime = in.readString();
        tags = in.readString();
        upvoted = in.readByte() != 0;
        downvoted = in.readByte() != 0;
        read = in.readByte() != 0;
        mine = in.readByte() != 0;
        // notify is read after mine because writeToParcel writes it there; this is the one boolean
        // Answer lacks.
        notify = in.readByte() != 0;
        rejectMessage = in.readString();
        attachmentIds = in.createStringArrayList();
        status = in.readInt();
        upvotes = in.readInt();
        downvotes = in.readInt();
        composer = in.readParcelable(Composer.class.getClassLoader());
        readCount = in.readInt();
        repliesCount = in.readInt();
        // Each reply is rebuilt through Answer.CREATOR, together with its own composer; a null
        // list written by writeTypedList reads back as null.
        replies = in.createTypedArrayList(Answer.CREATOR);
        // Requires Community to supply its own CREATOR, read in the same position as
        // writeTypedList(communities) writes it.
        communities = in.createTypedArrayList(Community.CREATOR);
    }

    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel in) {
            return new Question(in);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(text);
        dest.writeString(captureTime);
        dest.writeString(tags);
        dest.writeByte((byte) (upvoted ? 1 : 0));
        dest.writeByte((byte) (downvoted ? 1 : 0));
        dest.writeByte((byte) (read ? 1 : 0));
        dest.writeByte((byte) (mine ? 1 : 0));
        dest.writeByte((byte) (notify ? 1 : 0));
        dest.writeString(rejectMessage);
        dest.writeStringList(attachmentIds);
        dest.writeInt(status);
        dest.writeInt(upvotes);
        dest.writeInt(downvotes);
        dest.writeParcelable(composer, flags);
        dest.writeInt(readCount);
        dest.writeInt(repliesCount);
        // writeTypedList writes each reply with its own writeToParcel, so a parcelled question
        // carries all its answers and their composers, and grows with them.
        dest.writeTypedList(replies);
        dest.writeTypedList(communities);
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

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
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

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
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

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public int getRepliesCount() {
        return repliesCount;
    }

    public void setRepliesCount(int repliesCount) {
        this.repliesCount = repliesCount;
    }

    public List<Answer> getReplies() {
        return replies;
    }

    public void setReplies(List<Answer> replies) {
        // The list is stored as given, not copied, so later changes the caller makes to it show up
        // here.
        this.replies = replies;
    }

    public List<Community> getCommunities() {
        return communities;
    }

    public void setCommunities(List<Community> communities) {
        // Stored as given, not copied; getCommunity reads this same list.
        this.communities = communities;
    }

    /**
     * The discussion's community: the first of its communities, or null when it has none.
     */
    public Community getCommunity() {
        // A question listed under [A, B] reports A; communities after the first are reachable only
        // through getCommunities.
        return communities == null || communities.isEmpty() ? null : communities.get(0);
    }

    /**
     * Every parsed discussion carries a status ("status" is a required key).
     */
    public boolean hasStatus() {
        return true;
    }
}
