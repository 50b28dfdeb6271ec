// Stand-in for the app's servers: the Smart Parent e-diary. POST /smartparent/operate (form: request=mealrecord,
// user_id, token, data={"pid","date"}) gives the meals a child ate that day:
// {"success":1,"response_code":200,"response":{"meals":[{"mealid","mealname","foods":[{"name","qty","qtyname"}]}]}};
// a bad token -> success 0, response_code 502; another request -> 501. First data: child 301 has breakfast and
// lunch on every date.
// POST /tracking/operate (same form): getsubscribedroutes -> response.routes [{routeid, starttime, endtime, pubid, sid}]
// (parent 201: morning bus R1 00:00:01-11:59:59 and evening bus R2 12:00:00-23:59:58; others none);
// getlivelocation (data {routeid, date}) -> response.points [{lat, lng, time}] (three points on every route).
package com.drarobex.standin;

import com.google.gson.*;
import java.util.*;

class SmartParent {
    private final Store store;

    SmartParent(Store store) {
        this.store = store;
    }

    /** The answer for a Smart Parent path, or null for other paths. */
    JsonObject answer(String path, Map<String, String> form) {
        if (!path.equals("/smartparent/operate") && !path.equals("/tracking/operate")) return null;
        if (!store.knownToken(form.get("token"))) return status(0, 502);
        if (path.equals("/tracking/operate")) return tracking(form);
        if (!"mealrecord".equals(form.get("request"))) return status(0, 501);
        JsonObject req = JsonParser.parseString(form.get("data")).getAsJsonObject();
        JsonArray meals = new JsonArray();
        if ("301".equals(Store.s(req, "pid"))) {
            meals.add(meal("m1", "Breakfast", food("Idli", 2, "pcs"), food("Milk", 1.5, "cup")));
            meals.add(meal("m2", "Lunch", food("Rice", 1, "bowl"), food("Dal", 0.5, "bowl")));
        }
        JsonObject a = status(1, 200);
        JsonObject r = new JsonObject();
        r.add("meals", meals);
        a.add("response", r);
        return a;
    }

    private JsonObject tracking(Map<String, String> form) {
        JsonObject r = new JsonObject();
        if ("getsubscribedroutes".equals(form.get("request"))) {
            JsonArray routes = new JsonArray();
            if ("201".equals(form.get("user_id"))) {
                routes.add(route("R1", "00:00:01", "11:59:59"));
                routes.add(route("R2", "12:00:00", "23:59:58"));
            }
            r.add("routes", routes);
        } else if ("getlivelocation".equals(form.get("request"))) {
            JsonArray points = new JsonArray();
            String[][] p = {{"12.9716", "77.5946", "07:30"}, {"12.9720", "77.5950", "07:35"}, {"12.9731", "77.5962", "07:40"}};
            for (String[] q : p) {
                JsonObject o = new JsonObject();
                o.addProperty("lat", q[0]);
                o.addProperty("lng", q[1]);
                o.addProperty("time", q[2]);
                points.add(o);
            }
            r.add("points", points);
        } else {
            return status(0, 501);
        }
        JsonObject a = status(1, 200);
        a.add("response", r);
        return a;
    }

    private static JsonObject route(String id, String start, String end) {
        JsonObject o = new JsonObject();
        o.addProperty("routeid", id);
        o.addProperty("starttime", start);
        o.addProperty("endtime", end);
        o.addProperty("pubid", "pub" + id);
        o.addProperty("sid", "s" + id);
        return o;
    }

    private static JsonObject meal(String id, String name, JsonObject... foods) {
        JsonObject m = new JsonObject();
        m.addProperty("mealid", id);
        m.addProperty("mealname", name);
        JsonArray f = new JsonArray();
        for (JsonObject o : foods) f.add(o);
        m.add("foods", f);
        return m;
    }

    private static JsonObject food(String name, double qty, String qtyName) {
        JsonObject f = new JsonObject();
        f.addProperty("name", name);
        f.addProperty("qty", qty);
        f.addProperty("qtyname", qtyName);
        return f;
    }

    private static JsonObject status(int success, int code) {
        JsonObject a = new JsonObject();
        a.addProperty("success", success);
        a.addProperty("response_code", code);
        return a;
    }
}
