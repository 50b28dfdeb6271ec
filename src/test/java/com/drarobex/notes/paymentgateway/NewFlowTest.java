/*
 * Exercises the payment screens of the newer flow: Host, a bare AppCompatActivity, adds a fragment
 * with commitNow, and tap waits for a RecyclerView row to bind before clicking a view in it. Each
 * test first logs the parent in through CheckoutTest so the student and session data these screens
 * read are stored, then checks text on screen or the intent an activity started. historyAndReceipt
 * chains with CheckoutTest: it creates an order through the payment detail screen, has the Store
 * mark it paid, then reads it back in the history.
 */
package com.drarobex.notes.paymentgateway;

import static com.drarobex.notes.ui.Home.shows;
import static com.drarobex.notes.ui.Home.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.R;
import com.drarobex.notes.paymentgateway.paymentModule.SelectStudentActivity;
import com.drarobex.notes.paymentgateway.paymentModule.paymentEvent.PaymentEventFragment;
import com.drarobex.notes.paymentgateway.paymentModule.transactionHistory.PaymentHistoryFragment;
import com.drarobex.notes.paymentgateway.paymentdetail.PaymentDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The newer flow's screens: the child picker, the child's dues and the payment history with its receipt. */
@RunWith(RobolectricTestRunner.class)
public class NewFlowTest {
    /** The fragments' host: none is left in the program (its PaymentActivity is the older flow's), so the test hosts them. */
    public static class Host extends AppCompatActivity implements PaymentEventFragment.OnFragmentInteractionListener,
            PaymentHistoryFragment.OnFragmentInteractionListener {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so the hosted fragments' views inflate with
            // the app's AppCompat theme.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        Fragment show(Fragment f) {
            // commitNow adds the fragment at once, so its view exists when show returns and waits
            // can look for its text.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
            return f;
        }

        /**
         * The listener callbacks do nothing; these tests check only the screen and the intents
         * started.
         */
        @Override
        public void onTransactionHistoryClick() {
        }

        @Override
        public void onViewReady() {
        }
    }

    static Host host() {
        return Robolectric.buildActivity(Host.class).setup().get();
    }

    static void tap(RecyclerView list, int position, int view) {
        // Rows bind only after the list's data arrives and lays out, so the wait comes before the
        // view holder is used.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(view).performClick();
    }

    @Test
    public void chooseAChild() {
        // Logging in first stores the parent's children, which the picker lists.
        CheckoutTest.logInParent();
        SelectStudentActivity picker = Robolectric.buildActivity(SelectStudentActivity.class,
                new Intent().putExtra("user_id", "201")).setup().get();
        waitFor(() -> shows(picker, "Anya"));
        tap(picker.findViewById(R.id.rv_student), 0, R.id.student_name);
        picker.findViewById(R.id.tv_next).performClick();
        // Read without waiting, as the tap starts the next activity on the spot.
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), next.getComponent().getClassName());
        // Built from the started intent, so the spinner shows the child chosen in the picker.
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, next).setup().get();
        assertEquals("Paying for - Anya Shah", ((Spinner) pay.findViewById(R.id.child_select_spinner)).getItemAtPosition(0));
    }

    @Test
    public void duesOfTheChild() {
        CheckoutTest.logInParent();
        Host host = host();
        // 301 is the student id stored by the log-in; the second argument is passed as null.
        PaymentEventFragment dues = (PaymentEventFragment) host.show(PaymentEventFragment.newInstance("301", null));
        waitFor(() -> shows(host, "Term 2 fees"));
        assertTrue(shows(host, "₹ 15000"));
        assertTrue(shows(host, "Annual day costume"));  // past its due date
        tap(host.findViewById(R.id.rv_payment_event), 0, R.id.btn_pay_now);
        Intent pay = shadowOf(host).getNextStartedActivity();
        assertEquals(PaymentDetailActivity.class.getName(), pay.getComponent().getClassName());
        // Pay now on the first row opens the detail screen for collection col1.
        assertEquals("col1", pay.getStringExtra(PaymentDetailActivity.EXTRA_COLLECTION_ID));
    }

    /** An order that a test marked paid on the stand-in (nothing in the app can) shows as paid, and its receipt downloads. */
    @Test
    public void historyAndReceipt() {
        PaymentDetailActivity due = CheckoutTest.openDue("col1");
        CheckoutTest.tapItem(due, R.id.rvPaymentMethod, 0);
        // payWith checks that a checkout screen was started and returns its intent; the order id
        // in it is what the history must later show.
        String order = CheckoutTest.payWith(due).getStringExtra("order_id");
        CheckoutTest.store.pay(order);
        Host host = host();
        host.show(PaymentHistoryFragment.newInstance("301", null));
        waitFor(() -> shows(host, "Payment successful"));
        assertTrue(shows(host, "OrderId :  " + order));
        tap(host.findViewById(R.id.payment_history_recyclerView), 0, R.id.tvViewReceipt);
        // The receipt is written to the app's own downloads folder; list gives null until the
        // folder exists, hence the null check.
        File dir = host.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        waitFor(() -> dir.list() != null && dir.list().length == 1);
        // %PDF is the signature that a PDF file starts with.
        assertTrue(new String(readAll(new File(dir, dir.list()[0]))).startsWith("%PDF"));
    }

    static byte[] readAll(File f) {
        try {
            return Files.readAllBytes(f.toPath());
        } catch (Exception e) {
            // The checked IOException is wrapped so readAll can be used inside an expression.
            throw new IllegalStateException(e);
        }
    }
}
