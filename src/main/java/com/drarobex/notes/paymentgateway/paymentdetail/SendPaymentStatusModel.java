/*
 * Holds the data part of a payment status reply: a creation time as a long, the order id and a
 * status string, read from snake_case JSON keys.
 */
package com.drarobex.notes.paymentgateway.paymentdetail;

import com.google.gson.annotations.SerializedName;

class SendPaymentStatusModel {
    @SerializedName("created_at")
    private long createdAt;
    @SerializedName("order_id")
    private String orderId;
    @SerializedName("status")
    private String status;

    public long getCreatedAt() {
        return createdAt;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getStatus() {
        return status;
    }
}
