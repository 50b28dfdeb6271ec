/*
 * Carries one user's id, name, email, role and photo URL and lets the object cross Android
 * component boundaries as a Parcelable. writeToParcel writes the five strings in a fixed order,
 * and CREATOR rebuilds an instance through the Parcel constructor, which reads them back in that
 * same order.
 */
package com.drarobex.notes.ui.notelist;

import android.os.Parcel;
import android.os.Parcelable;

public class AssignmentUserModel implements Parcelable {
    private  String userId;
    private  String userName;
    private  String email;
    private  String role;
    private  String photoUrl;
    public AssignmentUserModel(String userId, String userName,String email, String role, String photoUrl) {
        this.userId = userId;
        this.userName = userName;
        this.email=email;
        this.role=role;
        this.photoUrl = photoUrl;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getRole() {
        return role;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Returns 0 because the object holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must stay identical to the read order in the Parcel constructor; swapping
     * two lines would put, say, the email into userName on the receiving side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeString(this.userName);
        dest.writeString(this.email);
        dest.writeString(this.role);
        dest.writeString(this.photoUrl);
    }

    protected AssignmentUserModel(Parcel in) {
        this.userId = in.readString();
        this.userName = in.readString();
        this.email = in.readString();
        this.role = in.readString();
        this.photoUrl = in.readString();
    }

    public static final Creator<AssignmentUserModel> CREATOR = new Creator<AssignmentUserModel>() {
        @Override
        public AssignmentUserModel createFromParcel(Parcel source) {
            return new AssignmentUserModel(source);
        }

        @Override
        public AssignmentUserModel[] newArray(int size) {
            return new AssignmentUserModel[size];
        }
    };
}
