/*
 * Broadcast receiver that reads incoming SMS messages and looks for a one-time code. Each PDU in
 * an SMS_RECEIVED intent becomes an SmsMessage, and the first body that matches a word followed by
 * " as OTP" has that word posted on the default EventBus as OTPEvent(1, code); later messages are
 * not examined.
 */
package com.drarobex.notes.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.drarobex.notes.commons.database.communication.OTPEvent;
import com.drarobex.notes.commons.utils.UoloLogger;

import de.greenrobot.event.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSBroadcastReceiver extends BroadcastReceiver {

	
	@Override
	public void onReceive(Context context, Intent intent) {
		UoloLogger.info("SMSBroadcastReceiver", "onReceive");
		final String SMS_RECEIVED="android.provider.Telephony.SMS_RECEIVED";

		if(SMS_RECEIVED.equals(intent.getAction())){
			Bundle bundle = intent.getExtras();
			SmsMessage[] msgs;
			if (bundle != null){
				// group(1) is the run of word characters just before " as OTP", e.g. "Use 4821 as
				// OTP" gives "4821"; it is empty when a non-word character comes right before the
				// space.
				String pattern = "(\\w*) as OTP";
				try {
					Object[] pdus = (Object[]) bundle.get("pdus");
					msgs = new SmsMessage[pdus.length];
					for(int i=0; i<msgs.length;i++){
						msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
						String fromNo = msgs[i].getOriginatingAddress(); //Mobile number
						String body = msgs[i].getMessageBody(); //Actual message content
						UoloLogger.info("SMSBroadcastReceiver", "from: "+ fromNo);
						UoloLogger.info("SMSBroadcastReceiver", "msg received");
						Pattern p = Pattern.compile(pattern);
						Matcher m = p.matcher(body);
						if(m.find()) {
							String otp = m.group(1);

							UoloLogger.info("SMSBroadcastReceiver", "OTP found");
							EventBus.getDefault().post(new OTPEvent(1, otp));
							break;
						}
					}
				} catch (Exception ex) {
					// A missing pdus extra or a malformed PDU throws inside the try and is only
					// logged.
					UoloLogger.logException("SMSBroadcastReceiver", "Exception", ex);
				}
			}
		}
	}
}
