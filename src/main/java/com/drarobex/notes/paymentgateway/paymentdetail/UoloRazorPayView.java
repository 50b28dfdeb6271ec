/*
 * Screen callbacks for a payment flow: server errors, verified status, messages and base64
 * invoices.
 */
package com.drarobex.notes.paymentgateway.paymentdetail;

public interface UoloRazorPayView {

    void showServerError(String message);

    void showPaymentStatus(SendPaymentStatusModel sendPaymentStatusModel);

    void showMessage(String s);

    void showInvoice(String base64File);
}
