/*
 * Reply to getPaymentDetails; the whole object goes to the view, and its data holds a
 * PaymentModel.
 */
package com.drarobex.notes.paymentgateway.paymentdetail;

import com.google.gson.annotations.SerializedName;
import com.drarobex.notes.paymentgateway.PaymentBaseModel;

public class PaymentResponseModel extends PaymentBaseModel {
    @SerializedName("data")
    private PaymentModel data;

    public PaymentModel getData() {
        return data;
    }
}
