/*
 * Gson model holding one message id under the JSON key "id", read and written through a getter and
 * a setter.
 */
package com.drarobex.notes.commons.database.model;

import com.google.gson.annotations.SerializedName;

public class NotDeliveredMsgIdModel {
    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
