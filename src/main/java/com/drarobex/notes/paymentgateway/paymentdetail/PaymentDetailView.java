/*
 * Receives presenter results: loaded payment details or a generated order, each paired with an
 * error callback.
 */
package com.drarobex.notes.paymentgateway.paymentdetail;

public interface PaymentDetailView {
    void onPaymentDetailsLoaded(PaymentResponseModel responseModel);

    void onPaymentDetailsError(String error);

    void onOrderGenerated(GenerateOrderResponseModel data);

    void onOrderError(String error);
}
