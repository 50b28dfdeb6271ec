/*
 * Holds one person's id and picture url and flattens the pair into a Parcel and back, so a list of
 * them can be passed between Android components.
 */
package com.drarobex.notes.attendance.quartz;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A person's picture to download: people id and url. Parcelable so a list travels to
 * ImageDownloadService as an Intent extra.
 */
public class ProfilePicUrl implements Parcelable {
    private final String peopleId;
    private final String url;

    public ProfilePicUrl(String peopleId, String url) {
        this.peopleId = peopleId;
        this.url = url;
    }

    /**
     * Reads the two strings in the same order writeToParcel wrote them (peopleId, then url); if
     * either side changes that order, the fields arrive swapped.
     */
    protected ProfilePicUrl(Parcel in) {
        peopleId = in.readString();
        url = in.readString();
    }

    public String getPeopleId() {
        return peopleId;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(peopleId);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android calls this to rebuild each entry, and to size the array, when the list is
     * unparcelled on the receiving side.
     */
    public static final Creator<ProfilePicUrl> CREATOR = new Creator<ProfilePicUrl>() {
        public ProfilePicUrl createFromParcel(Parcel in) {
            return new ProfilePicUrl(in);
        }

        public ProfilePicUrl[] newArray(int size) {
            return new ProfilePicUrl[size];
        }
    };
}
