/*
 * Pulls a four-digit code out of SMS messages delivered by the SMS Retriever broadcast and passes
 * it to a single listener. A caller sets the listener and calls register with a filter. onReceive
 * then checks the action and a success status, reads the message text and reports the first match.
 * Nothing is delivered while no listener is set.
 */
package com.drarobex.onboarding.ui.otp

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

import java.util.regex.Matcher
import java.util.regex.Pattern

class MySmsBroadcastReceiver : BroadcastReceiver() {

    /**
     * Holds at most one listener, and a later setListener replaces it. While it is null, any code
     * found is dropped.
     */
    private var listener: SmsBroadcastReceiverListener? = null

    interface SmsBroadcastReceiverListener {
        fun onSmsCodeReceived(code: String)
    }

    fun setListener(smsBroadcastReceiverListener: SmsBroadcastReceiverListener) {
        listener = smsBroadcastReceiverListener
    }

    /** Registers with the context so that only the retriever, which holds its send permission, may deliver the code. */
    fun register(context: Context, filter: IntentFilter) {
        val sender = "com.google.android.gms.auth.api.phone.permission.SEND"
        // From API 33 the registration carries an export flag. Exported lets the retriever, which
        // runs in another app, reach this receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(this, filter, sender, null, Context.RECEIVER_EXPORTED)
        } else {
            context.registerReceiver(this, filter, sender, null)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        try {
            if (intent.action == SmsRetriever.SMS_RETRIEVED_ACTION) {
                val extras = intent.extras
                if (extras != null) {
                    val status = extras[SmsRetriever.EXTRA_STATUS] as Status
                    if (status.statusCode == CommonStatusCodes.SUCCESS) {
                        // Get SMS message contents
                        val message = extras[SmsRetriever.EXTRA_SMS_MESSAGE] as String
                        // Matches the first run of four digits: "OTP 5821 valid" gives "5821", and
                        // "code 123456" gives "1234".
                        val p: Pattern =
                            Pattern.compile("\\d{4}")
                        val m: Matcher = p.matcher(message)
                        if (m.find()) {
                            listener?.onSmsCodeReceived(m.group(0))
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure is only printed, such as a cast failing on missing or mistyped extras,
            // and then no code reaches the listener.
            e.printStackTrace()
        }
    }
}
