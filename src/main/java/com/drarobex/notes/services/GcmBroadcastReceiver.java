/*
 * Forwards each received push broadcast to GcmIntentService by pointing the same intent at that
 * component. It starts the service through startWakefulService, which holds a wake lock until the
 * service calls completeWakefulIntent. The result code is set to OK once the start call returns.
 */
package com.drarobex.notes.services;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.drarobex.notes.commons.utils.UoloLogger;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        UoloLogger.info("GcmBroadcastReceiver", "GCM Broadcast Received");
        ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        UoloLogger.info("GcmBroadcastReceiver","startWakefulService");

        // setComponent changes the incoming intent and returns it, so the service receives the
        // original extras.
        startWakefulService(context, (intent.setComponent(comp)));

        setResultCode(Activity.RESULT_OK);

    }
}
