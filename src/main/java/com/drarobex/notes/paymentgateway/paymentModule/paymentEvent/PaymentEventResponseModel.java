/*
 * Full payment-events response: it gets isOk and getError from its base class and adds the "data"
 * object carrying both lists.
 */
package com.drarobex.notes.paymentgateway.paymentModule.paymentEvent;

import com.google.gson.annotations.SerializedName;
import com.drarobex.notes.paymentgateway.PaymentBaseModel;

public class PaymentEventResponseModel extends PaymentBaseModel {

    @SerializedName("data")
    private PaymentEventDataModel data;

    public PaymentEventDataModel getData() {
        return data;
    }
}
