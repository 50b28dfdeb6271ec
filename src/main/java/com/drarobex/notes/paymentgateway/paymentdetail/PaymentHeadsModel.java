/*
 * One named line item whose amount is kept as a string. PaymentDetailAdapter parses it as a float
 * and overwrites it when a convenience charge is added.
 */
package com.drarobex.notes.paymentgateway.paymentdetail;

import com.google.gson.annotations.SerializedName;

class PaymentHeadsModel {
    @SerializedName("name")
    private String name;
    @SerializedName("amount")
    private String amount;

    public String getAmount() {
        return amount;
    }

    public String getName() {
        return name;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setName(String name) {
        this.name = name;
    }
}
