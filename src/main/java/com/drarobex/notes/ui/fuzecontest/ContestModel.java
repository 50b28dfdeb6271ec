/*
 * Carries a contest's settings between components as a Parcelable. Its eleven string fields are
 * written by writeToParcel and read back by the Parcel constructor in the same order. The fields
 * are public and also have getters, and a null field is written and read back as null.
 */
package com.drarobex.notes.ui.fuzecontest;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Fuze contest a student submits to: passed to UploadViewActivity in the "contest_extra" extra and to
 * VideoOrImageUploaderService in "fuzedata". Sizes are in MB, the video time limit in seconds, as strings.
 */
public class ContestModel implements Parcelable {
    public String contestId;
    public String title;
    public String submissionName;
    public String fileType;
    public String grade;
    public String divId;
    public String userId;
    public String sizeVideo;
    public String timeLimitVideo;
    public String maxImageSize;
    public String expiryDate;

    public ContestModel() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Swapping two lines, or
     * adding a field to only one of the two methods, shifts every later value into the wrong
     * field.
     */
    protected ContestModel(Parcel in) {
        contestId = in.readString();
        title = in.readString();
        submissionName = in.readString();
        fileType = in.readString();
        grade = in.readString();
        divId = in.readString();
        userId = in.readString();
        sizeVideo = in.readString();
        timeLimitVideo = in.readString();
        maxImageSize = in.readString();
        expiryDate = in.readString();
    }

    /**
     * flags is not used, and every field is written as a plain string.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contestId);
        dest.writeString(title);
        dest.writeString(submissionName);
        dest.writeString(fileType);
        dest.writeString(grade);
        dest.writeString(divId);
        dest.writeString(userId);
        dest.writeString(sizeVideo);
        dest.writeString(timeLimitVideo);
        dest.writeString(maxImageSize);
        dest.writeString(expiryDate);
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds ContestModel objects from a Parcel through this static field, which must be
     * named CREATOR; newArray only allocates an empty array.
     */
    public static final Creator<ContestModel> CREATOR = new Creator<ContestModel>() {
        @Override
        public ContestModel createFromParcel(Parcel in) {
            return new ContestModel(in);
        }

        @Override
        public ContestModel[] newArray(int size) {
            return new ContestModel[size];
        }
    };

    public String getContestId() {
        return contestId;
    }

    /** The contest's title, also the title of its submissions. */
    public String getContestName() {
        return title;
    }

    /** "image" or "video". */
    public String getFileType() {
        return fileType;
    }

    public String getGrade() {
        return grade;
    }

    public String getDivId() {
        return divId;
    }

    public String getUserId() {
        return userId;
    }

    public String getSizeVideo() {
        return sizeVideo;
    }

    public String getTimeLimitVideo() {
        return timeLimitVideo;
    }

    /**
     * Returns maxImageSize, the image size limit in MB held as a string.
     */
    public String getSizeImage() {
        return maxImageSize;
    }

    public String getExpiryDate() {
        return expiryDate;
    }
}
