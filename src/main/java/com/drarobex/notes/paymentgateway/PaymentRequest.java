package com.drarobex.notes.paymentgateway;

/**
 * A user_payment request: its fields are sent as the form fields of NotesAPI.getLinkandTransactionId.
 */
public class PaymentRequest {
    String request;
    String requestid;
    String user_id;
    String token;
    PaymentInfoPojo paymentinfo;

    public void setRequest(String request) {
        this.request = request;
    }

    public void setRequestid(String requestid) {
        this.requestid = requestid;
    }

    public void setUserid(String userId) {
        this.user_id = userId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPaymentinfo(PaymentInfoPojo paymentinfo) {
        this.paymentinfo = paymentinfo;
    }
}
