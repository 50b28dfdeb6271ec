// Stand-in for the app's servers: the store (users, groups, notes, logins, OTPs, uploads) and the answers to the REST
// paths (log-in, sign-up, passwords and OTPs, /notesv3/operate, stories) and to the websocket requests that the app
// sends, in the shapes that the app's parsers read (NoteUtils.decodeLoginData, parseUser, parseChannel, parseNote; the
// login presenters; UoloWebSocketClient). Community: Knit.java; onboarding: Onboard.java; payments: Payments.java; the quiz service:
// Quiz.java.
// First data: stubs/server/data.json.
package com.drarobex.standin;

import com.google.gson.*;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.*;

public class Store {
    /** An open websocket. */
    public abstract static class Peer {
        String userId;
        public abstract void send(String text);
        public abstract void close();
    }

    public static class Reply {
        final int status;
        final byte[] body;
        final String type;
        Reply(int status, Object json) {
            this(status, json.toString().getBytes(StandardCharsets.UTF_8), "application/json");
        }
        Reply(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }
    }

    private final Path file;
    JsonObject data;
    private final Map<String, JsonObject> users = new LinkedHashMap<>(), groups = new LinkedHashMap<>();
    private final List<JsonObject> notes = new ArrayList<>();
    /** token -> {user id, login id} */
    private final Map<String, String[]> sessions = new HashMap<>();
    /** phone -> {otp, key, count}; phone -> password key (after a verified OTP) */
    private final Map<String, String[]> otps = new HashMap<>();
    private final Map<String, String> passwordKeys = new HashMap<>();
    private final Set<Peer> peers = new HashSet<>();
    private final List<JsonObject> submissions = new ArrayList<>();
    /** Files put to any of the app's hosts (uploads), by path. */
    private final Map<String, byte[]> files = new HashMap<>();
    private int nextId = 1;
    private Knit knit;
    private Onboard onboard;
    private Payments payments;
    private Classes classes;
    private SmartParent smartParent;
    private Attendance attendance;
    private Quiz quiz;
    private Profile profile;
    private EnglishLab englishLab;
    private Fuze fuze;

    Store(Path file) throws Exception {
        this.file = file;
        reset();
    }

    /** Back to the first data of the data file (open sockets are closed, logins forgotten). */
    public synchronized void reset() throws Exception {
        closeSockets();
        data = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        users.clear();
        groups.clear();
        notes.clear();
        sessions.clear();
        otps.clear();
        passwordKeys.clear();
        submissions.clear();
        files.clear();
        for (JsonElement u : data.getAsJsonArray("users")) users.put(s(u, "id"), u.getAsJsonObject());
        for (JsonElement g : data.getAsJsonArray("groups")) groups.put(s(g, "id"), g.getAsJsonObject());
        for (JsonElement n : data.getAsJsonArray("notes")) notes.add(n.getAsJsonObject());
        knit = new Knit(this, array(data, "discussions"));
        onboard = new Onboard(this);
        payments = new Payments(this, data.getAsJsonObject("payments"));
        classes = new Classes(this);
        smartParent = new SmartParent(this);
        attendance = new Attendance(this, data.getAsJsonObject("attendance"));
        quiz = new Quiz(this, data.getAsJsonObject("quiz"));
        profile = new Profile(this, data.getAsJsonObject("profile"));
        englishLab = new EnglishLab(this, data.getAsJsonObject("englishlab"));
        fuze = new Fuze(this);
    }

    // ---- what tests may read -------------------------------------------------------------------------------

    /** The OTP last sent to this phone number (the stand-in's "SMS"), or null. */
    public synchronized String otp(String phone) {
        String[] o = otps.get(phone);
        return o != null ? o[0] : onboard.otp(phone) != null ? onboard.otp(phone) : profile.otp(phone);
    }

    /** A user's record as the data file has it (with password), or null. */
    public synchronized JsonObject user(String id) {
        return users.get(id);
    }

    /** A group's record (members, admins...), or null. */
    public synchronized JsonObject group(String id) {
        return groups.get(id);
    }

    /** The reads of a note that update_notes recorded: [{userid, readts, opinion, resptxt}] (e.g. an RSVP answer). */
    public synchronized JsonArray reads(String noteId) {
        for (JsonObject n : notes) if (s(n, "id").equals(noteId)) return array(n, "reads").deepCopy();
        return new JsonArray();
    }

    /** All notes, in the shape the app parses. */
    public synchronized List<JsonObject> notes() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : notes) out.add(noteJson(n));
        return out;
    }

    /** Marks an old-flow transaction (TXN...) or a new-flow order (order_...) paid: for tests only, nothing in the app can. */
    public synchronized void pay(String id) {
        payments.pay(id);
    }

    /**
     * A text note from a user to a group (its id) or, with toUser, to one user (its id), as if that
     * user's app had sent compose_note: stored, and pushed to the receivers' open sockets. Returns the reply.
     */
    public synchronized JsonObject compose(String fromUserId, String to, boolean toUser, String title, String message) {
        return compose(fromUserId, to, toUser, 1, title, message);
    }

    /**
     * The same with the app's note type, as its composers send it: 2 checklist (message [{"item", "status": 0}],
     * title the note text), 4 RSVP (message {"beginTime", "endTime" "yyyy-MM-dd HH:mm:ss", "allDay", "location",
     * "description", "response": -1}, title the event's title).
     */
    public synchronized JsonObject compose(String fromUserId, String to, boolean toUser, int noteType, String title, String message) {
        JsonObject note = obj("lid", String.valueOf(System.nanoTime()));
        note.addProperty(toUser ? "receiveruserids" : "receivergroupids", to);
        note.addProperty("title", title);
        note.addProperty("msg", message);
        note.addProperty("note_type", noteType);
        JsonObject req = obj("request", "compose_note/v3.0");
        req.add("note", note);
        return compose(null, req, users.get(fromUserId));
    }

    /** A two-way group that a user creates (as create_group/v3.0 does), e.g. one others then join by its code. */
    public synchronized JsonObject createGroup(String byUserId, String name) {
        return groupJson(newGroup(byUserId, name, ""));
    }

    private JsonObject newGroup(String by, String name, String description) {
        JsonObject g = new JsonObject();
        String id = String.valueOf(600 + groups.size() + nextId++);
        g.addProperty("id", id);
        g.addProperty("name", name);
        g.addProperty("desc", description);
        g.addProperty("gtype", 1);
        g.addProperty("commtype", 2);
        g.addProperty("uniquecode", "GR" + id);
        g.add("members", array(new JsonPrimitive(by)));
        g.add("admins", array(new JsonPrimitive(by)));
        g.addProperty("systemUpdatedAt", now());
        groups.put(id, g);
        return g;
    }

    /** Fuze contest submissions sent to /iam/v1/el/submissions (their JSON bodies). */
    public synchronized List<JsonObject> contestSubmissions() {
        return new ArrayList<>(fuze.submissions);
    }

    /** "Write to us" requests sent to /support/v1/request. */
    public synchronized List<JsonObject> supportRequests() {
        return new ArrayList<>(classes.supportRequests);
    }

    /** The attendance module's state (marks received, pings; expire tokens, revoke users). */
    public synchronized Attendance attendance() {
        return attendance;
    }

    /** True for the token of a current login. */
    synchronized boolean knownToken(String token) {
        return sessions.containsKey(token);
    }

    /** Quiz answers sent with quiz_submit_data/v3.0 (the "data" JSON of each). */
    public synchronized List<JsonObject> submissions() {
        return new ArrayList<>(submissions);
    }

    // ---- REST ---------------------------------------------------------------------------------------------

    synchronized Reply http(String method, String path, Map<String, String> headers, byte[] raw, String query) {
        // Every PUT, on any path, is kept whole in memory under that path, with a later PUT
        // replacing the earlier one. It is answered with a JSON status body and no login check.
        // S3, whose ETag header Server adds to this reply, answers a successful PUT with an empty
        // body instead.
        if (method.equals("PUT")) {
            files.put(path, raw);
            return new Reply(200, status(1));
        }
        // A stored file always comes back as application/octet-stream, whatever Content-Type its
        // PUT carried, unlike S3, which gives back the type stored with the object. The query
        // string plays no part in the lookup, because only the path before '?' reaches here.
        if (method.equals("GET") && files.containsKey(path)) return new Reply(200, files.get(path), "application/octet-stream");
        if (path.startsWith("/community/") || path.startsWith("/discussion/")) {
            String type = headers.getOrDefault("content-type", "");
            List<byte[][]> files = new ArrayList<>();
            JsonObject p = type.startsWith("multipart/") ? multipart(raw, type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), files)
                    : JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject a = knit.answer(path, p, files);
            if (a != null) return new Reply(200, a);
        }
        Reply report = englishLab.answer(path, headers, query);
        if (report != null) return report;
        String body = new String(raw, StandardCharsets.UTF_8);
        Reply submitted = fuze.answer(method, path, headers, body.isEmpty() ? query : body);
        if (submitted != null) return submitted;
        Reply paid = payments.answer(path, headers, body, form(body.isEmpty() ? query : body));
        if (paid != null) return paid;
        if (path.equals("/httpconverted/")) {  // a websocket request sent over REST; the same answer
            JsonObject req = JsonParser.parseString(body).getAsJsonObject();
            Peer rest = new Peer() {
                public void send(String text) {
                }

                public void close() {
                }
            };
            try {
                return new Reply(200, answer(rest, req));
            } catch (RuntimeException e) {
                e.printStackTrace();
                return new Reply(200, fail(req, 503, String.valueOf(e)));
            }
        }
        JsonObject quizAnswer = quiz.answer(method, path, headers, body, query);
        if (quizAnswer != null) return new Reply(200, quizAnswer);
        JsonObject classAnswer = classes.answer(path, body, query);
        if (classAnswer != null) return new Reply(200, classAnswer);
        JsonObject profileAnswer = profile.answer(path, headers, raw);
        if (profileAnswer != null) return new Reply(200, profileAnswer);
        if (path.startsWith("/onboard/")) {
            JsonObject a = onboard.answer(method, path, headers, body, query);
            if (a != null) return new Reply(200, a);
        }
        Map<String, String> f = form(body.isEmpty() ? query : body);
        Reply attendanceReply = attendance.answer(path, f);
        if (attendanceReply != null) return attendanceReply;
        JsonObject smartParentAnswer = smartParent.answer(path, f);
        if (smartParentAnswer != null) return new Reply(200, smartParentAnswer);
        switch (path) {
            case "/rest/loginuser/3.1":
            case "/rest/loginuser": {
                JsonObject u = basicAuth(headers.get("authorization"));
                if (u == null) return new Reply(401, status(0));
                return new Reply(200, login(u, newSession(u, null)));
            }
            case "/rest/resetpwd": {
                JsonObject u = basicAuth(headers.get("authorization"));
                if (u == null) return new Reply(401, status(0));
                u.addProperty("password", f.get("new_password"));
                u.addProperty("chngpwd", 0);
                JsonObject r = status(1);
                r.add("data", obj("token", newSession(u, lastLogin(s(u, "id")))[0]));
                return new Reply(200, r);
            }
            case "/notes/userexists":
            case "/notes/phoneexists": {
                JsonObject r = status(1);
                r.add("data", obj("exists", byName(f.containsKey("email") ? f.get("email") : f.get("phoneno")) != null ? 1 : 0));
                return new Reply(200, r);
            }
            case "/notesv3/signup":
                return new Reply(200, signUp(JsonParser.parseString(f.get("data")).getAsJsonObject()));
            case "/notesv3/requestotp":
                return new Reply(200, requestOtp(f.get("username")));
            case "/notesv3/verifyotp":
                return new Reply(200, verifyOtp(f.get("username"), f.get("otp"), f.get("key")));
            case "/notesv3/changepwd": {
                String name = f.get("username");
                JsonObject u = byName(name);
                if (u == null || f.get("key") == null || !f.get("key").equals(passwordKeys.get(name))) return new Reply(200, code(0, 607));
                passwordKeys.remove(name);
                u.addProperty("password", f.get("password"));
                u.addProperty("chngpwd", 0);
                return new Reply(200, status(1));
            }
            case "/notesv3/operate":
                return new Reply(200, operate(f));
            case "/contentdata/getStories":
            case "/contentdata/readstory": {
                String[] login = sessions.get(f.getOrDefault("token", ""));
                StringBuilder html = new StringBuilder("<html><body>");
                if (login == null) html.append("<p>Please log in again.</p>");
                for (JsonElement e : login == null ? new JsonArray() : array(data, "stories")) {
                    JsonObject st = e.getAsJsonObject();
                    if (path.endsWith("getStories")) {
                        html.append("<p><a href=\"readstory?storyid=").append(s(st, "id")).append("\">").append(s(st, "title")).append("</a></p>");
                    } else if (s(st, "id").equals(f.get("storyid"))) {
                        html.append("<h3>").append(s(st, "title")).append("</h3><p>").append(s(st, "body")).append("</p>");
                        if (!st.has("readers")) st.add("readers", new JsonArray());
                        if (!contains(array(st, "readers"), login[0])) st.getAsJsonArray("readers").add(login[0]);
                    }
                }
                return new Reply(200, html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8), "text/html");
            }
            default:
                return new Reply(404, code(0, 404));
        }
    }

    /** The form requests on /notesv3/operate ("request" picks the action; token and user_id as on the socket). */
    private JsonObject operate(Map<String, String> f) {
        JsonObject req = new JsonObject();
        f.forEach(req::addProperty);
        String name = s(req, "request");
        String[] login = session(req);
        if (login == null) return fail(req, 502, "token expired");
        JsonObject u = users.get(login[0]);
        switch (name) {
            case "change_password/v3.0": {
                u.addProperty("password", s(req, "new_password"));
                u.addProperty("chngpwd", 0);
                sessions.remove(s(req, "token"));
                return ok(req, obj("data", obj("token", newSession(u, login[1])[0])));
            }
            case "logout/v3.0":
                sessions.remove(s(req, "token"));
                return ok(req, new JsonObject());
            case "upgrade_app/v3.0": {
                JsonObject r = login(u, new String[] {s(req, "token"), login[1]});
                r.addProperty("success", 1);
                r.addProperty("request", name);
                return r;
            }
            case "quiz_submit_data/v3.0":
                submissions.add(JsonParser.parseString(s(req, "data")).getAsJsonObject());
                return ok(req, new JsonObject());
            case "delete_scheduled_notes/v3.0":
                deleteScheduled(JsonParser.parseString(s(req, "notes")).getAsJsonArray(), login[0]);
                return ok(req, new JsonObject());
            default:
                return fail(req, 501, "unknown request");
        }
    }

    /** Takes the listed groups ({id, group_id}) off the user's scheduled notes. */
    private void deleteScheduled(JsonArray list, String userId) {
        for (JsonElement e : list) {
            for (JsonObject n : notes) {
                if (!s(n, "id").equals(s(e, "id")) || !s(n, "systemCreatedBy").equals(userId) || !n.has("scheduledts")) continue;
                n.addProperty("group", s(n, "group").replace(s(e, "group_id"), "").replaceAll("^,+|,+$", "").replace(",,", ","));
                if (s(n, "group").isEmpty()) n.addProperty("systemIsDeleted", true);
                n.addProperty("systemUpdatedAt", now());
            }
        }
    }

    /** Who may read a note: its group's members (and their parents), or its receiver. */
    private Set<String> readers(JsonObject n) {
        Set<String> ids = new HashSet<>();
        for (JsonObject u : users.values()) if (!s(u, "id").equals(s(n, "systemCreatedBy")) && sees(u, n) && u.has("password")) ids.add(s(u, "id"));
        return ids;
    }

    /** Records the user's read of a note (first read time), with the user's opinion and response text. */
    private void read(JsonObject n, String userId, JsonObject update) {
        if (!n.has("reads")) n.add("reads", new JsonArray());
        JsonObject r = null;
        for (JsonElement e : n.getAsJsonArray("reads")) if (s(e, "userid").equals(userId)) r = e.getAsJsonObject();
        if (r == null) {
            r = obj("userid", userId);
            r.addProperty("readts", now());
            n.getAsJsonArray("reads").add(r);
        }
        for (String k : new String[] {"opinion", "resptxt"}) if (update.has(k)) r.add(k, update.get(k));
    }

    private JsonObject signUp(JsonObject d) {
        String cell = s(d, "cell"), email = s(d, "email");
        if (byName(cell) != null || (!email.isEmpty() && byName(email) != null)) return code(0, 605);
        JsonObject u = new JsonObject();
        u.addProperty("id", String.valueOf(1000 + users.size() + nextId++));
        u.addProperty("fname", s(d, "fname"));
        u.addProperty("lname", s(d, "lname"));
        u.addProperty("roleid", d.has("roleid") ? d.get("roleid").getAsInt() : 6);
        u.addProperty("mobile1", cell);
        u.addProperty("email", email);
        u.addProperty("password", s(d, "pwd"));
        users.put(s(u, "id"), u);
        JsonObject r = status(1);
        r.add("data", obj("user_id", s(u, "id")));
        return r;
    }

    private JsonObject requestOtp(String phone) {
        JsonObject u = byName(phone);
        if (u == null) return code(0, 600);
        String[] o = otps.get(phone);
        int count = o == null ? 1 : Integer.parseInt(o[2]) + 1;
        if (count > 5) return code(0, 601);
        String otp = String.valueOf(1000 + new Random().nextInt(9000));
        String key = UUID.randomUUID().toString();
        otps.put(phone, new String[] {otp, key, String.valueOf(count)});
        System.out.println("stand-in server: OTP for " + phone + " is " + otp);
        JsonObject r = code(1, 200);
        r.add("data", obj("key", key));
        return r;
    }

    private JsonObject verifyOtp(String phone, String otp, String key) {
        String[] o = otps.get(phone);
        if (o == null || !o[1].equals(key)) return code(0, 607);
        if (!o[0].equals(otp)) return code(0, 608);
        otps.remove(phone);
        String passwordKey = UUID.randomUUID().toString();
        passwordKeys.put(phone, passwordKey);
        JsonObject r = code(1, 200);
        r.add("data", obj("key", passwordKey));
        return r;
    }

    /** The log-in answer: the user and any children, the modules, the login details with a new token. */
    private JsonObject login(JsonObject u, String[] session) {
        JsonArray list = new JsonArray();
        list.add(userJson(u));
        for (JsonElement c : array(u, "children")) list.add(userJson(users.get(c.getAsString())));
        JsonObject details = data.getAsJsonObject("logindetails").deepCopy();
        details.addProperty("token", session[0]);
        details.addProperty("loginid", session[1]);
        details.addProperty("deviceuniqid", "dev-" + session[1]);
        details.addProperty("username", s(u, "mobile1"));
        details.addProperty("chngpwd", u.has("chngpwd") ? u.get("chngpwd").getAsInt() : 0);
        details.addProperty("divname", s(data.getAsJsonObject("school"), "divname"));
        JsonObject d = new JsonObject();
        d.add("users", list);
        d.add("modules", data.get("modules").deepCopy());
        d.add("logindetails", details);
        JsonObject r = status(1);
        r.add("data", d);
        return r;
    }

    // ---- websocket ------------------------------------------------------------------------------------------

    synchronized void socket(Peer peer, String text) {
        JsonObject req;
        try {
            req = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        peers.add(peer);
        JsonObject reply;
        try {
            reply = answer(peer, req);
        } catch (RuntimeException e) {  // a request the stand-in can't read
            e.printStackTrace();
            reply = fail(req, 503, String.valueOf(e));
        }
        peer.send(reply.toString());
    }

    private JsonObject answer(Peer peer, JsonObject req) {
        String name = s(req, "request");
        String[] login = session(req);
        if (name.equals("new_token/v3.0")) {
            String loginId = s(req, "login_id");
            if (!knownLogin(s(req, "user_id"), loginId)) return fail(req, 403, "log in again");
            return ok(req, obj("newtoken", newSession(users.get(s(req, "user_id")), loginId)[0]));
        }
        if (login == null) return fail(req, 502, "token expired");
        peer.userId = login[0];
        JsonObject me = users.get(login[0]);
        JsonObject r = new JsonObject();
        switch (name) {
            case "mygroups/v3.0":
            case "get_updated_groups/v3.0": {
                JsonArray list = new JsonArray();
                for (JsonObject g : groups.values()) if (member(g, login[0])) list.add(groupJson(g));
                r.add("groups", list);
                break;
            }
            case "multiple_groups_details/v3.0": {
                JsonArray list = new JsonArray();
                for (String id : s(req, "group_ids").split(",")) if (groups.containsKey(id.trim())) list.add(groupJson(groups.get(id.trim())));
                r.add("groups", list);
                break;
            }
            case "group_details/v3.0": {
                JsonObject g = groups.get(s(req, "group_id"));
                if (g == null) return fail(req, 503, "no such group");
                r.add("group", groupJson(g));
                break;
            }
            case "usersdetail/v3.0":
            case "get_updated_users/v3.0": {
                JsonArray list = new JsonArray();
                Collection<String> ids = new LinkedHashSet<>();
                for (JsonElement id : array(req, "userids")) ids.add(id.getAsString());
                if (!req.has("userids")) for (JsonObject g : groups.values()) if (member(g, login[0])) for (JsonElement m : array(g, "members")) ids.add(m.getAsString());
                for (String id : ids) if (users.containsKey(id)) list.add(userJson(users.get(id)));
                r.add("users", list);
                break;
            }
            case "notes/v3.2": {
                String since = s(req, "lastsyncts");
                JsonArray list = new JsonArray();
                for (JsonObject n : notes) if (sees(me, n) && (since.isEmpty() || since.equals("-1") || s(n, "systemUpdatedAt").compareTo(since) >= 0)) list.add(noteJson(n));
                r.add("notes", list);
                break;
            }
            case "compose_note/v3.0":
                return compose(peer, req, me);
            case "update_notes/v3.1": {
                JsonArray ids = new JsonArray();
                for (JsonElement e : array(req, "notes")) {
                    JsonObject u = e.getAsJsonObject();
                    for (JsonObject n : notes) {
                        if (!s(n, "id").equals(s(u, "id")) || !sees(me, n)) continue;
                        if (u.has("isdeleted") && u.get("isdeleted").getAsInt() == 1) {
                            if (!s(n, "systemCreatedBy").equals(login[0])) continue;
                            n.addProperty("systemIsDeleted", true);
                            n.addProperty("systemUpdatedAt", now());
                        } else {
                            read(n, login[0], u);
                        }
                        ids.add(s(n, "id"));
                    }
                }
                r.add("notes", ids);
                break;
            }
            case "join_group/v3.0": {
                String who = req.has("userid_join") ? s(req, "userid_join") : login[0];
                JsonObject g = null;
                for (JsonObject x : groups.values()) if (s(x, "uniquecode").equalsIgnoreCase(s(req, "groupcode"))) g = x;
                if (g == null) return fail(req, 504, "Invalid group code");
                if (!contains(array(g, "members"), who)) g.getAsJsonArray("members").add(who);
                g.addProperty("systemUpdatedAt", now());
                r.add("group", groupJson(g));
                break;
            }
            case "leave_group/v3.0":
            case "remove_exited_group/v3.0":
            case "make_admin/v3.0":
            case "update_group/v3.0": {
                JsonObject d = req.getAsJsonObject("data"), g = groups.get(s(d, "group_id"));
                if (g == null) return fail(req, 503, "no such group");
                boolean admin = contains(array(g, "admins"), login[0]);
                if (name.startsWith("make_admin") || name.startsWith("update_group")) {
                    if (!admin) return fail(req, 403, "not an admin");
                    if (name.startsWith("update_group")) g.add("profilepicpath", d.get("profilepicpath"));
                    else if (!contains(array(g, "admins"), s(d, "user_admin_id"))) g.getAsJsonArray("admins").add(s(d, "user_admin_id"));
                } else {
                    String who = s(d, "user_remove_id");
                    if (!admin && !audience(me).contains(who)) return fail(req, 403, "not an admin");
                    g.getAsJsonArray("members").remove(new JsonPrimitive(who));
                    g.getAsJsonArray("admins").remove(new JsonPrimitive(who));
                }
                g.addProperty("systemUpdatedAt", now());
                r.add("group", groupJson(g));
                break;
            }
            case "create_group/v3.0": {
                JsonObject in = req.getAsJsonObject("group");
                for (JsonObject x : groups.values()) if (s(x, "name").equalsIgnoreCase(s(in, "name")) && member(x, login[0])) return fail(req, 504, "group exists");
                r.add("group", groupJson(newGroup(login[0], s(in, "name"), s(in, "description"))));
                break;
            }
            case "edit_profileinfo":
            case "edit_user/v3.0": {
                // edit_user may come as data{user_edit_id, profilepicpath} (a new picture of the user or a child)
                JsonObject d = req.getAsJsonObject(name.equals("edit_profileinfo") || !req.has("userdetails") ? "data" : "userdetails");
                String who = d.has("user_edit_id") ? s(d, "user_edit_id") : s(req, "user_id");
                if (!audience(me).contains(who)) return fail(req, 403, "not your family");
                JsonObject u = users.get(who);
                for (String k : d.keySet()) if (!k.equals("id") && !k.equals("password") && !k.equals("children") && !k.equals("user_edit_id")) u.add(k, d.get(k));
                u.addProperty("systemUpdatedAt", now());
                r.add("user", userJson(u));
                if (d.has("profilepicpath")) r.add("profilepicpath", d.get("profilepicpath"));
                break;
            }
            case "notes_stat/v3.0": {
                JsonArray list = new JsonArray();
                for (JsonElement id : array(req, "noteids")) {
                    for (JsonObject n : notes) {
                        if (!s(n, "id").equals(id.getAsString())) continue;
                        JsonObject stats = obj("total", readers(n).size()), one = obj("id", s(n, "id"));
                        int[] opinions = new int[3];
                        JsonArray details = new JsonArray();
                        for (JsonElement e : array(n, "reads")) {
                            details.add(e);
                            int o = e.getAsJsonObject().has("opinion") ? e.getAsJsonObject().get("opinion").getAsInt() : 0;
                            opinions[o > 0 ? 0 : o < 0 ? 2 : 1]++;
                        }
                        stats.addProperty("positive", opinions[0]);
                        stats.addProperty("neutral", opinions[1]);
                        stats.addProperty("negative", opinions[2]);
                        one.add("stats", stats);
                        one.add("details", details);
                        list.add(one);
                    }
                }
                r.add("data", list);
                break;
            }
            case "delete_scheduled_notes/v3.0":
                deleteScheduled(array(req, "notes"), login[0]);
                break;
            case "refresh_me/v3.0":
                r = login(me, new String[] {s(req, "token"), login[1]});
                break;
            case "updatedevicedetail/v3.0":
            case "event/v3.0":
            case "ping/v3.0":
            case "appinstalls/v3.0":
                break;
            default:
                return fail(req, 501, "unknown request");
        }
        r.addProperty("syncts", now());
        r.addProperty("more", 0);
        return ok(req, r);
    }

    /** Stores the note (one per receiving group, or one to the receiving user) and sends it to the others' sockets. */
    private JsonObject compose(Peer peer, JsonObject req, JsonObject me) {
        JsonObject in = req.getAsJsonObject("note");
        String composer = in.has("composer_id") ? s(in, "composer_id") : s(me, "id");
        List<String> targets = new ArrayList<>();
        boolean toGroups = in.has("receivergroupids");
        for (String t : s(in, toGroups ? "receivergroupids" : "receiveruserids").split(",")) if (!t.trim().isEmpty()) targets.add(t.trim());
        JsonArray out = new JsonArray();
        for (String t : targets) {
            if (toGroups ? !groups.containsKey(t) || !member(groups.get(t), s(me, "id")) : !users.containsKey(t)) return fail(req, 503, "wrong receiver");
        }
        for (String t : targets) {
            JsonObject n = new JsonObject();
            n.addProperty("id", String.valueOf(90000 + notes.size() + nextId++));
            for (String k : new String[] {"lid", "title", "msg", "tags", "mmpath", "filename", "extension", "capturetime"}) if (in.has(k)) n.add(k, in.get(k));
            for (String k : new String[] {"msgtype", "mmtype", "mmsize", "src", "haswm"}) if (in.has(k)) n.add(k, in.get(k));
            n.add("notetype", in.has("note_type") ? in.get("note_type") : new JsonPrimitive(1));
            n.addProperty("msgtype", toGroups ? 1 : 2);
            n.addProperty(toGroups ? "group" : "indvidrecpid", t);
            if (in.has("scheduledts")) n.addProperty("scheduledts", ist(s(in, "scheduledts"), s(in, "timezone")));
            n.addProperty("systemCreatedBy", composer);
            n.addProperty("systemCreatedAt", now());
            n.addProperty("systemUpdatedAt", now());
            notes.add(n);
            JsonObject note = noteJson(n);
            out.add(note);
            JsonObject push = new JsonObject();
            push.addProperty("request", "notes/v3.2");
            push.addProperty("requestid", "push-" + s(n, "id"));
            push.addProperty("success", 1);
            push.add("response", obj("notes", array(note)));
            push.getAsJsonObject("response").addProperty("syncts", now());
            push.getAsJsonObject("response").addProperty("more", 0);
            for (Peer p : peers) if (p != peer && p.userId != null && sees(users.get(p.userId), n)) p.send(push.toString());
        }
        JsonObject r = ok(req, obj("notes", out));
        r.addProperty("lid", s(in, "lid"));
        return r;
    }

    synchronized void gone(Peer peer) {
        peers.remove(peer);
    }

    synchronized void closeSockets() {
        for (Peer p : peers) p.close();
        peers.clear();
    }

    // ---- shapes ---------------------------------------------------------------------------------------------

    /** A user as decodeLoginData, decodeChildUsersData and parseUser read it. */
    private JsonObject userJson(JsonObject u) {
        JsonObject j = new JsonObject();
        String id = s(u, "id");
        JsonArray admin = new JsonArray(), member = new JsonArray();
        for (JsonObject g : groups.values()) {
            if (contains(array(g, "admins"), id)) admin.add(obj("id", s(g, "id")));
            if (contains(array(g, "members"), id)) member.add(s(g, "id"));
        }
        JsonObject school = data.getAsJsonObject("school");
        j.addProperty("id", id);
        for (String k : new String[] {"fname", "lname", "mobile1", "email", "classname", "parentname", "bloodgroup", "dob", "address"}) j.addProperty(k, s(u, k));
        j.addProperty("username", s(u, "mobile1"));
        j.add("roleid", u.get("roleid"));
        if (u.has("pid")) j.addProperty("pid", s(u, "pid"));
        if (u.has("classid")) j.addProperty("classid", s(u, "classid"));
        j.addProperty("divid", school.get("divid").getAsInt());
        JsonObject divinfo = obj("smssignature", s(school, "smssignature"));
        for (String k : new String[] {"city", "address"}) divinfo.addProperty(k, s(school, k));
        divinfo.addProperty("name", s(school, "divname"));
        j.add("divinfo", divinfo);
        j.addProperty("barcodeid", Long.parseLong(id.replaceAll("\\D", "0")));
        j.addProperty("isverified", true);
        j.addProperty("validity", "");
        j.addProperty("status", 1);
        j.addProperty("isclientadmin", false);
        j.addProperty("emailverified", !s(u, "email").isEmpty());
        j.add("admingroups", admin);
        j.add("groups", member);
        audit(j, "1");
        j.addProperty("profilepicpath", "");
        profile.describe(u, j);
        return j;
    }

    /** A group as parseChannel reads it. */
    private JsonObject groupJson(JsonObject g) {
        JsonObject j = new JsonObject();
        j.addProperty("id", s(g, "id"));
        j.addProperty("channelid", s(g, "id"));
        j.addProperty("name", s(g, "name"));
        j.addProperty("desc", s(g, "desc"));
        j.add("gtype", g.get("gtype"));
        j.add("commtype", g.get("commtype"));
        j.addProperty("uniquecode", s(g, "uniquecode"));
        j.add("members", g.get("members").deepCopy());
        j.add("admins", g.get("admins").deepCopy());
        j.addProperty("divid", data.getAsJsonObject("school").get("divid").getAsInt());
        j.addProperty("isexited", false);
        j.addProperty("showmembers", true);
        audit(j, array(g, "admins").size() > 0 ? array(g, "admins").get(0).getAsString() : "1");
        if (g.has("systemUpdatedAt")) j.add("systemUpdatedAt", g.get("systemUpdatedAt"));
        j.addProperty("profilepicpath", s(g, "profilepicpath"));
        return j;
    }

    /** A note as parseNote reads it (the stored fields, and the rest with their plain values). */
    private JsonObject noteJson(JsonObject n) {
        JsonObject j = new JsonObject();
        j.addProperty("id", s(n, "id"));
        j.addProperty("msgtype", n.has("msgtype") ? n.get("msgtype").getAsInt() : 1);
        if (n.has("scheduledts")) {
            j.add("scheduledts", n.get("scheduledts"));
            j.add("groups", array(obj("id", s(n, "group"))));
        } else {
            j.addProperty("group", s(n, "group"));
        }
        for (String k : new String[] {"title", "msg", "tags", "mmpath", "resptxt"}) j.addProperty(k, s(n, k));
        for (String k : new String[] {"lid", "indvidrecpid", "filename", "extension", "opinion"}) if (n.has(k)) j.add(k, n.get(k));
        for (String k : new String[] {"src", "mmtype", "mmsize"}) j.addProperty(k, n.has(k) ? n.get(k).getAsInt() : 0);
        j.addProperty("notetype", n.has("notetype") ? n.get("notetype").getAsInt() : 1);
        j.addProperty("state", 2);
        j.addProperty("haswm", n.has("haswm") && n.get("haswm").getAsBoolean());
        j.addProperty("divid", data.getAsJsonObject("school").get("divid").getAsInt());
        audit(j, s(n, "systemCreatedBy"));
        for (String k : new String[] {"systemCreatedAt", "systemUpdatedAt", "systemIsDeleted"}) if (n.has(k)) j.add(k, n.get(k));
        j.addProperty("capturetime", n.has("capturetime") ? s(n, "capturetime") : s(j, "systemCreatedAt"));
        return j;
    }

    static void audit(JsonObject j, String by) {
        j.addProperty("systemIsDeleted", false);
        j.addProperty("systemCreatedBy", by);
        j.addProperty("systemUpdatedBy", by);
        j.addProperty("systemCreatedAt", "2024-06-01 09:00:00");
        j.addProperty("systemUpdatedAt", "2024-06-01 09:00:00");
    }

    // ---- rules ----------------------------------------------------------------------------------------------

    /** The user and the user's children. */
    private Set<String> audience(JsonObject u) {
        Set<String> ids = new HashSet<>(List.of(s(u, "id")));
        for (JsonElement c : array(u, "children")) ids.add(c.getAsString());
        return ids;
    }

    private boolean member(JsonObject g, String userId) {
        for (String id : audience(users.get(userId))) if (contains(array(g, "members"), id) || contains(array(g, "admins"), id)) return true;
        return false;
    }

    /** A group note: the user (or a child) is in the group; a one-to-one note: the user (or a child) sent or gets it. */
    private boolean sees(JsonObject u, JsonObject n) {
        if (n.has("indvidrecpid")) {
            Set<String> a = audience(u);
            return a.contains(s(n, "indvidrecpid")) || a.contains(s(n, "systemCreatedBy"));
        }
        JsonObject g = groups.get(s(n, "group"));
        return g != null && member(g, s(u, "id"));
    }

    /** A user by phone number, e-mail or id (what the app sends as username). */
    private JsonObject byName(String name) {
        if (name == null || name.isEmpty()) return null;
        for (JsonObject u : users.values()) {
            if (name.equals(s(u, "mobile1")) || name.equalsIgnoreCase(s(u, "email")) || name.equals(s(u, "id"))) return u;
        }
        return null;
    }

    /** The user of "Basic base64(name:password)", or null for an unknown name or a wrong password. */
    private JsonObject basicAuth(String header) {
        if (header == null || !header.startsWith("Basic ")) return null;
        String[] np = new String(Base64.getMimeDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        JsonObject u = byName(np[0]);
        return u != null && np.length == 2 && !np[1].isEmpty() && np[1].equals(s(u, "password")) ? u : null;
    }

    /** {token, login id}: a new token for the given login, or a new login. */
    private String[] newSession(JsonObject u, String loginId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        String[] s = {s(u, "id"), loginId != null ? loginId : String.valueOf(5000 + nextId++)};
        sessions.put(token, s);
        return new String[] {token, s[1]};
    }

    private String lastLogin(String userId) {
        String last = null;
        for (String[] s : sessions.values()) if (s[0].equals(userId)) last = s[1];
        return last;
    }

    private boolean knownLogin(String userId, String loginId) {
        for (String[] s : sessions.values()) if (s[0].equals(userId) && s[1].equals(loginId)) return true;
        return false;
    }

    /** The login of a request's token, if the request's user_id is its user or a child of its user. */
    private String[] session(JsonObject req) {
        String[] s = sessions.get(s(req, "token"));
        return s != null && audience(users.get(s[0])).contains(s(req, "user_id")) ? s : null;
    }

    // ---- for Knit (the community part) ----------------------------------------------------------------------

    /** {user id, login id} of a token, or null. */
    String[] login(String token) {
        return sessions.get(token);
    }

    JsonArray data(String key) {
        return array(data, key);
    }

    /** The users who can log in. */
    List<String> userIds() {
        List<String> ids = new ArrayList<>();
        for (JsonObject u : users.values()) if (u.has("password")) ids.add(s(u, "id"));
        return ids;
    }

    void put(String path, byte[] bytes) {
        files.put(path, bytes);
    }

    // ---- for Onboard ----------------------------------------------------------------------------------------

    /** {token, login id} of a new login for a phone number; a phone without an account gets a new, nameless one. */
    String[] phoneLogin(String phone) {
        JsonObject u = byName(phone);
        if (u == null) {
            u = obj("id", String.valueOf(1000 + users.size() + nextId++));
            for (String k : new String[] {"fname", "lname", "email"}) u.addProperty(k, "");
            u.addProperty("roleid", 6);
            u.addProperty("mobile1", phone);
            users.put(s(u, "id"), u);
        }
        return newSession(u, null);
    }

    /** The log-in answer for a login (no users while the account is new: no name, no children). */
    JsonObject loginAnswer(String userId, String token) {
        JsonObject u = users.get(userId), r = login(u, new String[] {token, sessions.get(token)[1]});
        if (s(u, "fname").isEmpty() && array(u, "children").size() == 0) r.getAsJsonObject("data").add("users", new JsonArray());
        return r;
    }

    List<JsonObject> students(String grade) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : users.values()) if (u.get("roleid").getAsInt() == 8 && s(u, "grade").equals(grade)) out.add(u);
        return out;
    }

    /** Makes the given students the user's children; false if one is not a student. */
    boolean addChildren(String userId, List<String> ids) {
        for (String id : ids) if (!users.containsKey(id) || users.get(id).get("roleid").getAsInt() != 8) return false;
        JsonObject u = users.get(userId);
        if (!u.has("children")) u.add("children", new JsonArray());
        for (String id : ids) if (!contains(array(u, "children"), id)) u.getAsJsonArray("children").add(id);
        return true;
    }

    /** The fields of a multipart body (a part named "json" adds its members); file parts go to files as {name, bytes}. */
    static JsonObject multipart(byte[] body, String boundary, List<byte[][]> files) {
        JsonObject p = new JsonObject();
        Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\""), file = Pattern.compile("filename=\"([^\"]*)\"");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher n = name.matcher(h < 0 ? "" : part.substring(0, h)), f = file.matcher(h < 0 ? "" : part.substring(0, h));
            if (!n.find()) continue;
            String value = part.substring(h + 4).replaceAll("\r\n$", "");
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            if (f.find()) {
                files.add(new byte[][] {f.group(1).getBytes(StandardCharsets.UTF_8), bytes});
            } else if (n.group(1).equals("json")) {
                JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject().entrySet().forEach(e -> p.add(e.getKey(), e.getValue()));
            } else {
                p.addProperty(n.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    // ---- small helpers --------------------------------------------------------------------------------------

    private static JsonObject ok(JsonObject req, JsonObject response) {
        JsonObject r = new JsonObject();
        r.addProperty("request", s(req, "request"));
        r.addProperty("requestid", s(req, "requestid"));
        r.addProperty("success", 1);
        r.addProperty("response_code", 200);
        r.add("response", response);
        return r;
    }

    private static JsonObject fail(JsonObject req, int code, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("request", s(req, "request"));
        r.addProperty("requestid", s(req, "requestid"));
        r.addProperty("success", 0);
        r.addProperty("response_code", code);
        r.addProperty("errmsg", message);
        return r;
    }

    private static JsonObject status(int status) {
        return obj("statusCode", status);
    }

    static JsonObject code(int status, int code) {
        JsonObject r = status(status);
        r.addProperty("response_code", code);
        return r;
    }

    static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        o.add(key, value instanceof JsonElement ? (JsonElement) value : value instanceof Number ? new JsonPrimitive((Number) value)
                : value instanceof Boolean ? new JsonPrimitive((Boolean) value) : new JsonPrimitive(String.valueOf(value)));
        return o;
    }

    private static JsonArray array(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static boolean contains(JsonArray a, String id) {
        return a.contains(new JsonPrimitive(id));
    }

    static String s(JsonElement o, String key) {
        JsonElement e = o.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** Server time as the app's dates are written (India time). */
    static String now() {
        return istFormat().format(new Date());
    }

    private static SimpleDateFormat istFormat() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        return f;
    }

    /** A time as the app sends it ("yyyy-MM-dd HH:mm" in its zone) as the server answers times: IST, with seconds. */
    static String ist(String time, String zone) {
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        in.setTimeZone(TimeZone.getTimeZone(zone.isEmpty() ? "Asia/Kolkata" : zone));
        try {
            return istFormat().format(in.parse(time));
        } catch (java.text.ParseException e) {
            return time;
        }
    }

    static Map<String, String> form(String body) {
        Map<String, String> m = new HashMap<>();
        if (body.trim().startsWith("{")) return m;
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }
}
