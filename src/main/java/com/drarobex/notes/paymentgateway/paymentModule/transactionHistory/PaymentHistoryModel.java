/*
 * Gson maps one payment history JSON entry to these fields by their serialized names. Amounts and
 * the date stay strings, and the adapter formats them for display. status is an int code that the
 * adapter's switch handles for values 1 to 5; an absent status leaves 0, which matches no case.
 */
package com.drarobex.notes.paymentgateway.paymentModule.transactionHistory;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/*********
 * Model class for Json data of Payment History List
 * Data elements are parsed from Json response to Java fields
 */

public class PaymentHistoryModel {
    /**
     * Passed to the receipt listener when the row's link is tapped.
     */
    @SerializedName("collectionStudentId")
    @Expose
    private String collectionStudentId;

    @SerializedName("date")
    @Expose
    private String date;

    @SerializedName("orderId")
    @Expose
    private String orderId;

    @SerializedName("paidAmount")
    @Expose
    private String paidAmount;

    @SerializedName("purpose")
    @Expose
    private String purpose;

    @SerializedName("status")
    @Expose
    private int status;

    @SerializedName("totalAmount")
    @Expose
    private String totalAmount;

    public String getCollectionStudentId() {
        return collectionStudentId;
    }

    public String getDate() {
        return date;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPaidAmount() {
        return paidAmount;
    }

    public String getPurpose() {
        return purpose;
    }

    public int getStatus() {
        return status;
    }
}
