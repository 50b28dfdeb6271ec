package com.drarobex.notes.paymentgateway.paymentModule.transactionHistory;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.drarobex.notes.paymentgateway.PaymentBaseModel;

import java.util.List;

/*********
 * Response model for Json data of payment history
 * Data elements are parsed from Json response to Java fields
 * Contains list of Payment History of student.
 */

public class PaymentHistoryResponse extends PaymentBaseModel {
    /**
     * May be null or empty; the fragment shows its empty view in both cases.
     */
    @SerializedName("data")
    @Expose
    private List<PaymentHistoryModel> data;

    public List<PaymentHistoryModel> getData() {
        return data;
    }

}
