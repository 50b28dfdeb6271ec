/*
 * Walks the forgot-password path on LoginMainActivity; setUp already carries every test from the
 * log-in screen to the OTP screen for one number, so each test starts at verification. The OTP
 * comes from store.otp, either typed through verifyTyped or posted on the EventBus.
 * newPasswordForm confirms the verified dialog and fills the change-password fragment, and
 * sendNewPassword taps and waits until the Store holds the new password for account 201. Outcomes
 * are read from Store records and from messages found on screen.
 */
package com.drarobex.notes.commons.login.ui.login;

import static com.drarobex.notes.commons.login.ui.login.Screens.screen;
import static com.drarobex.notes.commons.login.ui.login.Screens.shows;
import static com.drarobex.notes.commons.login.ui.login.Screens.type;
import static com.drarobex.notes.commons.login.ui.login.Screens.waitFor;
import static com.drarobex.notes.ui.Home.reach;
import static com.drarobex.notes.ui.Home.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.drarobex.notes.commons.R;
import com.drarobex.notes.commons.database.communication.OTPEvent;
import com.drarobex.notes.testing.StandInServer;
import com.drarobex.standin.Store;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;

/** Password recovery: request an OTP, verify it (typed or from the SMS receiver's OTPEvent), set a new password by OTP. */
@RunWith(RobolectricTestRunner.class)
public class PasswordRecoveryTest {
    /**
     * The number recovered in setUp; its account is 201 in the Store.
     */
    private static final String PHONE = "9876500002";
    private Store store;
    private LoginMainActivity activity;

    @Before
    public void setUp() {
        store = StandInServer.start();
        activity = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        // Run here so every test begins on the verify-OTP screen with an OTP already requested for
        // PHONE.
        recover(PHONE);
    }

    /** From the log-in screen: the number typed, "forgot password", an OTP asked for it. */
    private void recover(String phone) {
        View login = screen(activity, "LOGIN_FRAGMENT");
        type(login, R.id.username_edittext, phone);
        // The link is a ClickableSpan inside the text, so its first span is clicked directly
        // rather than tapping the view.
        TextView forgot = login.findViewById(R.id.forgot_password_textview);
        Spanned text = (Spanned) forgot.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(reach(forgot));
        waitFor(() -> screen(activity, "RECOVERY_PASSWORD_FRAGMENT") != null);
        View recover = screen(activity, "RECOVERY_PASSWORD_FRAGMENT");
        // Nothing is typed on the recovery screen; the number typed on log-in carries over, as
        // typedOtpThenNewPassword checks on the next screen.
        tap(recover.findViewById(R.id.recover_password_circular_button));
        waitFor(() -> screen(activity, "VERIFY_OTP_FRAGMENT") != null);
    }

    private void verifyTyped(String otp) {
        View verify = screen(activity, "VERIFY_OTP_FRAGMENT");
        type(verify, R.id.otp_edittext, otp);
        tap(verify.findViewById(R.id.verify_otp_circular_button));
    }

    /** Confirms the "verified" dialog and fills in the new password. */
    private View newPasswordForm() {
        // A dialog can exist before it shows, so the wait checks both that there is one and that
        // it is showing.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> screen(activity, "CHANGE_PASSWORD_FRAGMENT") != null);
        View change = screen(activity, "CHANGE_PASSWORD_FRAGMENT");
        type(change, R.id.password_edittext, "parent22");
        type(change, R.id.confirm_password_edittext, "parent22");
        return change;
    }

    private void sendNewPassword(View change) {
        tap(change.findViewById(R.id.change_password_circular_button));
        // Waits on account 201 only, so it suits only a recovery of PHONE;
        // secondRecoveryChangesTheSecondAccount waits on 101 itself.
        waitFor(() -> "parent22".equals(store.user("201").get("password").getAsString()));
    }

    private void setNewPassword() {
        sendNewPassword(newPasswordForm());
    }

    @Test
    public void typedOtpThenNewPassword() {
        // The verify screen keeps the number typed on the log-in screen.
        assertEquals(PHONE, ((TextView) screen(activity, "VERIFY_OTP_FRAGMENT")
                .findViewById(R.id.username_edittext)).getText().toString());
        verifyTyped(store.otp(PHONE));
        // This second tap comes while the first verification is still being answered, and the
        // screen answers it with the in-process message.
        tap(screen(activity, "VERIFY_OTP_FRAGMENT").findViewById(R.id.verify_otp_circular_button));
        waitFor(() -> shows(activity, "Verification in process"));
        setNewPassword();
    }

    @Test
    public void otpFromSmsThenNewPassword() {
        // Posting the event plays the part of the SMS receiver, with nothing typed on the verify
        // screen.
        EventBus.getDefault().post(new OTPEvent(1, store.otp(PHONE)));
        setNewPassword();
    }

    /** A new password by OTP with no network: refused with a message, then sent on the next tap once it is back. */
    @Test
    public void newPasswordRetriedAfterNoNetwork() {
        verifyTyped(store.otp(PHONE));
        View change = newPasswordForm();
        ShadowConnectivityManager network = shadowOf(activity.getSystemService(ConnectivityManager.class));
        // The working network info is saved before it is cleared so the same object can be
        // restored.
        NetworkInfo online = activity.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        tap(change.findViewById(R.id.change_password_circular_button));
        waitFor(() -> shows(activity, "Unable to proceed. Check you network connection."));
        network.setActiveNetworkInfo(online);
        // The form still holds the new password, so sending again needs only the tap and the wait.
        sendNewPassword(change);
    }

    /** A verified OTP, then back to log-in and a second account recovered: its new password goes to that account. */
    @Test
    public void secondRecoveryChangesTheSecondAccount() {
        verifyTyped(store.otp(PHONE));
        // The form for account 201 is opened but never sent; the back presses leave it.
        newPasswordForm();
        activity.onBackPressed();
        activity.onBackPressed();
        waitFor(() -> screen(activity, "LOGIN_FRAGMENT") != null);
        recover("9876500001");
        verifyTyped(store.otp("9876500001"));
        tap(newPasswordForm().findViewById(R.id.change_password_circular_button));
        waitFor(() -> "parent22".equals(store.user("101").get("password").getAsString()));
        // Account 201 kept its old password, so the second change did not go to the first account.
        assertEquals("parent1", store.user("201").get("password").getAsString());
    }

    @Test
    public void wrongOtpShowsTheMessage() {
        // Picks 1111 unless that is the real OTP, then 2222, so the typed code always differs from
        // it.
        verifyTyped(store.otp(PHONE).equals("1111") ? "2222" : "1111");
        waitFor(() -> shows(activity, "Incorrect OTP provided. Please provide correct OTP"));
    }
}
