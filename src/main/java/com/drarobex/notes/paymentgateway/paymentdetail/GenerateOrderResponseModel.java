/*
 * A Gson target for an order payload that maps the orderId, amount and paymentStatus keys to
 * fields. Callers read the order id and status through getters.
 */
package com.drarobex.notes.paymentgateway.paymentdetail;

import com.google.gson.annotations.SerializedName;

class GenerateOrderResponseModel {

    @SerializedName("orderId")
    private String orderId;

    @SerializedName("amount")
    private String amount;

    @SerializedName("paymentStatus")
    private PaymentStatus paymentStatus;


    public String getOrderId() {
        return orderId;
    }

    public PaymentStatus getPaymentStatus() {
        return paymentStatus;
    }

}
