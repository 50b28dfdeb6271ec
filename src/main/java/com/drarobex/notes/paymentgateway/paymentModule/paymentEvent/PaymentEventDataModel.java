/*
 * Gson target for the response's "data" object, holding the active and expired payment lists that
 * the presenter hands to the view.
 */
package com.drarobex.notes.paymentgateway.paymentModule.paymentEvent;

import com.google.gson.annotations.SerializedName;

import java.util.List;

class PaymentEventDataModel {

    @SerializedName("activePaymentList")
    private List<PaymentEventModel> activePayments;

    @SerializedName("expiredPaymentList")
    private List<PaymentEventModel> expiredPayments;

    /**
     * Null when the JSON lacks the key; the fragment treats null like an empty list.
     */
    public List<PaymentEventModel> getActivePaymentList() {
        return activePayments;
    }

    public List<PaymentEventModel> getExpiredPaymentList() {
        return expiredPayments;
    }
}
