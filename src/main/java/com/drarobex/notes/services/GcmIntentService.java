/*
 * Processes push intents from GcmBroadcastReceiver one at a time on the IntentService worker
 * thread. A normal message starts WebSocketConnectionService and posts the intent's extras as a
 * GCMIntentServiceEvent on the default EventBus. Send-error and deleted types only show a toast,
 * and intents with empty extras are ignored. Every path that reaches the end releases the
 * receiver's wake lock.
 */
package com.drarobex.notes.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.communication.GCMIntentServiceEvent;

import de.greenrobot.event.EventBus;

public class GcmIntentService extends IntentService {
    private EventBus eventBus;
    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras;
        try {
            // If reading the extras throws, the method returns here and skips the wake-lock
            // release at the end.
            extras = intent.getExtras();
        } catch (Exception ex) {
            return;
        }
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The type is read from the intent itself, and ordinary data messages report
        // MESSAGE_TYPE_MESSAGE.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)){
                Toast.makeText(this, "MESSAGE_TYPE_SEND_ERROR", Toast.LENGTH_SHORT).show();
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                Toast.makeText(this, "MESSAGE_TYPE_DELETED", Toast.LENGTH_SHORT).show();
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE .equals(messageType)) {
                // The connection service is started before the event is posted, so a subscriber in
                // that service can receive it once it is running.
                Intent i = new Intent(this, WebSocketConnectionService.class);
                startService(i);

                eventBus = EventBus.getDefault();
                UoloLogger.info("GcmIntentService", "Creating event class");
                UoloLogger.info("GcmIntentService", "posting event class");
                try {
                    UoloLogger.info("gcmtest ","received gcm notificatuion..sending event to websocketservice");
                    eventBus.post(new GCMIntentServiceEvent(extras));
                    UoloLogger.info("GcmIntentService", "event posted");
                } catch (NullPointerException e) {
                    UoloLogger.logException("GcmIntentService", "NullPointerException", e);
                }
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

}
