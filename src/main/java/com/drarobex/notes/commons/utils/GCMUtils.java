package com.drarobex.notes.commons.utils;

import android.content.Context;
import android.text.TextUtils;

import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.login.utils.PlayServicesUtils;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Date;

import de.greenrobot.event.EventBus;

/**
 * Push registration of the logged-in user: gets a registration id off the main thread, keeps it
 * on the user (old id kept as old_gcm_id) and sends the device details to the server.
 */
public class GCMUtils {

    private static final String TAG = "GCMUtils";
    /**
     * The app's GCM project number (sender id).
     */
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    private final User user;
    private final Context context;

    public GCMUtils(User user, Context context) {
        this.user = user;
        this.context = context.getApplicationContext();
    }

    /**
     * Registers when no id is stored for this app version; otherwise keeps the stored one.
     */
    public void register() {
        if (PlayServicesUtils.checkPlayServices(context) != 1) {
            UoloLogger.warn(TAG, "no play services");
            return;
        }
        String stored = PlayServicesUtils.getRegistrationId(context);
        if (TextUtils.isEmpty(stored)) {
            registerInBackground();
        }
    }

    /**
     * Registers again whatever is stored.
     */
    public void refreshRegistration() {
        if (PlayServicesUtils.checkPlayServices(context) != 1) {
            UoloLogger.warn(TAG, "no play services");
            return;
        }
        registerInBackground();
    }

    private void registerInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String regId = GoogleCloudMessaging.getInstance(context).register(SENDER_ID);
                    PlayServicesUtils.storeRegistrationId(context, regId, new Date());
                    if (user != null && !regId.equals(user.gcm_id)) {
                        user.old_gcm_id = user.gcm_id;
                        user.gcm_id = regId;
                        new UserRepository(context).updateUser(user);
                        sendDeviceDetails();
                    }
                } catch (IOException e) {
                    UoloLogger.logException(TAG, "IOException", e);
                }
            }
        }).start();
    }

    /**
     * updatedevicedetail/v3.0 with the device info and both registration ids.
     */
    private void sendDeviceDetails() {
        try {
            JSONObject request = NoteUtils.getBaseRequest(user, context);
            request.put("request", "updatedevicedetail/v3.0");
            request.put("type", "g");
            request.put("deviceid", DeviceDetailsUtils.getDeviceId(context));
            request.put("mailid", DeviceDetailsUtils.getMailId(context));
            request.put("deviceinfo", NoteUtils.getDeviceInfoForLogin(context, user));
            EventBus.getDefault().post(new WebSocketRequestEvent(2, request.toString()));
        } catch (JSONException e) {
            UoloLogger.logException(TAG, "JSONException", e);
        }
    }
}
