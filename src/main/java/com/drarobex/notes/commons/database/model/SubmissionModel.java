/*
 * Gson body for a submission with seven string fields: activity type, class, division, grade,
 * media id, media type and user. Each @SerializedName pins the JSON key to the field's name, so
 * renaming a Java field leaves the wire format unchanged. There is only the default constructor
 * and no validation; fields left unset stay null and Gson omits them by default.
 */
package com.drarobex.notes.commons.database.model;

import com.google.gson.annotations.SerializedName;

public class SubmissionModel {
    @SerializedName("activityType")
    String activityType;
    @SerializedName("classId")
    String classId;
    @SerializedName("divId")
    String divId;
    @SerializedName("grade")
    String grade;
    @SerializedName("mediaId")
    String mediaId;
    @SerializedName("mediaType")
    String mediaType;
    @SerializedName("userId")
    String userId;

    public String getActivityType() {
        return activityType;
    }

    public String getClassId() {
        return classId;
    }

    public String getDivId() {
        return divId;
    }

    public String getGrade() {
        return grade;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getUserId() {
        return userId;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setDivId(String divId) {
        this.divId = divId;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
