/*
 * Holds one student's id, name, attendance status, local image path and remark, and lets lists of
 * them pass between screens as a Parcelable. writeToParcel and readFromParcel use the same field
 * order, and both the Parcel constructor and CREATOR depend on that order. The remark always
 * starts empty when built from the four-argument constructor.
 */
package com.drarobex.notes.attendance.quartz.attendance.studentlist;

import android.os.Parcel;
import android.os.Parcelable;

public class StudentData implements Parcelable {
    String peopleId;
    String name;
    String status;
    String imagePath,remark;

    public StudentData(String peopleId, String name, String status, String imagePath) {
        this.peopleId = peopleId;
        this.name = name;
        this.remark="";
        this.status = status;
        this.imagePath = imagePath;
    }

    public String getStatus() {
        return status;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getName() {
        return name;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding a field means
     * changing both methods together, or every later field is read shifted by one.
     */
    public void readFromParcel(Parcel in) {
        peopleId = in.readString();
        name = in.readString();
        remark = in.readString();
        status = in.readString();
        imagePath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(peopleId);
        dest.writeString(name);
        dest.writeString(remark);
        dest.writeString(status);
        dest.writeString(imagePath);
    }

    public StudentData(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<StudentData> CREATOR = new Creator<StudentData>() {
        public StudentData createFromParcel(Parcel in) {
            return new StudentData(in);
        }

        public StudentData[] newArray(int size) {
            return new StudentData[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }
}
