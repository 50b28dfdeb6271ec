/*
 * Drives a payment due through to Razorpay's checkout and checks the failure screen that follows.
 * CheckoutTest's helpers open the due, pick a method and give the order intent, and that intent
 * then starts the checkout activity.
 */
package com.drarobex.notes.paymentgateway;

import static com.drarobex.notes.ui.Home.shows;
import static com.drarobex.notes.ui.Home.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.drarobex.notes.R;
import com.drarobex.notes.commons.utils.DateUtils;
import com.drarobex.notes.paymentgateway.paymentdetail.PaymentDetailActivity;
import com.drarobex.notes.paymentgateway.paymentdetail.UoloRazorPayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

/** The order goes to Razorpay's checkout, which answers unpaid here: the result screen says the payment failed, today. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    @Test
    public void checkoutEndsUnpaid() {
        // Opens the due of collection "col1" through the CheckoutTest helper.
        PaymentDetailActivity due = CheckoutTest.openDue("col1");
        CheckoutTest.tapItem(due, R.id.rvPaymentMethod, 0);  // UPI, no charge
        // The intent that payWith gives is the order, and it carries the order id that the result
        // must show.
        Intent order = CheckoutTest.payWith(due);
        UoloRazorPayActivity pay = Robolectric.buildActivity(UoloRazorPayActivity.class, order).setup().get();
        // The result comes as a dialog some time after the activity starts, so the test polls
        // until one exists.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        View result = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(shows(result, "Payment failed"));
        assertTrue(shows(result, "If any amount was deducted, it will be refunded"));
        // The order id is read back from the intent's extras, so the check holds for whatever id
        // the order got.
        assertTrue(shows(result, order.getStringExtra("order_id")));
        assertTrue(shows(result, "₹15000"));
        // The date is formatted the same way the screen formats it, so the two strings match.
        assertTrue(shows(result, DateUtils.formatDate(new Date())));  // today
        result.findViewById(R.id.btn_try_again).performClick();
        // Try again finishes the checkout activity.
        assertTrue(pay.isFinishing());
    }
}
