/*
 * Gson body carrying an order id, a payment id and a signature under fixed JSON keys, each set and
 * read through plain accessors with no checks. A field left unset stays null, and Gson leaves it
 * out of the JSON by default.
 */
package com.drarobex.notes.commons.database.model;

import com.google.gson.annotations.SerializedName;

public class PaymentStatusRequestModel {

    @SerializedName("orderId") private String orderId;
    @SerializedName("paymentId") private String paymentId;
    @SerializedName("signature") private String signature;

    public String getOrderId() {
        return orderId;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getSignature() {
        return signature;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
