// Stand-in for the library play-services-gcm (com.google.android.gms.gcm.GoogleCloudMessaging): no GCM server here;
// register answers a registration id made on this device for the sender id, getMessageType reads the intent as GCM does;
// push gives the intent GCM would deliver for a message to a registration (from its sender id).
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    private static GoogleCloudMessaging instance;
    private final Map<String, String> ids = new HashMap<>();  // sender ids -> registration id

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) instance = new GoogleCloudMessaging();
        return instance;
    }

    public synchronized String register(String... senderIds) throws IOException {
        return ids.computeIfAbsent(String.join(",", senderIds), k -> UUID.randomUUID().toString());
    }

    public synchronized Intent push(String regId) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (Map.Entry<String, String> e : ids.entrySet()) if (e.getValue().equals(regId)) message.putExtra("from", e.getKey());
        return message;
    }

    public String getMessageType(Intent intent) {
        if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) return null;
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
