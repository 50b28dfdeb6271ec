/*
 * Reply to sendPaymentStatus; its data goes to razorPayView.showPaymentStatus when isOk holds.
 */
package com.drarobex.notes.paymentgateway.paymentdetail;

import com.google.gson.annotations.SerializedName;
import com.drarobex.notes.paymentgateway.PaymentBaseModel;

class SendPaymentStatusResponse extends PaymentBaseModel {
    @SerializedName("data")
    private SendPaymentStatusModel data;

    public SendPaymentStatusModel getData() {
        return data;
    }
}
