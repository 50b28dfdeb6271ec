/*
 * Covers two OTP rules. MySmsBroadcastReceiver is given SMS_RETRIEVED intents with a success
 * status: its listener must get the first four digits of one message and nothing for a message
 * with too few digits. OnBoardActivity, run against StandInServer, keeps Verify disabled until all
 * four boxes are filled and shows "Incorrect OTP" for a wrong code.
 */
package com.drarobex.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.drarobex.notes.App;
import com.drarobex.notes.testing.StandInServer;
import com.drarobex.onboarding.ui.OnBoardActivity;
import com.drarobex.onboarding.ui.otp.MySmsBroadcastReceiver;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** OTP rules: the SMS reader takes the first four digits; a wrong OTP is refused on the OTP screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class OtpRulesTest {

    @Test
    public void smsReaderGivesTheFirstFourDigits() {
        // A one-element array, so the lambda can store the result while only capturing an
        // effectively final local.
        String[] code = new String[1];
        MySmsBroadcastReceiver receiver = new MySmsBroadcastReceiver();
        receiver.setListener(otp -> code[0] = otp);
        Bundle extras = new Bundle();
        extras.putParcelable(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        // Of the six digits in this message, only the leading four reach the listener: 4829.
        extras.putString(SmsRetriever.EXTRA_SMS_MESSAGE, "Your OTP is 482913 for Notes");
        receiver.onReceive(App.getContext(), new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtras(extras));
        assertEquals("4829", code[0]);

        // Reset so the second assertion sees only what the second message delivers.
        code[0] = null;
        // The longest run of digits here is two, fewer than four, so no code may be passed on.
        extras.putString(SmsRetriever.EXTRA_SMS_MESSAGE, "no code here 12");
        receiver.onReceive(App.getContext(), new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtras(extras));
        assertNull(code[0]);
    }

    @Test
    public void wrongOtpIsShownAsAnError() throws Exception {
        StandInServer.start();
        OnBoardActivity activity = Robolectric.buildActivity(OnBoardActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etMobileNo)).setText("9876500004");
        activity.findViewById(R.id.btnContinue).performClick();
        waitFor(() -> activity.findViewById(R.id.etvOtpFirst) != null);
        // With three boxes filled Verify stays disabled. Filling the fourth enables it.
        for (int id : new int[]{R.id.etvOtpFirst, R.id.etvOtpSecond, R.id.etvOtpThird}) {
            ((EditText) activity.findViewById(id)).setText("0");
        }
        assertFalse(activity.findViewById(R.id.btnVerify).isEnabled());
        ((EditText) activity.findViewById(R.id.etvOtpFourth)).setText("0");
        assertTrue(activity.findViewById(R.id.btnVerify).isEnabled());
        activity.findViewById(R.id.btnVerify).performClick();
        TextView error = activity.findViewById(R.id.tvOtpError);
        // The error shows only after the server answers, so the check waits for it to become
        // visible.
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("Incorrect OTP", error.getText().toString());
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times, 50 ms apart (about 10 s), idling the main looper between checks.
        // The final assert fails with "timed out".
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        org.junit.Assert.assertTrue("timed out", done.getAsBoolean());
    }
}
