/*
 * Contract the fragment uses to request a user's payment events.
 */
package com.drarobex.notes.paymentgateway.paymentModule.paymentEvent;

public interface PaymentEventPresenter {

    void loadPaymentEvents(String userId);

}
