/*
 * Gson-mapped payment response: the JSON field "ok" fills the success flag, and "err" fills the
 * message returned by getError.
 */
package com.drarobex.notes.paymentgateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentBaseModel {

    @SerializedName("ok")
    @Expose
    private boolean ok;

    @SerializedName("err")
    @Expose
    private String error;

    public String getError() {
        return error;
    }

    public boolean isOk() {
        return ok;
    }
}
