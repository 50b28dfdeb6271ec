/*
 * Holds the data of the payment details reply, grouping the student details, the payment details,
 * the available payment methods and a status.
 */
package com.drarobex.notes.paymentgateway.paymentdetail;

import com.google.gson.annotations.SerializedName;

import java.util.List;

class PaymentModel {

    @SerializedName("studentDetails")
    private StudentDetailsModel studentDetails;
    @SerializedName("paymentDetails")
    private PaymentDetailsModel paymentDetails;
    /**
     * The JSON key is the singular "paymentMethod", but its value is read as a list of methods.
     */
    @SerializedName("paymentMethod")
    private List<PaymentMethodModel> paymentMethods;
    @SerializedName("paymentStatus")
    private PaymentStatus paymentStatus;

    public PaymentDetailsModel getPaymentDetails() {
        return paymentDetails;
    }

    public List<PaymentMethodModel> getPaymentMethods() {
        return paymentMethods;
    }

    public PaymentStatus getPaymentStatus() {
        return paymentStatus;
    }

    public StudentDetailsModel getStudentDetails() {
        return studentDetails;
    }
}
