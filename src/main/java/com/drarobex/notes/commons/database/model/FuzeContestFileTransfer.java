/*
 * Persists one contest file transfer as an ORMLite row and lets it pass between Android components
 * as a Parcelable. Equality and hash code depend only on transferId, so two copies with different
 * ids or statuses count as the same transfer in sets and maps. The Parcel constructor reads fields
 * in exactly the order writeToParcel writes them, and CREATOR rebuilds instances through it.
 */
package com.drarobex.notes.commons.database.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Objects;

@DatabaseTable(tableName = "fuzecontestfiletransfer")
public class FuzeContestFileTransfer implements Parcelable {
    /**
     * Public no-arg constructor that ORMLite uses to build instances when reading rows.
     */
    public FuzeContestFileTransfer() {
    }

    /**
     * Generated by the database on insert; an Integer so it can stay null until then.
     */
    @DatabaseField(generatedId = true)
    public Integer id;
    /**
     * Identifier used by equals, hashCode and the repository's transferId lookups; separate from
     * the generated id.
     */
    @DatabaseField(canBeNull = false)
    public int transferId;
    @DatabaseField(canBeNull = false)
    public String createdTime;
    @DatabaseField(canBeNull = false)
    public String contestId;
    @DatabaseField(canBeNull = false)
    public String submissionTitle;
    @DatabaseField(canBeNull = false)
    public String expiryDate;
    @DatabaseField(canBeNull = false)
    public String status;
    @DatabaseField(canBeNull = false)
    public String userId;
    @DatabaseField(canBeNull = false)
    public String grade;

    @DatabaseField(canBeNull = false)
    public String filePath;

    @DatabaseField(canBeNull = false)
    public String fileType;

    @DatabaseField(canBeNull = false)
    public String divId;

    @DatabaseField(canBeNull = false)
    public String sizeVideo;

    @DatabaseField(canBeNull = false)
    public String timeLimitVid;

    @DatabaseField(canBeNull = false)
    public String sizeImage;

    @DatabaseField(canBeNull = false)
    public String key;


    /**
     * @param other Another {@link FuzeContestFileTransfer} object to compare with.
     * @return whether both transfers have the same transferId
     */
    @Override
    public boolean equals(@Nullable Object other) {
        // A null argument goes to Object.equals, which returns false; otherwise only the
        // transferId values are compared.
        return other == null ? super.equals(other) : other instanceof FuzeContestFileTransfer && this.transferId == ((FuzeContestFileTransfer) other).transferId;
    }

    @Override
    public int hashCode() {
        // Hashing the single transferId keeps equal transferIds on equal hashes, matching equals.
        return Objects.hash(transferId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue rather than writeInt, so a null id from before insert survives the round
        // trip.
        dest.writeValue(this.id);
        dest.writeInt(this.transferId);
        dest.writeString(this.createdTime);
        dest.writeString(this.contestId);
        dest.writeString(this.submissionTitle);
        dest.writeString(this.expiryDate);
        dest.writeString(this.status);
        dest.writeString(this.userId);
        dest.writeString(this.grade);
        dest.writeString(this.filePath);
        dest.writeString(this.fileType);
        dest.writeString(this.divId);
        dest.writeString(this.sizeVideo);
        dest.writeString(this.timeLimitVid);
        dest.writeString(this.sizeImage);
        dest.writeString(this.key);
    }

    /**
     * Reads must stay in the same order as writeToParcel; a new field has to go in at the same
     * position in both.
     */
    protected FuzeContestFileTransfer(Parcel in) {
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.transferId = in.readInt();
        this.createdTime = in.readString();
        this.contestId = in.readString();
        this.submissionTitle = in.readString();
        this.expiryDate = in.readString();
        this.status = in.readString();
        this.userId = in.readString();
        this.grade = in.readString();
        this.filePath = in.readString();
        this.fileType = in.readString();
        this.divId = in.readString();
        this.sizeVideo = in.readString();
        this.timeLimitVid = in.readString();
        this.sizeImage = in.readString();
        this.key = in.readString();
    }

    /**
     * Android looks up this static field named CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<FuzeContestFileTransfer> CREATOR = new Creator<FuzeContestFileTransfer>() {
        @Override
        public FuzeContestFileTransfer createFromParcel(Parcel source) {
            return new FuzeContestFileTransfer(source);
        }

        @Override
        public FuzeContestFileTransfer[] newArray(int size) {
            return new FuzeContestFileTransfer[size];
        }
    };
}
