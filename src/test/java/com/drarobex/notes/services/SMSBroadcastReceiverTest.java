/*
 * Feeds SMS_RECEIVED intents, built from encoded SMS PDUs, to the SMS receiver and checks what it
 * posts on the default event bus. The test object subscribes to OTPEvent before each test and
 * unsubscribes after it.
 */
package com.drarobex.notes.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.telephony.SmsMessage;

import org.robolectric.RuntimeEnvironment;

import com.drarobex.notes.commons.database.communication.OTPEvent;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An SMS that carries "<code> as OTP" is posted on the bus as OTPEvent(1, code). */
@RunWith(RobolectricTestRunner.class)
public class SMSBroadcastReceiverTest {
    /**
     * Stays null unless an OTPEvent is delivered; the no-OTP test relies on this.
     */
    private OTPEvent received;

    public void onEvent(OTPEvent event) {
        received = event;
    }

    @Before
    public void register() {
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    private static Intent sms(String text) {
        // getSubmitPdu encodes an outgoing message without its service-centre address. The copy
        // below puts it one byte into a new array, so the leading byte stays zero, meaning no
        // service-centre address, as a received PDU expects.
        SmsMessage.SubmitPdu submit = SmsMessage.getSubmitPdu(null, "9876500001", text, false);
        byte[] pdu = new byte[submit.encodedMessage.length + 1];
        System.arraycopy(submit.encodedMessage, 0, pdu, 1, submit.encodedMessage.length);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // pdus is an Object array with one byte array per message part; here there is a single
        // part.
        intent.putExtra("pdus", new Object[]{pdu});
        return intent;
    }

    @Test
    public void otpInSmsIsPosted() {
        new SMSBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), sms("Use 4821 as OTP for Notes"));
        assertEquals(1, received.getRequestCode());
        assertEquals("4821", received.getOtp());
    }

    @Test
    public void smsWithoutOtpPostsNothing() {
        new SMSBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), sms("See you at school"));
        assertNull(received);
    }
}
