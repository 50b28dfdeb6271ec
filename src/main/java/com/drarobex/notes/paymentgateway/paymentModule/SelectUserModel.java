/*
 * Parcelable row for the student list: a display name, a user id and a nullable selection flag,
 * passed to the next activity in an Intent extra.
 */
package com.drarobex.notes.paymentgateway.paymentModule;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectUserModel implements Parcelable {
    private Boolean selected;

    private String id;

    private String name;

    public SelectUserModel(String name, String id, Boolean selected) {
        this.name = name;
        this.id = id;
        this.selected = selected;
    }

    public Boolean getSelected() {
        return selected;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.name);
        parcel.writeString(this.id);
        // Packs the three-state Boolean into one byte: 0 for null, 1 for true, 2 for false.
        parcel.writeByte((byte) (this.selected == null ? 0 : this.selected ? 1 : 2));
    }

    /**
     * Reads the fields in the order writeToParcel wrote them; any byte other than 0 or 1, such as
     * 2, becomes false.
     */
    protected SelectUserModel(Parcel in) {
        this.name = in.readString();
        this.id = in.readString();
        byte selectedVal = in.readByte();
        this.selected = selectedVal == 0 ? null : selectedVal == 1;
    }

    /**
     * Android uses this to rebuild instances when the list is read back from the Intent.
     */
    public static final Creator<SelectUserModel> CREATOR = new Creator<SelectUserModel>() {
        public SelectUserModel createFromParcel(Parcel source) {
            return new SelectUserModel(source);
        }

        public SelectUserModel[] newArray(int size) {
            return new SelectUserModel[size];
        }
    };
}
