package com.drarobex.notes.paymentgateway;

import static com.drarobex.notes.ui.Home.logIn;
import static com.drarobex.notes.ui.Home.shows;
import static com.drarobex.notes.ui.Home.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.R;
import com.drarobex.notes.ui.Home;
import com.drarobex.notes.paymentgateway.paymentdetail.PaymentDetailActivity;
import com.drarobex.notes.paymentgateway.paymentdetail.UoloRazorPayActivity;
import com.drarobex.standin.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Checkout of a child's due, in full or in part, asks the server for an order and opens the Razorpay screen with it. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
    static Store store;

    /** Logs the parent in (the stand-in starts afresh) and leaves the home screen that the log-in opens. */
    static void logInParent() {
        store = logIn("9876500002", "parent1");
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
    }

    static PaymentDetailActivity openDue(String collectionId) {
        logInParent();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentDetailActivity.class)
                .putExtra(PaymentDetailActivity.EXTRA_COLLECTION_ID, collectionId)
                .putExtra(PaymentDetailActivity.EXTRA_USER_ID, "301");
        PaymentDetailActivity screen = Robolectric.buildActivity(PaymentDetailActivity.class, intent).setup().get();
        waitFor(() -> shows(screen, "Transport"));
        return screen;
    }

    static void tapItem(PaymentDetailActivity screen, int list, int position) {
        RecyclerView rv = screen.findViewById(list);
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();  // the screen is drawn again before the next tap
    }

    static Intent payWith(PaymentDetailActivity screen) {
        screen.findViewById(R.id.btn_proceed_to_pay).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(UoloRazorPayActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("order_id").startsWith("order_"));
        return started;
    }

    /** The full amount chosen again after a part: the order goes with the full amount's charge. */
    @Test
    public void fullAmountWithTheCardCharge() {
        PaymentDetailActivity screen = openDue("col1");
        tapItem(screen, R.id.rvPaymentMethod, 1);  // Card, 1.5%
        Home.tap(screen.findViewById(R.id.clPartialCollapse));
        tapItem(screen, R.id.rvSelectAmount, 1);  // 7500
        assertTrue(shows(screen.findViewById(R.id.clPaymentDetailCollapse), "₹ 15225"));  // the option to pay all reads the full amount
        Home.tap(screen.findViewById(R.id.clPaymentDetailCollapse));
        assertTrue(shows(screen, "₹ 15225"));
        Intent started = payWith(screen);
        assertEquals(15225.0, started.getDoubleExtra("total_amount", 0), 0.001);
        assertEquals("15000", started.getStringExtra("amount_payable"));
        assertEquals("225.0", started.getStringExtra("convenience_charge"));
    }

    @Test
    public void partOfTheAmount() {
        PaymentDetailActivity screen = openDue("col1");
        tapItem(screen, R.id.rvPaymentMethod, 1);
        Home.tap(screen.findViewById(R.id.clPartialCollapse));
        waitFor(() -> shows(screen, "3750"));  // the least share the school allows (25%)
        tapItem(screen, R.id.rvSelectAmount, 1);  // 7500
        Intent started = payWith(screen);
        assertEquals("7500", started.getStringExtra("amount_payable"));
        assertEquals(7612.5, started.getDoubleExtra("total_amount", 0), 0.001);
    }

    /** A custom amount cleared when the sheet is opened again is no amount: Done leaves paying off. */
    @Test
    public void aClearedCustomAmountIsNotPaid() {
        PaymentDetailActivity screen = openDue("col1");
        tapItem(screen, R.id.rvPaymentMethod, 1);
        Home.tap(screen.findViewById(R.id.clPartialCollapse));
        tapItem(screen, R.id.rvSelectAmount, 3);  // others
        enterCustomAmount("5000");
        assertTrue(shows(screen, "₹ 5075"));
        Home.tap(screen.findViewById(R.id.tvEdit));
        tapItem(screen, R.id.rvSelectAmount, 3);
        enterCustomAmount("");
        assertFalse(screen.findViewById(R.id.btn_proceed_to_pay).isEnabled());
    }

    static void enterCustomAmount(String amount) {
        EditText field = ShadowDialog.getLatestDialog().findViewById(R.id.etEnterAmount);
        field.setText("\u20b9 " + amount);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Without a payment method nothing is ordered and the screen asks for one. */
    @Test
    public void aMethodMustBeChosen() {
        PaymentDetailActivity screen = openDue("col1");
        screen.findViewById(R.id.btn_proceed_to_pay).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvSelectPaymentMethodError).getVisibility());
        assertEquals(null, shadowOf(screen).peekNextStartedActivity());
    }
}
