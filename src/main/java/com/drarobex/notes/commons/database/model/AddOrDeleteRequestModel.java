/*
 * Gson request body carrying an OTP id, a target login id and a list of user ids under fixed JSON
 * keys. The constructor sets all three and setters allow later changes. The list is stored as
 * passed, so changes the caller makes to it afterwards show up when the object is serialized.
 */
package com.drarobex.notes.commons.database.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AddOrDeleteRequestModel {

    @SerializedName("otpId")
    String otpId;
    @SerializedName("targetLoginId")
    String targetLoginId;
    @SerializedName("userIds")
    List<String> userIds;

    public AddOrDeleteRequestModel(String otpId, String targetLoginId, List<String> userIds) {
        this.otpId = otpId;
        this.targetLoginId = targetLoginId;
        this.userIds = userIds;
    }

    public String getOtpId() {
        return otpId;
    }

    public String getTargetLoginId() {
        return targetLoginId;
    }

    public List<String> getUserIds() {
        return userIds;
    }

    public void setOtpId(String otpId) {
        this.otpId = otpId;
    }

    public void setTargetLoginId(String targetLoginId) {
        this.targetLoginId = targetLoginId;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }
}
