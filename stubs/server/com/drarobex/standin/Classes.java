// Stand-in for the app's servers: online classes and support requests. GET /zoom/v1/meeting/{meetingId} and
// /zoom/v1/recording/{rcId} (?studentId=..&mobile=true) give the Zoom meeting to join ({"ok","error","data":
// {classStatus, classMsg, meetingId, password, meetingUrl, ...}}); the Zoom service itself can't be reached.
// POST /support/v1/request ("Write to us": category, description, token, loginId... as JSON) is kept in the store
// (Store.supportRequests()). First data: meeting m501 (Class 3 A, open) and recording r501; m502 is closed.
package com.drarobex.standin;

import com.google.gson.*;
import java.util.*;

class Classes {
    private final Store store;
    final List<JsonObject> supportRequests = new ArrayList<>();

    Classes(Store store) {
        this.store = store;
    }

    /** The answer for a class or support path, or null for other paths. */
    JsonObject answer(String path, String body, String query) {
        if (path.startsWith("/zoom/v1/meeting/") || path.startsWith("/zoom/v1/recording/")) {
            String id = path.substring(path.lastIndexOf('/') + 1);
            String student = query.replaceAll(".*(^|&)studentId=([^&]*).*", "$2");
            if (store.user(student) == null) return err("No such student");
            JsonObject d = new JsonObject();
            switch (id) {
                case "m501": case "r501":
                    d.addProperty("classStatus", true);
                    d.addProperty("meetingId", "85012345678");
                    d.addProperty("password", "C3A501");
                    d.addProperty("meetingUrl", "https://zoom.example/j/85012345678");
                    break;
                case "m502":
                    d.addProperty("classStatus", false);
                    d.addProperty("classMsg", "The class has not started yet");
                    break;
                default:
                    return err("No such class");
            }
            JsonObject a = new JsonObject();
            a.addProperty("ok", true);
            a.add("data", d);
            return a;
        }
        if (path.equals("/support/v1/request")) {
            JsonObject r = JsonParser.parseString(body).getAsJsonObject();
            if (!store.knownToken(Store.s(r, "token"))) return err("Please log in again");
            supportRequests.add(r);
            JsonObject a = new JsonObject();
            a.addProperty("ok", true);
            return a;
        }
        return null;
    }

    private static JsonObject err(String message) {
        JsonObject a = new JsonObject();
        a.addProperty("ok", false);
        a.addProperty("error", message);
        return a;
    }
}
