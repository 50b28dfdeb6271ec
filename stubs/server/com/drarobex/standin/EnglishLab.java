// Stand-in for the app's servers: the English lab report (api.exampleapp.example/iam/v1/el/report/...), from the
// data file's "englishlab" key. GET {divId}/summary?userId= -> {"ok","err","data":{grades, lastUpdated,
// schoolTopStudents, indiaTopStudents}}; GET {x}/details -> {"success","message","data":{totalCount, pageSize,
// gradeWiseReports}} of the classes of the asked grades (repeated "grades"), a page at a time;
// GET {x}/details/download -> the report file; GET classgroup/{groupId} -> {"success","message","data":[students]}.
// The app's detail call (DetailFragment -> DetailPresenterImpl.fetchDetailData) sends the division in the
// X-Server-Url header, the user id in the path and the page number in the "userId" query: they are read there.
// The X-Token / X-Showcase-Type headers of the report carry placeholders in the app and are not checked.
// Speaking showcase (X-Login / X-Token of a log-in, else ok false "Not authorized"): GET /iam/v1/el/showcase/{userId}/grades
// -> data {gradeList: [{grade, name}]} (empty for a user without classes); GET .../submissions?grade=&sToken= -> data
// {selectedSubmissions: [{title, publishedTime, submissions: [{id, name, img, audioUrl}]}], sToken: the cursor "grade:next index", past the end an empty page}.
// GET /englishlab/homework?user_id=..&grade=..&login_id=..&token=.. (any app host): the homework page (HTML).
package com.drarobex.standin;

import com.google.gson.*;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;

class EnglishLab {
    private static final int PAGE_SIZE = 10;
    private final Store store;
    private final JsonObject data;

    EnglishLab(Store store, JsonObject data) {
        this.store = store;
        this.data = data == null ? new JsonObject() : data;
    }

    Store.Reply answer(String path, Map<String, String> headers, String query) {
        if (path.startsWith("/iam/v1/el/showcase/")) return showcase(path, headers, query(query));
        if (path.equals("/englishlab/homework")) {
            Map<String, List<String>> q = query(query);
            boolean known = store.login(q.getOrDefault("token", List.of("")).get(0)) != null;
            String page = "<html><body><h1>" + (known ? "Speaking practice, grade " + q.getOrDefault("grade", List.of("")).get(0) : "Please log in again") + "</h1></body></html>";
            return new Store.Reply(200, page.getBytes(StandardCharsets.UTF_8), "text/html");
        }
        if (!path.startsWith("/iam/v1/el/report/")) return null;
        String[] parts = path.substring("/iam/v1/el/report/".length()).split("/");
        Map<String, List<String>> q = query(query);
        if (parts.length == 2 && parts[0].equals("classgroup")) {
            JsonObject group = data.getAsJsonObject("classgroups").getAsJsonObject(parts[1]);
            if (group == null) return new Store.Reply(200, failed("No class group " + parts[1]));
            JsonObject a = failed("");
            a.addProperty("success", true);
            a.add("data", group.get("students"));
            return new Store.Reply(200, a);
        }
        if (parts.length == 2 && parts[1].equals("summary")) {
            JsonObject division = division(parts[0]);
            JsonObject a = new JsonObject();
            a.addProperty("ok", division != null);
            if (division == null) a.addProperty("err", "No report for division " + parts[0]);
            else a.add("data", division.get("summary"));
            return new Store.Reply(200, a);
        }
        if (parts.length >= 2 && parts[1].equals("details")) {
            boolean download = parts.length == 3 && parts[2].equals("download");
            JsonObject division = division(download ? parts[0] : headers.getOrDefault("x-server-url", ""));
            if (division == null) return new Store.Reply(200, failed("No report for this division"));
            List<String> grades = q.getOrDefault("grades", List.of());
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement c : division.getAsJsonArray("classes")) {
                if (grades.contains(Store.s(c, "grade"))) rows.add(c.getAsJsonObject());
            }
            if (download) {
                StringBuilder sheet = new StringBuilder("Class\tHW not done\tParticipation\n");
                for (JsonObject c : rows) sheet.append(Store.s(c, "className")).append('\t').append(Store.s(c, "homeWorkNotDoneCount")).append('\t').append(Store.s(c, "participationStatus")).append('\n');
                return new Store.Reply(200, sheet.toString().getBytes(StandardCharsets.UTF_8), "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            }
            int page = Math.max(1, Integer.parseInt(q.getOrDefault("userId", List.of("1")).get(0)));
            JsonArray out = new JsonArray();
            for (JsonObject c : rows.subList(Math.min(rows.size(), (page - 1) * PAGE_SIZE), Math.min(rows.size(), page * PAGE_SIZE))) {
                JsonObject row = c.deepCopy();
                row.remove("grade");
                out.add(row);
            }
            JsonObject d = new JsonObject();
            d.addProperty("totalCount", rows.size());
            d.addProperty("pageSize", PAGE_SIZE);
            d.add("gradeWiseReports", out);
            JsonObject a = failed("");
            a.addProperty("success", true);
            a.add("data", d);
            return new Store.Reply(200, a);
        }
        return null;
    }

    private Store.Reply showcase(String path, Map<String, String> headers, Map<String, List<String>> q) {
        String[] parts = path.substring("/iam/v1/el/showcase/".length()).split("/");
        JsonObject a = new JsonObject();
        if (store.login(headers.getOrDefault("x-token", "")) == null || parts.length != 2) {
            a.addProperty("ok", false);
            a.addProperty("err", "Not authorized");
            return new Store.Reply(200, a);
        }
        JsonObject showcase = data.getAsJsonObject("showcase"), d = new JsonObject();
        if (parts[1].equals("grades")) {
            JsonArray grades = showcase.getAsJsonObject("grades").getAsJsonArray(parts[0]);
            d.add("gradeList", grades == null ? new JsonArray() : grades);
        } else {
            String grade = q.getOrDefault("grade", List.of("")).get(0), token = q.getOrDefault("sToken", List.of("")).get(0);
            if (token.contains(":")) {  // the cursor carries the grade of its first page (the app asks for more without one)
                String[] cursor = token.split(":", 2);
                grade = cursor[0];
                token = cursor[1];
            }
            List<JsonElement> all = new ArrayList<>();
            for (JsonElement e : showcase.getAsJsonArray("submissions")) {
                if (grade.isEmpty() || grade.equals(Store.s(e, "grade"))) all.add(e);
            }
            int from = token.isEmpty() ? 0 : Integer.parseInt(token), to = Math.min(all.size(), from + PAGE_SIZE);
            JsonArray page = new JsonArray();
            for (JsonElement e : all.subList(Math.min(from, to), to)) page.add(e);
            d.add("selectedSubmissions", page);
            d.addProperty("sToken", grade + ":" + to);  // past the end: an empty page, so the list stops asking
        }
        a.addProperty("ok", true);
        a.add("data", d);
        return new Store.Reply(200, a);
    }

    private JsonObject division(String divId) {
        JsonObject divisions = data.getAsJsonObject("divisions");
        return divisions == null ? null : divisions.getAsJsonObject(divId);
    }

    private static JsonObject failed(String message) {
        JsonObject a = new JsonObject();
        a.addProperty("success", false);
        a.addProperty("message", message);
        return a;
    }

    private static Map<String, List<String>> query(String query) {
        Map<String, List<String>> out = new HashMap<>();
        if (query == null || query.isEmpty()) return out;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            out.computeIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
                    .add(kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return out;
    }
}
