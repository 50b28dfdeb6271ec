/*
 * Gson model of one document-verification record: status, userId, url and server id. Only status
 * and userId have getters, which UserListDialogFragment uses to match statuses to users.
 */
package com.drarobex.notes.ui.userVerificationFlow.documentVerification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DocStatus {
    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("userId")
    private String userId;

    @Expose
    @SerializedName("url")
    private String url;

    @Expose
    @SerializedName("_id")
    private String documentId;

    public String getStatus() {
        return status;
    }

    public String getUserId() {
        return userId;
    }
}
