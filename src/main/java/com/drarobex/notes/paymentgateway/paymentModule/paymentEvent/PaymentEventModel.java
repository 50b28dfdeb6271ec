/*
 * Gson target for one payment event. The amount stays a string here and the adapters parse it to a
 * number when a row is bound, while collectionStudentId is what the pay-now flow hands to the
 * detail screen.
 */
package com.drarobex.notes.paymentgateway.paymentModule.paymentEvent;

import com.google.gson.annotations.SerializedName;

class PaymentEventModel {

    @SerializedName("dueDate")
    private String dueDate;

    @SerializedName("amount")
    private String amount;

    @SerializedName("purpose")
    private String purpose;

    @SerializedName("collectionStudentId")
    private String collectionStudentId;

    @SerializedName("isPaid")
    private boolean paid;

    public String getAmount() {
        return amount;
    }

    public String getCollectionStudentId() {
        return collectionStudentId;
    }

    public String getDueDate() {
        return dueDate;
    }

    public String getPurpose() {
        return purpose;
    }
}
