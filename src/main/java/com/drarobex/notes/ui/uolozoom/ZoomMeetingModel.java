/*
 * Holds the meeting details that Gson deserializes from the join response, mapping JSON keys such
 * as "zak" onto readable field names. ZoomActivity.showJoinMeeting reads these values to choose
 * between a browser fallback and the SDK, and to fill in the meeting credentials and failure
 * flags.
 */
package com.drarobex.notes.ui.uolozoom;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ZoomMeetingModel {
    @SerializedName("classStatus")
    private boolean classStatus;

    @SerializedName("classMsg")
    private String classMessage;

    @SerializedName("meetingId")
    private String meetingId;

    @SerializedName("password")
    private String password;

    @SerializedName("zak")
    private String zoomAccessToken;

    @SerializedName("zoomUserId")
    private String zoomUserId;

    /**
     * Lists API levels that must open the meeting in a browser. The empty default remains when the
     * key is absent, but an explicit JSON null leaves the field null, so callers check for both.
     */
    @SerializedName("unsupportedSdkVersion")
    private ArrayList<Integer> unsupportedSdkVersions = new ArrayList<>();

    @SerializedName("meetingUrl")
    private String meetingUrl;

    /**
     * The JSON key is spelled differently from the field; only the annotation decides the mapping.
     */
    @SerializedName("overRideZoomInApp")
    private boolean overrideZoomInApp;

    @SerializedName("forceZoomInApp")
    private boolean forceZoomInApp;

    public boolean isClassStatus() {
        return classStatus;
    }

    public String getClassMessage() {
        return classMessage;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public String getMeetingUrl() {
        return meetingUrl;
    }

    public String getPassword() {
        return password;
    }

    public ArrayList<Integer> getUnsupportedSdkVersions() {
        return unsupportedSdkVersions;
    }

    public String getZoomUserId() {
        return zoomUserId;
    }

    public String getZoomAccessToken() {
        return zoomAccessToken;
    }

    public boolean isForceZoomInApp() {
        return forceZoomInApp;
    }

    public boolean isOverrideZoomInApp() {
        return overrideZoomInApp;
    }
}
