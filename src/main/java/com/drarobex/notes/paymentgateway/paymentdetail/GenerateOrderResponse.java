/*
 * A Gson response wrapper that deserializes the JSON "data" object into a
 * GenerateOrderResponseModel, on top of the fields PaymentBaseModel declares.
 */
package com.drarobex.notes.paymentgateway.paymentdetail;

import com.google.gson.annotations.SerializedName;
import com.drarobex.notes.paymentgateway.PaymentBaseModel;

class GenerateOrderResponse extends PaymentBaseModel {

    @SerializedName("data")
    private GenerateOrderResponseModel data;

    public GenerateOrderResponseModel getData() {
        return data;
    }
}
