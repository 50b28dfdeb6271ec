// Stand-in for the Razorpay Checkout SDK (com.razorpay.PaymentResultWithDataListener): the checkout's result.
package com.razorpay;

public interface PaymentResultWithDataListener {
    void onPaymentSuccess(String razorpayPaymentId, PaymentData paymentData);

    void onPaymentError(int code, String response, PaymentData paymentData);
}
