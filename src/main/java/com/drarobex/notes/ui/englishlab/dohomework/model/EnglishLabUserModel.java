/*
 * Carries one user's id, name, role code, profile image URL and division id, filled either by Gson
 * from the JSON keys named on each field or by the five-argument constructor. It is packed into a
 * Parcel so it can travel in an Intent extra, which is how ViewReportActivity receives it.
 * writeToParcel and the Parcel constructor handle the five strings in one fixed order, and CREATOR
 * is the hook Android uses to rebuild the object.
 */
package com.drarobex.notes.ui.englishlab.dohomework.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class EnglishLabUserModel implements Parcelable {
    @SerializedName("userId")
    private String userId;
    @SerializedName("userName")
    private String userName;
    @SerializedName("userRole")
    private String userRole;
    @SerializedName("userProfileUrl")
    private String userProfileUrl;

    @SerializedName("divId")
    private String divId;

    public EnglishLabUserModel(String userId, String userName, String userRole, String userProfileUrl, String divId) {
        this.userId = userId;
        this.userName = userName;
        this.userRole = userRole;
        this.userProfileUrl = userProfileUrl;
        this.divId = divId;
    }

    public String getDivId() {
        return divId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserProfileUrl() {
        return userProfileUrl;
    }

    public String getUserRole() {
        return userRole;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(userId);
        parcel.writeString(userName);
        parcel.writeString(userRole);
        parcel.writeString(userProfileUrl);
        parcel.writeString(divId);
    }

    public EnglishLabUserModel(Parcel parcel) {
        this.userId = parcel.readString();
        this.userName = parcel.readString();
        this.userRole = parcel.readString();
        this.userProfileUrl = parcel.readString();
        this.divId = parcel.readString();
    }

    public static final Parcelable.Creator<EnglishLabUserModel> CREATOR = new Parcelable.Creator<EnglishLabUserModel>() {
        @Override
        public EnglishLabUserModel createFromParcel(Parcel in) {
            return new EnglishLabUserModel(in);
        }

        @Override
        public EnglishLabUserModel[] newArray(int size) {
            return new EnglishLabUserModel[size];
        }
    };
}
