// Stand-in for the app's servers: the attendance (Quartz) module. POST /liteschooldata/operate and
// /liteschoolpersondata/operate (form: request, user_id, token, data = JSON) answer
// {"response_code":..,"response":{..}}:
// - attendance_login_uololiteschool: user_id + token of a notes-app log-in (else HTTP 401) -> {"response_code":200,
//   "statusCode":"1","data":{"attendanceaccess":"1"|"0" (teachers, roleid 7, only),"splattendance","user":{id,token,
//   username},"Access":[..]}}; the attendance token it gives is what the other requests need (else response_code 502).
//   A user taken off the module (revoke) gets response_code 509.
// - master_data_uololiteschool -> {divisionName, categories, classList (the teacher's classes), Access, pubSetting}
// - student_details_uololiteschool -> {students: the people of those classes, more: 0}
// - attendance_month_uololiteschool (data {month "MM", year}) -> {attendance: [{serverid, peopleid, cdate dd-MM-yyyy,
//   status, capturetime}]}
// - update_attendance_uololiteschool (liteschoolpersondata; data {deviceid, attendancelist [{lid, pid, capturetime,
//   soption, classid..}]}) -> {attendanceresult: [{lid, status "1" new | "5" already there | "6" unknown person, serverid}]}
// - new_token_uololiteschool (user_id of an earlier attendance log-in; no valid token needed) -> {newtoken} ("" once
//   the user is revoked); a user who never logged in -> response_code 403 (device not registered)
// - ping_uololiteschool -> 200 (counted)
// First data: data.json "attendance" (class 501 of teacher 101 with students 301 and 302).
package com.drarobex.standin;

import com.google.gson.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class Attendance {
    private final Store store;
    private final JsonObject data;
    /** attendance token -> user id */
    private final Map<String, String> sessions = new HashMap<>();
    private final Set<String> loggedIn = new HashSet<>(), revoked = new HashSet<>();
    private final List<JsonObject> marks = new ArrayList<>();
    private int pings, nextId = 1;

    Attendance(Store store, JsonObject data) {
        this.store = store;
        this.data = data;
    }

    // ---- for tests ----

    /** The attendance rows received (serverid, peopleid, cdate, status, capturetime, classid, by). */
    public synchronized List<JsonObject> marks() {
        return new ArrayList<>(marks);
    }

    public synchronized int pings() {
        return pings;
    }

    /** Every attendance token stops working (requests get 502; new_token gives a fresh one). */
    public synchronized void expireTokens() {
        sessions.clear();
    }

    /** Takes a user off the attendance module: tokens end and new_token gives none. */
    public synchronized void revoke(String userId) {
        sessions.values().removeIf(userId::equals);
        revoked.add(userId);
    }

    // ---- requests ----

    synchronized Store.Reply answer(String path, Map<String, String> form) {
        if (!path.equals("/liteschooldata/operate") && !path.equals("/liteschoolpersondata/operate")) return null;
        String request = form.getOrDefault("request", "");
        String userId = form.getOrDefault("user_id", "");
        JsonObject req = form.containsKey("data") ? JsonParser.parseString(form.get("data")).getAsJsonObject() : new JsonObject();
        if (request.equals("attendance_login_uololiteschool")) return login(userId, form.get("token"));
        if (request.equals("new_token_uololiteschool")) {
            if (!loggedIn.contains(userId)) return reply(403, null);
            String token = revoked.contains(userId) ? "" : newToken(userId);
            return reply(200, Store.obj("newtoken", token));
        }
        if (!userId.equals(sessions.get(form.get("token")))) return reply(502, null);
        JsonObject r = new JsonObject();
        switch (request) {
            case "master_data_uololiteschool":
                r.addProperty("divisionName", Store.s(data, "division"));
                r.add("categories", data.get("categories"));
                r.add("classList", classes(userId));
                r.add("Access", data.get("access"));
                r.add("pubSetting", data.get("pubSetting"));
                break;
            case "student_details_uololiteschool":
                r.add("students", people(userId));
                r.addProperty("more", 0);
                break;
            case "attendance_month_uololiteschool": {
                JsonArray rows = new JsonArray();
                String suffix = "-" + Store.s(req, "month") + "-" + Store.s(req, "year");
                Set<String> classIds = classIds(userId);
                for (JsonObject m : marks) {
                    if (Store.s(m, "cdate").endsWith(suffix) && classIds.contains(Store.s(m, "classid"))) rows.add(m);
                }
                r.add("attendance", rows);
                break;
            }
            case "update_attendance_uololiteschool":
                r.add("attendanceresult", update(userId, req.getAsJsonArray("attendancelist")));
                break;
            case "ping_uololiteschool":
                pings++;
                break;
            default:
                return reply(501, null);
        }
        return reply(200, r);
    }

    private Store.Reply login(String userId, String notesToken) {
        String[] session = notesToken == null ? null : store.login(notesToken);
        if (session == null || !session[0].equals(userId)) return new Store.Reply(401, Store.obj("statusCode", "0"));
        if (revoked.contains(userId)) return reply(509, null);
        JsonObject u = store.user(userId);
        boolean teacher = "7".equals(Store.s(u, "roleid"));
        JsonObject d = new JsonObject();
        d.addProperty("attendanceaccess", teacher ? "1" : "0");
        d.addProperty("splattendance", "0");
        if (teacher) {
            loggedIn.add(userId);
            JsonObject user = Store.obj("id", userId);
            user.addProperty("token", newToken(userId));
            user.addProperty("username", Store.s(u, "fname") + " " + Store.s(u, "lname"));
            d.add("user", user);
            d.add("Access", data.get("access"));
        }
        JsonObject a = Store.obj("response_code", 200);
        a.addProperty("statusCode", "1");
        a.add("data", d);
        return new Store.Reply(200, a);
    }

    private JsonArray update(String userId, JsonArray list) {
        JsonArray results = new JsonArray();
        Set<String> known = new HashSet<>();
        for (JsonElement p : data.getAsJsonArray("people")) known.add(Store.s(p, "peopleid"));
        for (JsonElement e : list) {
            JsonObject a = e.getAsJsonObject();
            JsonObject result = Store.obj("lid", Store.s(a, "lid"));
            String peopleId = Store.s(a, "pid");
            String time = Store.s(a, "capturetime");
            String cdate = time.length() >= 10 ? time.substring(8, 10) + "-" + time.substring(5, 7) + "-" + time.substring(0, 4) : "";
            JsonObject old = null;
            for (JsonObject m : marks) {
                if (Store.s(m, "peopleid").equals(peopleId) && Store.s(m, "cdate").equals(cdate)) old = m;
            }
            if (!known.contains(peopleId)) {
                result.addProperty("status", "6");
            } else if (old != null) {
                result.addProperty("status", "5");
                result.addProperty("serverid", Store.s(old, "serverid"));
            } else {
                JsonObject m = Store.obj("serverid", "A" + nextId++);
                m.addProperty("peopleid", peopleId);
                m.addProperty("cdate", cdate);
                m.addProperty("status", "A");
                m.addProperty("capturetime", time);
                m.addProperty("classid", Store.s(a, "classid"));
                m.addProperty("by", userId);
                marks.add(m);
                result.addProperty("status", "1");
                result.addProperty("serverid", Store.s(m, "serverid"));
            }
            results.add(result);
        }
        return results;
    }

    private JsonArray classes(String userId) {
        JsonArray out = new JsonArray();
        for (JsonElement c : data.getAsJsonArray("classes")) {
            if (!c.getAsJsonObject().getAsJsonArray("teachers").contains(new JsonPrimitive(userId))) continue;
            JsonObject o = c.deepCopy().getAsJsonObject();
            o.remove("teachers");
            out.add(o);
        }
        return out;
    }

    private Set<String> classIds(String userId) {
        Set<String> ids = new HashSet<>();
        for (JsonElement c : classes(userId)) ids.add(Store.s(c, "id"));
        return ids;
    }

    private JsonArray people(String userId) {
        Set<String> ids = classIds(userId);
        JsonArray out = new JsonArray();
        for (JsonElement p : data.getAsJsonArray("people")) if (ids.contains(Store.s(p, "classid"))) out.add(p);
        return out;
    }

    private String newToken(String userId) {
        String token = "att-" + UUID.randomUUID();
        sessions.put(token, userId);
        return token;
    }

    private static Store.Reply reply(int code, JsonObject response) {
        JsonObject a = Store.obj("response_code", code);
        if (response != null) a.add("response", response);
        return new Store.Reply(200, a.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }
}
