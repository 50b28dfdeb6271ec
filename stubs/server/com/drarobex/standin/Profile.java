// Stand-in for the app's servers: the newer student profile, /profile/v1/number/* (add or delete a child's mobile
// number after an OTP sent to that number) and /verification/v1/* (a limited-access "level2" child becomes "level1"
// after an OTP sent to the number registered with the school, or gets a document uploaded for checking). Answers
// {"ok":..,"err":..,"data":..}; calls carry X-Login / X-Token. A child's access, mobiles and validity start from
// data.json "profile" and are kept in the user records (with "document", the uploaded document's status); the user
// JSON the app reads carries the first three.
package com.drarobex.standin;

import com.google.gson.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

class Profile {
    private final Store store;
    /** otpId -> {phone, otp, purpose, "1" once verified}; user id -> {phone, otp} of the verification OTP */
    private final Map<String, String[]> otps = new HashMap<>(), l2Otps = new HashMap<>();

    Profile(Store store, JsonObject profile) {
        this.store = store;
        if (profile == null) return;
        for (Map.Entry<String, JsonElement> e : profile.entrySet()) {
            JsonObject u = store.user(e.getKey());
            if (u != null) e.getValue().getAsJsonObject().entrySet().forEach(f -> u.add(f.getKey(), f.getValue().deepCopy()));
        }
    }

    /** The OTP last sent to a phone number (as the app sent it) by these paths, or null. */
    String otp(String phone) {
        String otp = null;
        for (String[] o : otps.values()) if (o[0].equals(phone)) otp = o[1];
        for (String[] o : l2Otps.values()) if (o[0].equals(phone)) otp = o[1];
        return otp;
    }

    /** Adds a child's access, mobiles and validity to the user JSON the app reads. */
    void describe(JsonObject u, JsonObject j) {
        for (String k : new String[] {"access", "mobiles", "validity"}) if (u.has(k)) j.addProperty(k, Store.s(u, k));
    }

    /** The answer to one path of the profile part, or null for another part's path. */
    JsonObject answer(String path, Map<String, String> headers, byte[] raw) {
        if (!path.startsWith("/profile/v1/") && !path.startsWith("/verification/v1/")) return null;
        String[] login = store.login(headers.getOrDefault("x-token", ""));
        if (login == null) return err("Please log in again");
        String type = headers.getOrDefault("content-type", "");
        JsonObject p = type.startsWith("multipart/")
                ? Store.multipart(raw, type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), new ArrayList<>())
                : raw.length > 0 ? JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
        String[] parts = path.split("/");
        switch (path) {
            case "/profile/v1/number/otp/send": {
                if (!digits(Store.s(p, "phone")).matches("\\d{8,10}")) return err("Enter a valid mobile number");
                String id = UUID.randomUUID().toString();
                otps.put(id, new String[] {Store.s(p, "phone"), newOtp(Store.s(p, "phone")), Store.s(p, "purpose"), ""});
                return ok(Store.obj("otpId", id));
            }
            case "/profile/v1/number/otp/verify": {
                String[] o = otps.get(Store.s(p, "otpId"));
                if (o == null) return err("The OTP has expired. Request a new one");
                if (!o[1].equals(Store.s(p, "otp"))) return err("Incorrect OTP");
                o[3] = "1";
                return ok(Store.obj("loginId", store.phoneLogin(digits(o[0]))[1]));
            }
            case "/profile/v1/number/add":
            case "/profile/v1/number/delete": {
                String[] o = otps.get(Store.s(p, "otpId"));
                if (o == null || !o[3].equals("1")) return err("Verify the number first");
                List<JsonObject> children = new ArrayList<>();
                for (JsonElement id : p.has("userIds") ? p.getAsJsonArray("userIds") : new JsonArray()) {
                    if (!isChild(login[0], id.getAsString())) return err("Choose your child");
                    children.add(store.user(id.getAsString()));
                }
                if (children.isEmpty()) return err("Choose your child");
                String phone = digits(o[0]);
                for (JsonObject child : children) {
                    List<String> mobiles = new ArrayList<>();
                    for (String m : Store.s(child, "mobiles").split(",")) if (!m.isEmpty() && !m.equals(phone)) mobiles.add(m);
                    if (path.endsWith("add")) mobiles.add(phone);
                    child.addProperty("mobiles", String.join(",", mobiles));
                    child.addProperty("systemUpdatedAt", Store.now());
                }
                otps.remove(Store.s(p, "otpId"));
                return ok(null);
            }
            case "/verification/v1/document/status": {
                JsonArray list = new JsonArray();
                JsonObject me = store.user(login[0]);
                for (JsonElement id : me.has("children") ? me.getAsJsonArray("children") : new JsonArray()) {
                    JsonObject child = store.user(id.getAsString());
                    if (child != null && child.has("document")) list.add(child.get("document"));
                }
                return ok(Store.obj("documentStatus", list));
            }
            case "/verification/v1/document/upload": {
                String name = "documents/" + UUID.randomUUID() + ".jpg";
                store.put("/" + name, Store.s(p, "file").getBytes(StandardCharsets.ISO_8859_1));
                return ok(Store.obj("fileName", name));
            }
            default:
        }
        if (parts.length < 5 || !isChild(login[0], parts[3])) return err("Choose your child");
        JsonObject child = store.user(parts[3]);
        if (path.endsWith("/otp/send")) {
            String phone = digits(Store.s(p, "phone"));
            if (!Arrays.asList(Store.s(child, "mobiles").split(",")).contains(phone)) return err("This number is not registered with the school");
            l2Otps.put(parts[3], new String[] {Store.s(p, "phone"), newOtp(Store.s(p, "phone"))});
            return ok(null);
        }
        if (path.endsWith("/otp/verify")) {
            String[] o = l2Otps.get(parts[3]);
            if (o == null) return err("The OTP has expired. Request a new one");
            if (!o[1].equals(Store.s(p, "otp"))) return err("Incorrect OTP");
            l2Otps.remove(parts[3]);
            child.addProperty("access", "level1");
            child.addProperty("systemUpdatedAt", Store.now());
            return ok(null);
        }
        if (path.endsWith("/document")) {
            JsonObject d = Store.obj("_id", "doc" + parts[3]);
            d.addProperty("userId", parts[3]);
            d.addProperty("url", Store.s(p, "url"));
            d.addProperty("status", "pending");
            child.add("document", d);
            return ok(d);
        }
        return null;
    }

    private static String digits(String phone) {
        String d = phone.replaceAll("\\D", "");
        return d.length() == 12 && d.startsWith("91") ? d.substring(2) : d.length() == 11 && d.startsWith("974") ? d.substring(3) : d;
    }

    private boolean isChild(String userId, String id) {
        JsonObject u = store.user(userId);
        return u != null && store.user(id) != null && u.has("children") && u.getAsJsonArray("children").contains(new JsonPrimitive(id));
    }

    private static String newOtp(String phone) {
        String otp = String.valueOf(1000 + new Random().nextInt(9000));
        System.out.println("stand-in server: OTP for " + phone + " is " + otp);
        return otp;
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
