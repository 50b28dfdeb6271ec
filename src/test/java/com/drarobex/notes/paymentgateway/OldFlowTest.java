package com.drarobex.notes.paymentgateway;

import static com.drarobex.notes.ui.Home.shows;
import static com.drarobex.notes.ui.Home.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.webkit.WebView;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import com.drarobex.notes.commons.database.Data.PaymentDetailsRepository;
import com.drarobex.notes.commons.database.model.PaymentDetails;
import com.drarobex.notes.ui.Home;
import com.veldeto.smartparent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Date;

/** The older flow: the parent pays a fee for the child from the payments tabs (the server gives the link and the
 * fee breakdown), the payment page and its result, stale payments, the history tab. */
@RunWith(RobolectricTestRunner.class)
public class OldFlowTest {

    /** Opens the payments screen from the home drawer's Payments, for the logged-in parent. */
    static PaymentActivity openTabs() {
        CheckoutTest.logInParent();
        Intent opened = Home.openFromDrawer(Home.open(), "Payments");
        assertEquals(PaymentActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(PaymentActivity.class, opened).setup().get();
    }

    static void pay(PaymentActivity tabs, String amount) {
        ((Spinner) tabs.findViewById(R.id.child_select_spinner)).setSelection(0);  // Paying for - Anya Shah
        ((EditText) tabs.findViewById(R.id.amount_edittext)).setText(amount);
        ((EditText) tabs.findViewById(R.id.comments_edittext)).setText("Term fees");
        ((EditText) tabs.findViewById(R.id.email_edittext)).setText("vikram@example.com");
        tabs.findViewById(R.id.payment_last_pay_button).performClick();
    }

    /** Pays Rs 1000 for the child; gives the breakdown screen's intent. */
    static Intent payForChild() {
        pay(openTabs(), "1000");
        Application app = RuntimeEnvironment.getApplication();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null && shadowOf(app).peekNextStartedActivity().getComponent().getClassName().endsWith("TransactionInfo"));
        return shadowOf(app).getNextStartedActivity();
    }

    /** The form asks for at least Rs 10; the server refuses more than its maximum (511). */
    @Test
    public void amountLimits() {
        PaymentActivity tabs = openTabs();
        pay(tabs, "5");
        assertTrue(shows(tabs, "Minimum amount is Rs.10"));
        pay(tabs, "60000");
        waitFor(() -> shows(tabs, "Maximum amount is 50000"));
        assertEquals(null, shadowOf(tabs).peekNextStartedActivity());
    }

    /** An amount that is no number (a lone point) gets the minimum message, not a crash. */
    @Test
    public void amountThatIsNoNumber() {
        PaymentActivity tabs = openTabs();
        pay(tabs, ".");
        assertTrue(shows(tabs, "Minimum amount is Rs.10"));
    }

    @Test
    public void payAFeeAndSeeTheBreakdown() {
        Intent breakdown = payForChild();
        assertEquals("Anya Shah", breakdown.getStringExtra("childNameString"));
        PaymentDetails row = new PaymentDetailsRepository(RuntimeEnvironment.getApplication()).getPaymentByTransactionId(breakdown.getStringExtra("tId"));
        assertEquals("inprogress", row.success_state);
        TransactionInfo screen = Robolectric.buildActivity(TransactionInfo.class, breakdown).setup().get();
        assertTrue(shows(screen, "1000.00"));   // the fee, 2%, and its tax, 18%, come from the server
        assertTrue(shows(screen, "20.00"));
        assertTrue(shows(screen, "3.60"));
        assertTrue(shows(screen, "1023.60"));
        assertTrue(shows(screen, "Green Valley School"));
    }

    /** The payment page opens with the form filled; leaving it cancels: the row is marked cancelled and the result screen shows it. */
    @Test
    public void leavingThePaymentPageCancels() {
        Intent breakdown = payForChild();
        TransactionInfo info = Robolectric.buildActivity(TransactionInfo.class, breakdown).setup().get();
        info.findViewById(R.id.content_view_details_view).performClick();
        Intent page = shadowOf(info).getNextStartedActivity();
        PaymentWebViewActivity web = Robolectric.buildActivity(PaymentWebViewActivity.class, page).setup().get();
        String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://app.payhost.example/pay/TXN1001?embed=form&data_name=Anya+Shah"));
        assertTrue(url, url.contains("&data_amount=1023.60&data_reference=TXN1001&data_purpose=Term+fees"));
        web.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent result = shadowOf(web).getNextStartedActivity();
        assertEquals("cancel", result.getStringExtra("success"));
        assertEquals(4, new PaymentDetailsRepository(web).getPaymentByTransactionId("TXN1001").statusCode);
        PaymentInfo screen = Robolectric.buildActivity(PaymentInfo.class, result).setup().get();
        assertTrue(shows(screen, "Payment awaiting confirmation..."));
        assertTrue(shows(screen, "TXN1001"));
        assertTrue(shows(screen, "1023.60"));
    }

    /** A payment left unfinished for 15 minutes is reported to the server as cancelled, then forgotten. */
    @Test
    public void stalePaymentsAreReported() {
        Intent breakdown = payForChild();
        PaymentDetailsRepository rows = new PaymentDetailsRepository(RuntimeEnvironment.getApplication());
        PaymentDetails row = rows.getPaymentByTransactionId("TXN1001");
        row.created_at = new Date(System.currentTimeMillis() - 20 * 60 * 1000);
        rows.updatePayment(row);
        Robolectric.buildService(PostPreviousTransactionStatusToServerService.class).create().startCommand(0, 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));  // it looks a minute after its start
        waitFor(() -> rows.getPaymentByTransactionId("TXN1001") == null);  // the server confirmed the cancel
        history();
        waitFor(() -> shows(history, "Payment Canceled"));
    }

    static PaymentActivity history;

    /** Opens the payments screen again; its second tab lists the transactions of the last month. */
    static void history() {
        Application app = RuntimeEnvironment.getApplication();
        history = Robolectric.buildActivity(PaymentActivity.class, new Intent(app, PaymentActivity.class).putExtra("user_id", "201")).setup().get();
    }

    /** The history tab lists the payment; Repeat fills the form with it again (the amount without the fee). */
    @Test
    public void historyListsThePaymentAndRepeatsIt() {
        payForChild();
        history();
        waitFor(() -> shows(history, "TXN1001"));
        assertTrue(shows(history, "Payment Pending"));
        assertTrue(shows(history, "₹ 1023.60"));
        history.findViewById(R.id.repeat_button).performClick();
        assertEquals("1000.00", ((EditText) history.findViewById(R.id.amount_edittext)).getText().toString());
        assertEquals("Term fees", ((EditText) history.findViewById(R.id.comments_edittext)).getText().toString());
    }

    /** Repeat on a screen rebuilt (e.g. rotated) after it was opened goes back to the form instead of crashing. */
    @Test
    public void repeatAfterTheScreenIsRebuilt() {
        payForChild();
        ActivityController<PaymentActivity> tabs = Robolectric.buildActivity(PaymentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class).putExtra("user_id", "201")).setup();
        tabs.recreate();
        waitFor(() -> shows(tabs.get(), "TXN1001"));
        tabs.get().findViewById(R.id.repeat_button).performClick();
        assertEquals(0, ((ViewPager) tabs.get().findViewById(R.id.container)).getCurrentItem());
    }
}
