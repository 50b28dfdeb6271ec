/*
 * Holds the Gson-mapped payment details: the heads to list, a currency, a minimum amount kept as a
 * string, a key string and whether partial payment is allowed.
 */
package com.drarobex.notes.paymentgateway.paymentdetail;

import com.google.gson.annotations.SerializedName;

import java.util.List;

class PaymentDetailsModel {

    /**
     * The annotation must match the JSON key spelled payementHeads; changing it would stop Gson
     * filling this list.
     */
    @SerializedName("payementHeads")
    private List<PaymentHeadsModel> paymentHeads;
    @SerializedName("currency")
    private String currency;
    @SerializedName("minimumAmount")
    private String minimumAmount;
    @SerializedName("razorPayKey")
    private String razorPayKey;
    @SerializedName("isPartialPaymentAllowed")
    private boolean partialPaymentAllowed;

    public String getCurrency() {
        return currency;
    }

    public String getMinimumAmount() {
        return minimumAmount;
    }

    public List<PaymentHeadsModel> getPaymentHeads() {
        return paymentHeads;
    }

    public String getRazorPayKey() {
        return razorPayKey;
    }

    public boolean isPartialPaymentAllowed() {
        return partialPaymentAllowed;
    }
}
