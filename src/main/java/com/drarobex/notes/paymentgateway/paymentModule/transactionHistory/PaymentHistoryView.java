/*
 * Result callbacks the presenter calls after history fetches and invoice downloads; the fragment
 * implements them.
 */
package com.drarobex.notes.paymentgateway.paymentModule.transactionHistory;

public interface PaymentHistoryView {
    void showInvoiceDownloaded(String filePath);

    void showDownloadError(String msg);

    void showPaymentHistory(PaymentHistoryResponse response);

    void showError(String msg);
}
