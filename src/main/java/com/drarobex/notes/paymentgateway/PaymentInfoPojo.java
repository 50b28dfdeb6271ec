/*
 * Collects the payment form's values through setters only. Nothing in this class reads them back;
 * the package-private fields are the only way to get them.
 */
package com.drarobex.notes.paymentgateway;

/**
 * The payment form's values, sent as the "paymentinfo" JSON of a user_payment request.
 */
public class PaymentInfoPojo {
    /**
     * The amount is kept as the string entered, not as a number.
     */
    String amount;
    String paidforuserid;
    String gatewayprovider;
    String emailid;
    String comments;

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setPaidforuserid(String paidforuserid) {
        this.paidforuserid = paidforuserid;
    }

    public void setGatewayprovider(String gatewayprovider) {
        this.gatewayprovider = gatewayprovider;
    }

    public void setEmailid(String emailid) {
        this.emailid = emailid;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }
}
