/*
 * Gson envelope for the meeting response: an ok flag, an error string and the ZoomMeetingModel
 * payload in "data".
 */
package com.drarobex.notes.ui.uolozoom;

import com.google.gson.annotations.SerializedName;

public class ZoomMeetingResponseModel {
    @SerializedName("ok")
    private boolean ok;

    @SerializedName("err")
    private String error;

    @SerializedName("data")
    private ZoomMeetingModel data;

    public String getError() {
        return error;
    }

    public ZoomMeetingModel getData() {
        return data;
    }
}
