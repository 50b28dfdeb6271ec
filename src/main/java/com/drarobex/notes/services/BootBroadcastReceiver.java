/*
 * Starts WebSocketConnectionService for any broadcast this receiver gets. It reads nothing from
 * the intent, so every action it is registered for has the same effect.
 */
package com.drarobex.notes.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarobex.notes.commons.utils.UoloLogger;

public class BootBroadcastReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        UoloLogger.info("BootBroadcastReceiver", "onBoot received");
        Intent i = new Intent(context, WebSocketConnectionService.class);
        context.startService(i);
    }
}
