/*
 * A Gson response wrapper that keeps the JSON "data" field as a raw string, alongside whatever
 * PaymentBaseModel declares.
 */
package com.drarobex.notes.paymentgateway.paymentdetail;

import com.google.gson.annotations.SerializedName;
import com.drarobex.notes.paymentgateway.PaymentBaseModel;

class FileDownloadResponseModel extends PaymentBaseModel {

    @SerializedName("data")
   private String data;

    public String getData() {
        return data;
    }


}
