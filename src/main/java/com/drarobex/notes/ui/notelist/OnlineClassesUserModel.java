/*
 * Carries a class's id, name, teacher name and status and passes it between Android components as
 * a Parcelable. The Parcel constructor, reached through CREATOR, reads the four strings in the
 * order writeToParcel writes them.
 */
package com.drarobex.notes.ui.notelist;

import android.os.Parcel;
import android.os.Parcelable;

public class OnlineClassesUserModel  implements Parcelable {
    private  String classId;
    private  String className;
    private  String teacherName;
    private  String status;

    /**
     * Reads fields in the same order writeToParcel writes them; a new field must be added at the
     * same spot in both, or every later field shifts by one.
     */
    protected OnlineClassesUserModel(Parcel in) {
        classId = in.readString();
        className = in.readString();
        teacherName = in.readString();
        status = in.readString();
    }

    public String getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public String getStatus() {
        return status;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public static final Creator<OnlineClassesUserModel> CREATOR = new Creator<OnlineClassesUserModel>() {
        @Override
        public OnlineClassesUserModel createFromParcel(Parcel in) {
            return new OnlineClassesUserModel(in);
        }

        @Override
        public OnlineClassesUserModel[] newArray(int size) {
            return new OnlineClassesUserModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(classId);
        dest.writeString(className);
        dest.writeString(teacherName);
        dest.writeString(status);
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public OnlineClassesUserModel(String classId, String className, String teacherName, String status) {
        this.classId = classId;
        this.className = className;
        this.teacherName = teacherName;
        this.status = status;
    }
}
