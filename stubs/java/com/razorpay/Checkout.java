// Stand-in for the Razorpay Checkout SDK (com.razorpay.Checkout), a billing service: its checkout page and server can't
// be reached here (the served SDK's page does not run under Robolectric), so every checkout answers unpaid: the
// activity that opened it gets onPaymentError(NETWORK_ERROR, ...) for the order, as the SDK reports an unreachable server.
package com.razorpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Checkout {
    public static final int PAYMENT_CANCELED = 0;
    public static final int NETWORK_ERROR = 2;

    public final void setKeyID(String keyId) {
    }

    public final void setFullScreenDisable(boolean disable) {
    }

    public final void open(Activity activity, JSONObject options) {
        PaymentData data = new PaymentData();
        data.orderId = options.optString("order_id", null);
        String error = "{\"error\":{\"code\":\"NETWORK_ERROR\",\"description\":\"Network error: the payment could not be completed.\"}}";
        new Handler(Looper.getMainLooper()).post(() -> ((PaymentResultWithDataListener) activity).onPaymentError(NETWORK_ERROR, error, data));
    }

    public static void preload(Context context) {
    }

    public static void clearUserData(Context context) {
    }
}
