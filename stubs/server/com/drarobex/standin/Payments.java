// Stand-in for the app's servers: fee payments. The older flow is POST /notes/operate (user_payment, txn_details,
// updatetxndetails, user_txn_history; user_id + token) with its payment page at /pay/<txnid>; the newer one is
// /payment/v1/* ({"ok","err","data"}; X-Login / X-Token headers; NotesAPI calls it /payments/v1/...). Nothing here makes a payment succeed: the payment
// page and the Razorpay checkout can't be reached, so orders and transactions stay unpaid unless a test calls
// Store.pay(id). First data: "payments" in data.json.
package com.drarobex.standin;

import com.google.gson.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

/**
 * Answers the app's fee-payment requests from in-memory state. answer first rewrites the plural
 * /payments/v1/ paths to the singular form, adding the studentId or userId query value as the last
 * segment. It then sends each path to the payment page, to the older request switch or to the
 * newer one. The older flow accepts a request only when the token's login equals user_id; it
 * stores transactions with status 1, charging feepercent of the amount plus 18% tax on that
 * charge, and answers response_code envelopes. The newer flow takes the caller from the X-Token
 * header, shows only collections from conf whose student is among the caller's children, and
 * stores an order with status 2 only while its collection is open; both flows draw ids from the
 * shared nextId counter. Status 3, which only pay sets, is the paid state: it marks a collection
 * paid, lets an invoice be built, and makes a status check answer captured, while any other status
 * answers failed.
 */
class Payments {
    private final Store store;
    private final JsonObject conf;
    /** Old-flow transactions and new-flow orders, by id. */
    private final Map<String, JsonObject> txns = new LinkedHashMap<>(), orders = new LinkedHashMap<>();
    private int nextId = 1;

    Payments(Store store, JsonObject conf) {
        this.store = store;
        this.conf = conf;
    }

    /** Marks a transaction or an order paid (for tests only: nothing in the app can). */
    void pay(String id) {
        if (txns.containsKey(id)) txns.get(id).addProperty("status", 3);
        if (orders.containsKey(id)) orders.get(id).addProperty("status", 3);
    }

    Store.Reply answer(String path, Map<String, String> headers, String body, Map<String, String> f) {
        if (path.startsWith("/payments/v1/")) { // NotesAPI's paths: the user or collection id comes as a query parameter
            String id = f.getOrDefault("studentId", f.getOrDefault("userId", ""));
            path = "/payment/v1/" + path.substring("/payments/v1/".length()) + (id.isEmpty() ? "" : "/" + id);
        }
        if (path.startsWith("/pay/")) {
            JsonObject t = txns.get(path.substring(5));
            String page = "<html><body><h3>Payment page (stand-in)</h3><p>" + (t == null ? "Unknown transaction"
                    : "Rs " + Store.s(t, "amount") + " for " + Store.s(t, "name") + ": the payment service can't be reached, nothing was paid.") + "</p></body></html>";
            return new Store.Reply(200, page.getBytes(StandardCharsets.UTF_8), "text/html");
        }
        if (path.equals("/notes/operate")) return new Store.Reply(200, old(f));
        if (!path.startsWith("/payment/v1/")) return null;
        String[] login = store.login(headers.getOrDefault("x-token", ""));
        if (login == null) return new Store.Reply(200, err("Please log in again"));
        return new Store.Reply(200, newFlow(path.substring("/payment/v1/".length()).split("/"), login[0],
                body.trim().startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject()));
    }

    // ---- older flow ------------------------------------------------------------------------------------------

    private JsonObject old(Map<String, String> f) {
        String[] login = store.login(f.getOrDefault("token", ""));
        if (login == null || !login[0].equals(f.get("user_id"))) return code(502, null);
        switch (f.getOrDefault("request", "")) {
            case "user_payment": {
                JsonObject info = JsonParser.parseString(f.get("paymentinfo")).getAsJsonObject();
                double amount = Double.parseDouble(Store.s(info, "amount"));
                int max = conf.get("maxamount").getAsInt();
                JsonObject fee = Store.obj("maxamount", String.valueOf(max));
                if (amount > max) return code(511, Store.obj("feedetails", fee));
                JsonObject child = store.user(Store.s(info, "paidforuserid"));
                JsonObject t = new JsonObject();
                String id = "TXN" + (1000 + nextId++);
                t.addProperty("txnid", id);
                t.addProperty("userid", login[0]);
                t.addProperty("status", 1);
                double charge = amount * conf.get("feepercent").getAsDouble() / 100, tax = charge * 0.18;
                t.addProperty("amount", String.format(Locale.ROOT, "%.2f", amount + charge + tax));  // what the payment page charges
                t.addProperty("comments", Store.s(info, "comments"));
                t.addProperty("emailid", Store.s(info, "emailid"));
                t.addProperty("name", child == null ? "" : Store.s(child, "fname") + " " + Store.s(child, "lname"));
                t.addProperty("divname", Store.s(store.data.getAsJsonObject("school"), "divname"));
                t.addProperty("feeamount", String.format(Locale.ROOT, "%.2f", charge));
                t.addProperty("feetax", String.format(Locale.ROOT, "%.2f", tax));
                t.addProperty("txndate", now());
                t.addProperty("createdts", now());
                t.addProperty("commentsfield", "purpose");  // the payment page's form fields for the purpose and the transaction id
                t.addProperty("txnidfield", "reference");
                t.addProperty("paymentlink", "https://app.payhost.example/pay/" + id);
                txns.put(id, t);
                fee.addProperty("feeamount", Store.s(t, "feeamount"));
                fee.addProperty("feetax", Store.s(t, "feetax"));
                JsonObject d = t.deepCopy();
                d.add("feedetails", fee);
                return code(200, Store.obj("txndetails", d));
            }
            case "txn_details":
            case "updatetxndetails": {
                JsonObject t = txns.get(f.get("txnid"));
                if (t == null || !Store.s(t, "userid").equals(login[0])) return code(503, null);
                if (f.containsKey("status") && t.get("status").getAsInt() != 3) t.addProperty("status", Integer.parseInt(f.get("status")));
                return code(200, Store.obj("txndetails", t));
            }
            case "user_txn_history": {
                String from = day(f.getOrDefault("startdate", "")), to = day(f.getOrDefault("enddate", "")) + "\uffff";
                JsonArray list = new JsonArray();
                for (JsonObject t : txns.values()) {
                    String day = Store.s(t, "txndate");
                    if (Store.s(t, "userid").equals(login[0]) && day.compareTo(from) >= 0 && day.compareTo(to) <= 0) list.add(t);
                }
                return code(200, Store.obj("txndetails", list));
            }
            default:
                return code(501, null);
        }
    }

    // ---- newer flow --------------------------------------------------------------------------------------------

    private JsonObject newFlow(String[] p, String me, JsonObject body) {
        switch (p[0]) {
            case "events": {
                JsonArray active = new JsonArray(), expired = new JsonArray();
                for (JsonObject c : collections(p[1], me)) {
                    JsonObject e = Store.obj("collectionStudentId", Store.s(c, "id"));
                    e.addProperty("purpose", Store.s(c, "purpose"));
                    e.addProperty("dueDate", Store.s(c, "dueDate"));
                    e.addProperty("amount", money(total(c)));
                    e.addProperty("isPaid", paid(c));
                    (!paid(c) && Store.s(c, "dueDate").compareTo(Store.now()) < 0 ? expired : active).add(e);
                }
                JsonObject d = Store.obj("activePaymentList", active);
                d.add("expiredPaymentList", expired);
                return ok(d);
            }
            case "details": {
                JsonObject c = collection(p[1], me);
                if (c == null) return err("No such payment");
                JsonObject child = store.user(Store.s(c, "studentId")), school = store.data.getAsJsonObject("school");
                JsonObject student = Store.obj("studentName", Store.s(child, "fname") + " " + Store.s(child, "lname"));
                student.addProperty("classGroup", Store.s(child, "classname"));
                student.addProperty("mobileNo", Store.s(store.user(me), "mobile1"));
                student.addProperty("divName", Store.s(school, "divname"));
                student.addProperty("schoolLogo", "");
                JsonArray heads = c.getAsJsonArray("heads").deepCopy();  // the app reads the last head as the total
                JsonObject totalHead = Store.obj("name", "Total");
                totalHead.addProperty("amount", money(total(c)));
                heads.add(totalHead);
                JsonObject details = Store.obj("payementHeads", heads);
                details.addProperty("currency", "INR");
                details.addProperty("minimumAmount", money(minimum(c) * 100 / total(c)) + "%");  // the least share, in percent
                details.addProperty("razorPayKey", "rzp_test_standin");
                details.addProperty("isPartialPaymentAllowed", c.has("partial") && c.get("partial").getAsBoolean());
                JsonObject d = Store.obj("studentDetails", student);
                d.add("paymentDetails", details);
                d.add("paymentMethod", conf.get("methods"));
                d.add("paymentStatus", status(c));
                return ok(d);
            }
            case "order": {
                JsonObject c = collection(Store.s(body, "collectionId"), me);
                if (c == null) return err("No such payment");
                double amount = body.get("amountToSchool").getAsDouble();  // "amount" adds the convenience charge
                boolean partial = c.has("partial") && c.get("partial").getAsBoolean();
                if (status(c).get("code").getAsInt() == 0 && (amount > total(c) || amount < (partial ? minimum(c) : total(c)))) {
                    return err("Enter an amount between " + Store.s(c, "minimumAmount") + " and " + money(total(c)));
                }
                JsonObject d = Store.obj("orderId", "order_" + (1000 + nextId++));
                d.addProperty("amount", Store.s(body, "amount"));
                d.add("paymentStatus", status(c));
                if (status(c).get("code").getAsInt() == 0) {
                    JsonObject o = Store.obj("collectionStudentId", Store.s(c, "id"));
                    o.addProperty("orderId", Store.s(d, "orderId"));
                    o.addProperty("userid", me);
                    o.addProperty("purpose", Store.s(c, "purpose"));
                    o.addProperty("date", now());
                    o.addProperty("paidAmount", Store.s(body, "amount"));
                    o.addProperty("totalAmount", money(total(c)));
                    o.addProperty("status", 2);
                    orders.put(Store.s(d, "orderId"), o);
                }
                return ok(d);
            }
            case "status": {
                JsonObject o = orders.get(Store.s(body, "orderId"));
                if (o == null || !Store.s(o, "userid").equals(me)) return err("No such order");
                if (o.get("status").getAsInt() != 3) o.addProperty("status", 1);  // the payment can't be confirmed here
                JsonObject d = Store.obj("order_id", Store.s(o, "orderId"));
                d.addProperty("status", o.get("status").getAsInt() == 3 ? "captured" : "failed");
                d.addProperty("created_at", System.currentTimeMillis() / 1000);
                return ok(d);
            }
            case "invoice": {  // by order id, or by collection id (the payment screen sends that one)
                JsonObject o = orders.get(p[1]);
                for (JsonObject x : orders.values()) {
                    if (o == null && Store.s(x, "collectionStudentId").equals(p[1]) && x.get("status").getAsInt() == 3) o = x;
                }
                if (o == null || !Store.s(o, "userid").equals(me) || o.get("status").getAsInt() != 3) return err("No receipt: the payment is not complete");
                String pdf = "%PDF-1.4\n% stand-in receipt " + Store.s(o, "orderId") + " " + Store.s(o, "purpose") + " Rs " + Store.s(o, "paidAmount") + "\n%%EOF\n";
                return ok(new JsonPrimitive(Base64.getEncoder().encodeToString(pdf.getBytes(StandardCharsets.UTF_8))));
            }
            case "history": {
                JsonArray list = new JsonArray();
                for (JsonObject o : orders.values()) {
                    JsonObject c = collection(Store.s(o, "collectionStudentId"), me);
                    if (Store.s(o, "userid").equals(me) && c != null && (p[1].equals(me) || Store.s(c, "studentId").equals(p[1]))) list.add(o);
                }
                return ok(list);
            }
            default:
                return err("Unknown request");
        }
    }

    /** The collections of a student (or of all the user's children, given the user's own id) that the user may see. */
    private List<JsonObject> collections(String userId, String me) {
        JsonObject u = store.user(me);
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : conf.getAsJsonArray("collections")) {
            String student = Store.s(e, "studentId");
            boolean mine = u.has("children") && u.getAsJsonArray("children").contains(new JsonPrimitive(student));
            if (mine && (student.equals(userId) || me.equals(userId))) out.add(e.getAsJsonObject());
        }
        return out;
    }

    private JsonObject collection(String id, String me) {
        for (JsonElement e : conf.getAsJsonArray("collections")) {
            if (Store.s(e, "id").equals(id) && !collections(Store.s(e, "studentId"), me).isEmpty()) return e.getAsJsonObject();
        }
        return null;
    }

    /** The time in the zone of this machine, which the app (the device) reads the server's times in. */
    private static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    /** "2026-3-5" (as the app writes dates) as "2026-03-05". */
    private static String day(String d) {
        String[] p = d.split("-");
        return p.length == 3 ? String.format(Locale.ROOT, "%s-%02d-%02d", p[0], Integer.parseInt(p[1]), Integer.parseInt(p[2])) : d;
    }

    private double minimum(JsonObject c) {
        return Double.parseDouble(Store.s(c, "minimumAmount"));
    }

    private double total(JsonObject c) {
        double sum = 0;
        for (JsonElement h : c.getAsJsonArray("heads")) sum += Double.parseDouble(Store.s(h, "amount"));
        return sum;
    }

    private static String money(double amount) {
        return amount == Math.rint(amount) ? String.valueOf((long) amount) : String.format(Locale.ROOT, "%.2f", amount);
    }

    private boolean paid(JsonObject c) {
        for (JsonObject o : orders.values()) if (Store.s(o, "collectionStudentId").equals(Store.s(c, "id")) && o.get("status").getAsInt() == 3) return true;
        return false;
    }

    /** {code, msg}: 0 open, 1 paid, 2 past its due date. */
    private JsonObject status(JsonObject c) {
        int code = paid(c) ? 1 : Store.s(c, "dueDate").compareTo(Store.now()) < 0 ? 2 : 0;
        JsonObject s = Store.obj("code", code);
        s.addProperty("msg", code == 1 ? "This fee is already paid." : code == 2 ? "This payment link has expired." : "Open");
        return s;
    }

    private static JsonObject code(int code, JsonObject response) {
        JsonObject r = Store.obj("response_code", code);
        if (response != null) r.add("response", response);
        return r;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject r = Store.obj("ok", true);
        r.add("data", data);
        return r;
    }

    private static JsonObject err(String message) {
        JsonObject r = Store.obj("ok", false);
        r.addProperty("err", message);
        return r;
    }
}
