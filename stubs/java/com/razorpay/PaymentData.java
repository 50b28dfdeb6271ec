// Stand-in for the Razorpay Checkout SDK (com.razorpay.PaymentData): what the checkout knows of a payment.
package com.razorpay;

import java.io.Serializable;

public class PaymentData implements Serializable {
    String orderId, paymentId, signature;

    public String getOrderId() {
        return orderId;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getSignature() {
        return signature;
    }
}
