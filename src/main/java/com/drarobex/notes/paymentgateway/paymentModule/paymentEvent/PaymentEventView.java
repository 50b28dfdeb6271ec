/*
 * Callbacks the presenter uses to deliver either the two payment lists or an error.
 */
package com.drarobex.notes.paymentgateway.paymentModule.paymentEvent;

import java.util.List;

public interface PaymentEventView {
    void showError(String errorMessage);

    void showPaymentEvents(List<PaymentEventModel> activePaymentList, List<PaymentEventModel> expiredPaymentList);
}
