package com.drarobex.notes.paymentgateway;

/**
 * The "txndetails" of a user_payment answer, read by Gson; the fee and tax come from its "feedetails".
 */
public class PaymentRequestResponse {
    String paymentlink;
    String txnid;
    String createdts;
    String divname;
    String commentsfield;
    String txnidfield;
    String feeamount;
    String feetax;

    public String getPaymentlink() {
        return paymentlink;
    }

    public String getTxnid() {
        return txnid;
    }
}
