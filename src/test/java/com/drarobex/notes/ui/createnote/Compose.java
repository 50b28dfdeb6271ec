/*
 * Sets up a logged-in teacher for note-composer tests against StandInServer. The constructor
 * starts the server, logs in over HTTP, and stores the returned users plus the token and login id
 * in the app's preferences. It then fetches the teacher's groups over a WebSocket and stores each
 * one as a channel. Only after that does it register with EventBus, so every request a screen
 * posts afterwards is queued. Tests open composers through intent or openWithToolbarOnTop, take
 * requests from the queue, and call close when done.
 */
package com.drarobex.notes.ui.createnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;

import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.Data.ChannelRepository;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.WebSocketRequestEvent;
import com.drarobex.notes.testing.StandInServer;
import com.drarobex.standin.Store;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.net.ssl.SSLContext;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;

/** Test support for the note creators: the teacher (101, admin of group 501) logged in, the socket requests caught. */
public final class Compose {
    /**
     * Written as the logged-in user and put into every composer intent; GROUP is the channel id
     * those intents carry.
     */
    public static final String TEACHER = "101";
    public static final String GROUP = "501";

    /** Requests the screens post for the socket to send (WebSocketRequestEvent type 2), in order. */
    public final BlockingQueue<WebSocketRequestEvent> requests = new ArrayBlockingQueue<>(20);
    /**
     * Returned by StandInServer.start and kept public so tests can use it.
     */
    public final Store store;

    public Compose() throws Exception {
        store = StandInServer.start();
        // Logs in as the app would: a POST with Basic authorization of phone and password, and a
        // body of deviceinfo={}.
        HttpURLConnection c = (HttpURLConnection) new URL("https://app.notes.example/rest/loginuser/3.1").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Basic " + Base64.encodeToString("9876500001:teacher1".getBytes(), Base64.NO_WRAP));
        c.getOutputStream().write("deviceinfo={}".getBytes());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            // Reads the whole reply body before it is parsed as JSON.
            in.transferTo(out);
        }
        JSONObject login = new JSONObject(out.toString());
        new UserRepository(App.getInstance()).insertOrUpdateUsers(NoteUtils.decodeLoginData(login, App.getInstance()));
        JSONObject details = login.getJSONObject("data").getJSONObject("logindetails");
        // commit writes synchronously, so the user id, login id and token are stored before any
        // screen starts.
        NoteUtils.getPrefs(App.getInstance()).edit().putString(NoteUtils.JSON_LOGGED_IN_USER, TEACHER)
                .putString("login_id", details.getString("loginid")).putString("token", details.getString("token")).commit();
        // The groups request reuses the token and login id from the login reply.
        JSONObject groups = send(new JSONObject().put("request", "mygroups/v3.0").put("requestid", "1").put("user_id", TEACHER)
                .put("token", details.getString("token")).put("login_id", details.getString("loginid")).toString());
        org.json.JSONArray list = groups.getJSONObject("response").getJSONArray("groups");
        // Every group in the reply's response.groups array becomes a stored channel.
        for (int i = 0; i < list.length(); i++) {
            new ChannelRepository(App.getInstance()).createChannel(NoteUtils.parseChannel(list.getJSONObject(i)));
        }
        // Registering last means requests made during setup are not queued.
        EventBus.getDefault().register(this);
    }

    /**
     * greenrobot EventBus delivers events to public methods named onEvent. Only type 2 is kept,
     * and add throws IllegalStateException once 20 are queued and none have been taken.
     */
    public void onEvent(WebSocketRequestEvent event) {
        if (event.getType() == 2) {
            requests.add(event);
        }
    }

    /**
     * Must be called when done; otherwise this instance stays registered and keeps catching later
     * tests' requests.
     */
    public void close() {
        EventBus.getDefault().unregister(this);
    }

    public static Intent intent(Class<?> screen) {
        return new Intent(App.getInstance(), screen).putExtra("user_id", TEACHER).putExtra("channel_id", GROUP);
    }

    /** Opens a composer with room on the device's storage and lets it settle; its toolbar tops the window. */
    public static <T extends Activity> T openWithToolbarOnTop(Class<T> screen) {
        // Reports 100000 total, free and available blocks for external storage so the composer
        // sees room on the device.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        T opened = Robolectric.buildActivity(screen, intent(screen)).setup().get();
        // With n = 2 this runs a single polling round; see idle.
        idle(2);
        int[] bar = new int[2];
        opened.findViewById(com.drarobex.notes.R.id.toolbar).getLocationInWindow(bar);
        // The toolbar's y position in the window must be 0.
        assertEquals("the toolbar tops the window", 0, bar[1]);
        return opened;
    }

    /** Sends a request over a socket of its own to the stand-in, as the app's socket service does; gives the reply. */
    public static JSONObject send(String request) throws Exception {
        BlockingQueue<String> replies = new ArrayBlockingQueue<>(5);
        // Only onMessage does anything: each text frame is queued as a possible reply.
        WebSocketClient socket = new WebSocketClient(new URI("wss://server.example:443/wss2/")) {
            public void onOpen(ServerHandshake h) { }
            public void onMessage(String s) { replies.add(s); }
            public void onClose(int code, String reason, boolean remote) { }
            public void onError(Exception e) { }
        };
        // The URI is wss, so an SSL socket from the default context is supplied; connectBlocking
        // returns after the handshake.
        socket.setSocket(SSLContext.getDefault().getSocketFactory().createSocket());
        socket.connectBlocking();
        socket.send(request);
        // Waits up to 10 seconds and takes the first message as the reply.
        String reply = replies.poll(10, TimeUnit.SECONDS);
        socket.closeBlocking();
        return new JSONObject(reply);
    }

    /** Lets background work and the main looper run for about n * 50 ms. */
    public static void idle(int n) {
        // The counter is decremented on every check. For n = 2, the first check leaves 1 and runs
        // one round; the second leaves 0 and ends the loop; waitFor's final assertion leaves -1,
        // which still passes. For n of 1 or less, no round runs.
        int[] left = {n};
        waitFor(() -> --left[0] <= 0);
    }

    /** Runs the main looper until done, at most ~20 s. */
    public static void waitFor(BooleanSupplier done) {
        // At most 200 rounds, each with 50 ms of real sleep, so about 10 s of wall time and 20 s
        // of looper time.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the loop keeps polling.
                Thread.currentThread().interrupt();
            }
            // Advances the paused main looper's clock by 100 ms and runs the tasks that come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Fails with "timed out" when the condition is still false after the last round.
        assertTrue("timed out", done.getAsBoolean());
    }
}
