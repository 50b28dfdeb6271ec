// Stand-in for the app's servers: the onboarding part, /onboard/v1/* (com.drarobex.onboarding's UserApiService:
// answers {"ok":..,"err":..,"data":..}; calls after the OTP step carry X-Login / X-Token), and the log-in by
// login id + token that follows the OTP (NotesAPI.loginNew, POST /onboard/v1/user/login, fields username, password).
package com.drarobex.standin;

import com.google.gson.*;
import java.util.*;

class Onboard {
    private final Store store;
    /** otpId -> {phone, otp} */
    private final Map<String, String[]> otps = new HashMap<>();

    Onboard(Store store) {
        this.store = store;
    }

    /** The OTP last sent to a phone number, or null. */
    String otp(String phone) {
        String otp = null;
        for (String[] o : otps.values()) if (o[0].equals(phone)) otp = o[1];
        return otp;
    }

    /** The answer to one onboarding path, or null for a path that is not the onboarding's. */
    JsonObject answer(String method, String path, Map<String, String> headers, String body, String query) {
        JsonObject school = store.data.getAsJsonObject("school"), p = body.trim().startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        String[] parts = path.substring("/onboard/v1/".length()).split("/");
        if (path.equals("/onboard/v1/otp/send")) {
            String phone = Store.s(p, "phone");
            if (!phone.matches("\\d{10}")) return err("Enter a valid mobile number");
            String id = UUID.randomUUID().toString(), otp = String.valueOf(1000 + new Random().nextInt(9000));
            otps.put(id, new String[] {phone, otp});
            System.out.println("stand-in server: OTP for " + phone + " is " + otp);
            JsonObject r = ok(Store.obj("otpId", id));
            r.addProperty("code", 200);
            return r;
        }
        if (path.equals("/onboard/v1/otp/verify")) {
            String[] o = otps.get(Store.s(p, "otpId"));
            if (o == null) return err("The OTP has expired. Request a new one");
            if (!o[1].equals(Store.s(p, "otp"))) return err("Incorrect OTP");
            otps.remove(Store.s(p, "otpId"));
            String[] session = store.phoneLogin(o[0]);
            JsonObject d = Store.obj("loginId", session[1]);
            d.addProperty("token", session[0]);
            return ok(d);
        }
        if (path.equals("/onboard/v1/user/login")) {
            Map<String, String> f = Store.form(body);
            String[] login = store.login(f.get("password"));
            if (login == null || !login[1].equals(f.get("username"))) return Store.code(1, 502);
            JsonObject r = store.loginAnswer(login[0], f.get("password"));
            r.remove("statusCode");
            return r;
        }
        String[] login = store.login(headers.getOrDefault("x-token", ""));
        if (login == null) return err("Please log in again");
        if (parts[0].equals("content") && parts.length == 2) {
            JsonObject content = store.data.getAsJsonObject("content");
            return content != null && content.has(parts[1]) ? ok(content.get(parts[1])) : err("No content");
        }
        if (parts[0].equals("school") && parts.length == 3 && parts[1].equals("verify")) {
            if (!Store.s(school, "code").equalsIgnoreCase(parts[2])) return err("Invalid school code");
            JsonObject d = Store.obj("divid", school.get("divid").getAsInt());
            d.addProperty("name", Store.s(school, "divname"));
            d.addProperty("image", "");
            d.add("gradeList", school.get("grades"));
            return ok(d);
        }
        if (parts[0].equals("school") && parts.length == 3 && parts[2].equals("students")) {
            if (!parts[1].equals(Store.s(school, "divid"))) return err("Invalid school");
            Set<String> grades = new HashSet<>();
            for (String q : query.split("&")) if (q.startsWith("grades=")) grades.add(q.substring(7));
            JsonArray out = new JsonArray();
            for (JsonElement g : school.getAsJsonArray("grades")) {
                if (!grades.contains(Store.s(g, "grade"))) continue;
                JsonArray users = new JsonArray();
                for (JsonObject u : store.students(Store.s(g, "grade"))) {
                    JsonObject m = Store.obj("id", Store.s(u, "id"));
                    m.addProperty("name", Store.s(u, "fname") + " " + Store.s(u, "lname"));
                    m.addProperty("mobile", Store.s(u, "mobile1"));
                    users.add(m);
                }
                JsonObject item = Store.obj("gradeInfo", g);
                item.add("users", users);
                out.add(item);
            }
            return ok(out);
        }
        if (path.equals("/onboard/v1/user/limited-access")) {
            List<String> ids = new ArrayList<>();
            for (JsonElement e : p.has("userIds") ? p.getAsJsonArray("userIds") : new JsonArray()) ids.add(e.getAsString());
            if (ids.isEmpty() || !store.addChildren(login[0], ids)) return err("Choose your child");
            return ok(null);
        }
        return null;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject r = Store.obj("ok", true);
        if (data != null) r.add("data", data);
        return r;
    }

    private static JsonObject err(String message) {
        JsonObject r = Store.obj("ok", false);
        r.addProperty("err", message);
        return r;
    }
}
