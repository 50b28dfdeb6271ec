/*
 * Carries a community author's first name and two picture paths, and lets them travel inside a
 * parcelled Answer or Question. writeToParcel writes the three strings in the same order the
 * Parcel constructor reads them back, so the two must change together.
 */
package com.drarobex.notes.community.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Who wrote a community question or reply: first name and picture paths (plain and CDN).
 */
public class Composer implements Parcelable {

    private String firstName;
    private String profilePicPath;
    private String profilePicPathCdn;

    public Composer() {
    }

    /**
     * readString returns null wherever null was written, so any of the three fields may be null
     * after unparcelling.
     */
    protected Composer(Parcel in) {
        firstName = in.readString();
        profilePicPath = in.readString();
        profilePicPathCdn = in.readString();
    }

    /**
     * Used when Answer and Question call readParcelable with this class's loader to rebuild their
     * composer.
     */
    public static final Creator<Composer> CREATOR = new Creator<Composer>() {
        @Override
        public Composer createFromParcel(Parcel in) {
            return new Composer(in);
        }

        @Override
        public Composer[] newArray(int size) {
            return new Composer[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because only strings are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstName);
        dest.writeString(profilePicPath);
        dest.writeString(profilePicPathCdn);
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getProfilePicPath() {
        return profilePicPath;
    }

    public void setProfilePicPath(String profilePicPath) {
        this.profilePicPath = profilePicPath;
    }

    public String getProfilePicPathCdn() {
        return profilePicPathCdn;
    }

    public void setProfilePicPathCdn(String profilePicPathCdn) {
        this.profilePicPathCdn = profilePicPathCdn;
    }
}
