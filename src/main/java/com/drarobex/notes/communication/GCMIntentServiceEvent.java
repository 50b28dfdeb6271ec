/*
 * Turns the extras Bundle of an incoming push message into an event with a name, sender and JSON
 * payload. The constructor reads the "event" extra first, then picks one branch by its exact
 * value. Each branch decides which extra feeds the payload and what happens when that extra is
 * missing or malformed. Getters expose the result, and the public data field is set only for
 * app_install.
 */
package com.drarobex.notes.communication;

import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.commons.utils.ValidationUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentServiceEvent {
    private String eventName;
    private String from;
    private String collapseKey;
    private JSONObject payload;
    public String data;

    public GCMIntentServiceEvent(Bundle bundle) {
        eventName = bundle.getString("event", null);
        // A missing event extra is logged and ends construction with a NullPointerException, so
        // callers must expect the constructor to throw.
        if (eventName == null) {
            UoloLogger.error("GCMIntentService", "null event");
            throw new NullPointerException("Event is null");
        } else {
            UoloLogger.info("GCMIntentService", "event: " + eventName);
        }
        from = bundle.getString("from", null);
        collapseKey = bundle.getString("collapse_key");
        if (eventName.equals("app_install")) {
            // For app_install the raw data string is kept unparsed, and payload stays null.
            data = bundle.getString("data");
            UoloLogger.info("GCMIntentService", "Packages :: " + data);
        } else if (eventName.equals("user_engage")) {
            try {
                // If data is absent or is not a JSON object, the payload falls back to an empty
                // object, so this event never ends with a null payload.
                payload = new JSONObject(bundle.getString("data"));
            } catch (Exception e) {
                payload = new JSONObject();
            }
        } else if (eventName.equals("new_story")) {
            try {
                // Unlike user_engage, a parse failure here is only logged and payload stays null;
                // new_discussion behaves the same way.
                payload = new JSONObject(bundle.getString("data"));
                UoloLogger.info("GCMIntentService", "NEW_STORY_DATA -- " + payload);
            } catch (Exception e) {
                UoloLogger.error("GCMIntentService", e.toString());
            }
        } else if (eventName.equals("new_discussion")) {
            try {
                payload = new JSONObject(bundle.getString("data"));
                UoloLogger.info("GCMIntentService", "NEW_DISCUSSION_DATA --" + payload);
            } catch (Exception e) {
                UoloLogger.error("GCMIntentService", e.toString());
            }
        } else if (eventName.equals("ping")) {
            // Set to an empty object first, so that a failed parse below, which is reported to
            // Crashlytics, still leaves a non-null payload.
            payload = new JSONObject();
            try {
                payload = new JSONObject(bundle.getString("data"));
            } catch (Exception exp) {
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(), exp, null).toString()));
            }
        } else if (eventName.equals("group_change")) {
            // The channel id comes from the key extra, not from data; when it is absent, channelid
            // is stored as an empty string.
            String channelId = bundle.getString("key", "");
            payload = new JSONObject();
            try {
                payload.put("channelid", channelId);
            } catch (JSONException e) {
                UoloLogger.logException("GCMIntentService", "JSONException", e);
            }
        } else if (eventName.equals("new_version")) {
            // An absent version defaults to "0", and a value that fails the integer check also
            // becomes 0: "12" gives {"version":12}, while "abc" gives {"version":0}.
            String version = bundle.getString("version", "0");
            int v = 0;
            if (ValidationUtils.isInteger(version)) {
                v = Integer.valueOf(version);
            }
            try {
                payload = new JSONObject();
                payload.put("version", v);
            } catch (JSONException e) {
                UoloLogger.logException("GCMIntentService", "JSONException", e);
            }
        } else if (eventName.equals("force_upgrade")) {
            // Same conversion as new_version, but the version is read from the data extra.
            String version = bundle.getString("data", "0");
            int v = 0;
            if (ValidationUtils.isInteger(version)) {
                v = Integer.valueOf(version);
            }
            try {
                payload = new JSONObject();
                payload.put("version", v);
            } catch (JSONException e) {
                UoloLogger.logException("GCMIntentService", "JSONException", e);
            }
        } else if (eventName.equals("refresh_me")) {
            // These refresh and logout events carry no data and get an empty payload, as does any
            // event name not matched above.
            payload = new JSONObject();
        } else if (eventName.equals("refresh_allgroups")) {
            payload = new JSONObject();
        } else if (eventName.equals("refresh_users")) {
            payload = new JSONObject();
        } else if (eventName.equals("server_force_log_out")) {
            payload = new JSONObject();
        } else if (eventName.equals("refresh_notes")) {
            payload = new JSONObject();
        } else {
            payload = new JSONObject();
        }
    }

    public String getEventName() {
        return eventName;
    }

    public String getFrom() {
        return from;
    }

    public JSONObject getPayload() {
        return payload;
    }
}
