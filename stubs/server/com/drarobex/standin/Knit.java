// Stand-in for the app's servers: the community ("Knit") part, /community/* and /discussion/* (JSON bodies with
// loginid + token; answers with "response_code" as CommunityUtils and the ui/community presenters read them).
// Questions and answers share one id space ("discussionid" names either); first data: "discussions" in data.json.
package com.drarobex.standin;

import com.google.gson.*;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.*;

class Knit {
    private final Store store;
    /** Questions and answers by id; an answer has "parent". */
    private final Map<String, JsonObject> posts = new LinkedHashMap<>();
    private int nextId = 1;

    Knit(Store store, JsonArray discussions) {
        this.store = store;
        for (JsonElement e : discussions) {
            JsonObject q = e.getAsJsonObject().deepCopy();
            JsonArray replies = q.has("replies") ? q.remove("replies").getAsJsonArray() : new JsonArray();
            posts.put(Store.s(q, "id"), q);
            for (JsonElement r : replies) {
                r.getAsJsonObject().addProperty("parent", Store.s(q, "id"));
                posts.put(Store.s(r, "id"), r.getAsJsonObject());
            }
        }
    }

    /** The answer to one community path, or null for a path that is not the community's. */
    JsonObject answer(String path, JsonObject p, List<byte[][]> files) {
        String[] login = store.login(Store.s(p, "token"));
        if (login == null) return code(502);
        String me = login[0];
        JsonObject r = code(200), post = posts.get(Store.s(p, "discussionid"));
        switch (path) {
            case "/community/getcommunities":
            case "/community/gettemplates": {
                String kind = path.substring("/community/get".length());
                JsonArray list = new JsonArray();
                for (JsonElement e : store.data(kind)) list.add(stamped(e.getAsJsonObject()));
                r.add(kind, list);
                r.addProperty("lastsyncts", Store.now());
                return r;
            }
            case "/discussion/getdiscussions": {
                String before = p.has("timestamp") && !Store.s(p, "timestamp").equals("-1") ? Store.s(p, "timestamp") : "9999";
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject q : posts.values()) {
                    boolean inCommunity = !p.has("communityid") || array(q, "communities").contains(new JsonPrimitive(Store.s(p, "communityid")));
                    if (!q.has("parent") && inCommunity && Store.s(q, "capturetime").compareTo(before) < 0) list.add(q);
                }
                list.sort((a, b) -> Store.s(b, "capturetime").compareTo(Store.s(a, "capturetime")));
                JsonArray out = new JsonArray();
                for (JsonObject q : list.subList(0, Math.min(10, list.size()))) out.add(question(q, me));
                r.add("discussions", out);
                return r;
            }
            case "/discussion/getdiscussion":
                if (post == null) return code(503);
                r.add("discussion", question(post, me));
                return r;
            case "/discussion/getreplies": {
                if (post == null) return code(503);
                String after = p.has("lastreplyid") ? Store.s(p, "lastreplyid") : "-1";
                boolean on = after.equals("-1");
                JsonArray out = new JsonArray();
                for (JsonObject a : replies(post)) {
                    if (on) out.add(reply(a, me));
                    on |= Store.s(a, "id").equals(after);
                }
                r.add("replies", out);
                return r;
            }
            case "/discussion/read":
                // The app marks a question and its answers read at once: {"discussions": [ids]}.
                if (p.has("discussions")) {
                    for (JsonElement id : p.getAsJsonArray("discussions")) {
                        JsonObject x = posts.get(id.getAsString());
                        if (x == null) return code(503);
                        if (!array(x, "reads").contains(new JsonPrimitive(me))) array(x, "reads").add(me);
                    }
                    return r;
                }
            case "/discussion/upvote":
            case "/discussion/downvote":
            case "/discussion/subscribe": {
                String what = path.substring("/discussion/".length()) + "s";
                JsonObject target = post != null ? post : community(Store.s(p, "discussionid"));
                if (target == null) return code(503);
                if (!target.has(what)) target.add(what, new JsonArray());
                JsonArray set = target.getAsJsonArray(what);
                JsonPrimitive id = new JsonPrimitive(me);
                if (what.equals("subscribes") && set.contains(id)) set.remove(id);
                else if (!set.contains(id)) set.add(id);
                if (what.endsWith("votes")) array(target, what.equals("upvotes") ? "downvotes" : "upvotes").remove(id);
                return r;
            }
            case "/discussion/postdiscussion":
            case "/discussion/postdiscussionwithattachments":
            case "/discussion/postreply":
            case "/discussion/postreplywithattachments": {
                boolean isReply = path.contains("reply");
                if (isReply && (post == null || post.has("parent"))) return code(503);
                if (Store.s(p, "text").trim().isEmpty()) return code(503);
                JsonObject n = new JsonObject();
                n.addProperty("id", (isReply ? "r" : "d") + (100 + nextId++));
                n.addProperty("text", Store.s(p, "text"));
                n.addProperty("tags", Store.s(p, "tags"));
                n.addProperty("capturetime", p.has("capturetime") ? Store.s(p, "capturetime") : Store.now());
                n.addProperty("composer", me);
                if (isReply) n.addProperty("parent", Store.s(post, "id"));
                else n.add("communities", p.has("communities") ? p.get("communities") : new JsonArray());
                JsonArray attachments = new JsonArray();
                for (byte[][] f : files) {
                    String name = new String(f[0], StandardCharsets.UTF_8), id = "a" + (100 + nextId++), url = "/knit/attachments/" + id + "/" + name;
                    store.put(url, f[1]);
                    String type = String.valueOf(URLConnection.guessContentTypeFromName(name));
                    JsonObject a = new JsonObject();
                    a.addProperty("id", id);
                    a.addProperty("name", name);
                    a.addProperty("ext", name.substring(name.lastIndexOf('.') + 1));
                    a.addProperty("type", type);
                    a.addProperty("attachtype", type.startsWith("image/") ? 1 : 2);
                    a.addProperty("size", f[1].length);
                    a.addProperty("mmpath", url);
                    a.addProperty("relpath", "https://app.service.example" + url);
                    attachments.add(a);
                }
                n.add("attachments", attachments);
                posts.put(Store.s(n, "id"), n);
                r.add("response", Store.obj(isReply ? "reply" : "discussion", isReply ? reply(n, me) : question(n, me)));
                return r;
            }
            case "/community/getmembers": {
                JsonArray out = new JsonArray();
                JsonObject c = community(Store.s(p, "communityid"));
                for (JsonElement id : c == null ? new JsonArray() : array(c, "subscribes")) out.add(composer(id.getAsString()));
                r.add("members", out);
                return r;
            }
            case "/community/getleaders": {
                List<String> ids = new ArrayList<>(store.userIds());
                ids.sort(Comparator.comparingInt((String id) -> -points(id)));
                JsonArray out = new JsonArray();
                for (String id : ids) {
                    JsonObject l = composer(id);
                    l.addProperty("points", points(id));
                    l.addProperty("rank", out.size() + 1);
                    l.addProperty("title", title(points(id)));
                    out.add(l);
                }
                r.add("result", out);
                return r;
            }
            case "/community/getprofile": {
                String id = p.has("userid") ? Store.s(p, "userid") : me;
                JsonObject o = composer(id);
                int questions = 0, answers = 0, upvotes = 0;
                for (JsonObject x : posts.values()) {
                    if (!Store.s(x, "composer").equals(id)) continue;
                    if (x.has("parent")) answers++;
                    else questions++;
                    upvotes += array(x, "upvotes").size();
                }
                o.addProperty("points", String.valueOf(points(id)));
                o.addProperty("title", title(points(id)));
                o.addProperty("titlevalue", Math.min(5, 1 + points(id) / 50));
                o.addProperty("questions", String.valueOf(questions));
                o.addProperty("answers", String.valueOf(answers));
                o.addProperty("upvotes", String.valueOf(upvotes));
                o.addProperty("rejected", "0");
                r.add("result", o);
                return r;
            }
            default:
                return null;
        }
    }

    /** A question as CommunityUtils.parseQuestion reads it, seen by user me. */
    private JsonObject question(JsonObject q, String me) {
        JsonObject j = reply(q, me);
        j.addProperty("tags", Store.s(q, "tags"));
        j.addProperty("notify", flag(q, "subscribes", me));
        j.addProperty("readcount", array(q, "reads").size());
        List<JsonObject> replies = replies(q);
        j.addProperty("repliescount", replies.size());
        JsonArray out = new JsonArray();
        for (JsonObject a : replies) out.add(reply(a, me));
        j.add("replies", out);
        JsonArray communities = new JsonArray();
        for (JsonElement c : array(q, "communities")) if (community(c.getAsString()) != null) communities.add(stamped(community(c.getAsString())));
        j.add("communities", communities);
        return j;
    }

    /** An answer as CommunityUtils.parseAnswer reads it (the fields a question shares with it). */
    private JsonObject reply(JsonObject a, String me) {
        JsonObject j = new JsonObject();
        j.addProperty("id", Store.s(a, "id"));
        j.addProperty("text", Store.s(a, "text"));
        j.addProperty("capturetime", Store.s(a, "capturetime"));
        j.addProperty("timestamp", Store.s(a, "capturetime"));
        j.addProperty("upvote", flag(a, "upvotes", me));
        j.addProperty("downvote", flag(a, "downvotes", me));
        j.addProperty("read", flag(a, "reads", me));
        j.addProperty("ismine", Store.s(a, "composer").equals(me) ? 1 : 0);
        j.addProperty("status", 1);
        j.addProperty("upvotes", array(a, "upvotes").size());
        j.addProperty("downvotes", array(a, "downvotes").size());
        j.add("attachments", array(a, "attachments"));
        j.add("composer", composer(Store.s(a, "composer")));
        return j;
    }

    private JsonObject composer(String userId) {
        JsonObject u = store.user(userId), c = new JsonObject();
        c.addProperty("fname", u == null ? "" : Store.s(u, "fname") + " " + Store.s(u, "lname"));
        c.addProperty("profilepicpath", "");
        c.addProperty("profilepicpathcdn", "");
        return c;
    }

    private List<JsonObject> replies(JsonObject q) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : posts.values()) if (Store.s(a, "parent").equals(Store.s(q, "id"))) out.add(a);
        return out;
    }

    /** 5 points a question, 10 an answer, 2 an upvote received. */
    private int points(String userId) {
        int points = 0;
        for (JsonObject x : posts.values()) {
            if (Store.s(x, "composer").equals(userId)) points += (x.has("parent") ? 10 : 5) + 2 * array(x, "upvotes").size();
        }
        return points;
    }

    private static String title(int points) {
        return points >= 50 ? "Guide" : points >= 10 ? "Helper" : "Newcomer";
    }

    private JsonObject community(String id) {
        for (JsonElement c : store.data("communities")) if (Store.s(c, "id").equals(id)) return c.getAsJsonObject();
        return null;
    }

    private static JsonObject stamped(JsonObject o) {
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) if (!e.getKey().equals("subscribes")) c.add(e.getKey(), e.getValue());
        Store.audit(c, "1");
        return c;
    }

    private static int flag(JsonObject o, String set, String userId) {
        return array(o, set).contains(new JsonPrimitive(userId)) ? 1 : 0;
    }

    private static JsonArray array(JsonObject o, String key) {
        if (!o.has(key)) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    private static JsonObject code(int code) {
        return Store.obj("response_code", code);
    }
}
