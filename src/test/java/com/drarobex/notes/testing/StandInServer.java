package com.drarobex.notes.testing;

import android.util.Base64;

import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.standin.Server;
import com.drarobex.standin.Store;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Starts the stand-in for the app's servers (stubs/server) in this test JVM. */
public final class StandInServer {
    private StandInServer() {
    }

    /** Starts it, or puts the running one back to its first data (stubs/server/data.json); returns its store. */
    public static Store start() {
        try {
            return Server.start().store;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    /** Starts it and logs the parent (user 201) in over REST, keeping the session where the app keeps it. */
    public static Store startWithParentSession() throws Exception {
        Store store = start();
        HttpURLConnection c = (HttpURLConnection) new URL("https://app.notes.example/rest/loginuser/3.1").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Basic " + Base64.encodeToString("9876500002:parent1".getBytes(), Base64.NO_WRAP));
        c.getOutputStream().write("deviceinfo={}".getBytes());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(out);
        }
        JSONObject details = new JSONObject(out.toString()).getJSONObject("data").getJSONObject("logindetails");
        NoteUtils.getPrefs(App.getInstance()).edit().putString(NoteUtils.JSON_LOGGED_IN_USER, "201")
                .putString("login_id", details.getString("loginid")).putString("token", details.getString("token")).commit();
        return store;
    }
}
