/*
 * Gson-mapped status holding a numeric code and a message from the code and msg keys.
 */
package com.drarobex.notes.paymentgateway.paymentdetail;

import com.google.gson.annotations.SerializedName;

class PaymentStatus {
    @SerializedName("code")
    int code;
    @SerializedName("msg")
    String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
