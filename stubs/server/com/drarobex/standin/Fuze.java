// Stand-in for the app's servers: Fuze contest submissions (NotesAPI.submitSubmissions, POST /iam/v1/el/submissions on
// api.notesapp.example; X-Login / X-Token headers; body {activityType "contest", classId = the contest id, userId, divId,
// grade, mediaId = the uploaded file's key, mediaType}) -> HTTP 200 {"ok":true,"err":"","data":{"submissionId"}};
// an unknown token -> HTTP 401 {"ok":false,"err":..}. The file itself is PUT to the media store beforehand.
// GET /iam/v1/el/submissions?userId=.. -> data [{submissionId, title (the contest's, data.json "fuze"), mediaType, mediaId,
// createdAt}] of that user; DELETE /iam/v1/el/submissions/{submissionId}?userId=.. -> ok (unknown id -> ok false).
package com.drarobex.standin;

import com.google.gson.*;
import java.util.*;

class Fuze {
    private final Store store;
    final List<JsonObject> submissions = new ArrayList<>();

    Fuze(Store store) {
        this.store = store;
    }

    /** The reply to a submission, or null for another path. */
    Store.Reply answer(String method, String path, Map<String, String> headers, String body) {
        if (!path.startsWith("/iam/v1/el/submissions")) return null;
        if (store.login(headers.getOrDefault("x-token", "")) == null) {
            JsonObject r = Store.obj("ok", false);
            r.addProperty("err", "Please log in again");
            return new Store.Reply(401, r);
        }
        if (method.equals("GET") || method.equals("DELETE")) return listOrDelete(method, path, Store.form(body));
        if (!method.equals("POST") || !path.equals("/iam/v1/el/submissions")) return null;
        JsonObject s = JsonParser.parseString(body).getAsJsonObject();
        s.addProperty("submissionId", String.valueOf(submissions.size() + 1));
        s.addProperty("createdAt", Store.now());
        submissions.add(s);
        JsonObject r = Store.obj("ok", true);
        r.addProperty("err", "");
        r.add("data", Store.obj("submissionId", String.valueOf(submissions.size())));
        return new Store.Reply(200, r);
    }

    private Store.Reply listOrDelete(String method, String path, Map<String, String> query) {
        String userId = query.getOrDefault("userId", "");
        JsonObject r = Store.obj("ok", true);
        r.addProperty("err", "");
        if (method.equals("DELETE")) {
            String id = path.substring(path.lastIndexOf('/') + 1);
            boolean removed = submissions.removeIf(s -> Store.s(s, "submissionId").equals(id) && Store.s(s, "userId").equals(userId));
            r.addProperty("ok", removed);
            if (!removed) r.addProperty("err", "No such submission");
            return new Store.Reply(200, r);
        }
        JsonObject contests = store.data.has("fuze") ? store.data.getAsJsonObject("fuze").getAsJsonObject("contests") : new JsonObject();
        JsonArray list = new JsonArray();
        for (JsonObject s : submissions) {
            if (!Store.s(s, "userId").equals(userId)) continue;
            JsonObject o = new JsonObject();
            for (String k : new String[]{"submissionId", "mediaType", "mediaId", "createdAt"}) o.addProperty(k, Store.s(s, k));
            o.addProperty("title", contests.has(Store.s(s, "classId")) ? contests.get(Store.s(s, "classId")).getAsString() : "");
            list.add(o);
        }
        r.add("data", list);
        return new Store.Reply(200, r);
    }
}
