/*
 * Holds a student's name, class group, mobile number, division name and school logo as strings,
 * filled by Gson from JSON and writable to a Parcel so Android can pass it between components.
 */
package com.drarobex.notes.paymentgateway.paymentdetail;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

class StudentDetailsModel implements Parcelable {
    /**
     * CREATOR is the static field Android reads to rebuild instances from a Parcel; it delegates
     * to the Parcel constructor.
     */
    public static final Creator<StudentDetailsModel> CREATOR = new Creator<StudentDetailsModel>() {
        @Override
        public StudentDetailsModel createFromParcel(Parcel source) {
            return new StudentDetailsModel(source);
        }

        @Override
        public StudentDetailsModel[] newArray(int size) {
            return new StudentDetailsModel[size];
        }
    };

    @SerializedName("studentName")
    private String studentName;
    @SerializedName("classGroup")
    private String classGroup;
    @SerializedName("mobileNo")
    private String mobileNo;
    @SerializedName("divName")
    private String divName;
    @SerializedName("schoolLogo")
    private String schoolLogo;

    /**
     * Fields are read in exactly the order writeToParcel writes them; changing one order without
     * the other would shift values into the wrong fields.
     */
    protected StudentDetailsModel(Parcel in) {
        this.studentName = in.readString();
        this.classGroup = in.readString();
        this.mobileNo = in.readString();
        this.divName = in.readString();
        this.schoolLogo = in.readString();
    }

    public String getClassGroup() {
        return classGroup;
    }

    public String getDivName() {
        return divName;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getSchoolLogo() {
        return schoolLogo;
    }

    public String getStudentName() {
        return studentName;
    }

    /**
     * Zero means the parcel contents hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The five strings are written in a fixed order that the Parcel constructor mirrors, and null
     * strings are written so they read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.studentName);
        dest.writeString(this.classGroup);
        dest.writeString(this.mobileNo);
        dest.writeString(this.divName);
        dest.writeString(this.schoolLogo);
    }
}
