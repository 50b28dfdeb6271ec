package com.drarobex.notes.testing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;
import com.drarobex.notes.commons.utils.NotesAPI;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.SSLContext;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** The app's host names reach the stand-in server over https and wss (hosts file, certificate, server). */
@RunWith(RobolectricTestRunner.class)
public class StandInServerTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own adapter.
     */
    private final NotesAPI api = new RestAdapter.Builder().setEndpoint("https://api.backend.example/").build().create(NotesAPI.class);

    @Before
    public void start() {
        // The returned Store is not used here; what matters is that the server runs with its first
        // data before each test.
        StandInServer.start();
    }

    @Test
    public void logsInOverRestThenGetsGroupsOverTheSocket() throws Exception {
        JSONObject login = new JSONObject(body(login("9876500001:teacher1")));
        assertEquals("Tara", login.getJSONObject("data").getJSONArray("users").getJSONObject(0).getString("fname"));
        JSONObject details = login.getJSONObject("data").getJSONObject("logindetails");

        // With a capacity of 5, add throws if more unread replies arrive; one reply is expected.
        BlockingQueue<String> replies = new ArrayBlockingQueue<>(5);
        WebSocketClient socket = new WebSocketClient(new URI("wss://server.example:443/wss2/")) {
            public void onOpen(ServerHandshake h) { }
            public void onMessage(String s) { replies.add(s); }
            public void onClose(int code, String reason, boolean remote) { }
            public void onError(Exception e) { }
        };
        // The client gets a socket from the default SSL context, so the wss URI is opened over
        // TLS. connectBlocking then finishes the handshake before send runs.
        socket.setSocket(SSLContext.getDefault().getSocketFactory().createSocket());
        socket.connectBlocking();
        socket.send(new JSONObject().put("request", "mygroups/v3.0").put("requestid", "1").put("user_id", "101")
                .put("token", details.getString("token")).put("login_id", details.getString("loginid")).toString());
        // poll gives null after 10 seconds without a reply, and parsing null then throws, which
        // fails the test.
        JSONObject groups = new JSONObject(replies.poll(10, TimeUnit.SECONDS));
        socket.closeBlocking();
        assertEquals(2, groups.getJSONObject("response").getJSONArray("groups").length());
    }

    @Test
    public void wrongPasswordIsRefusedWith401() throws Exception {
        Object result = login("9876500001:wrong");
        // A successful login would fail here with a ClassCastException. A timeout returns null, so
        // getResponse would throw a NullPointerException.
        assertEquals(401, ((RetrofitError) result).getResponse().getStatus());
    }

    /** Calls NotesAPI.login and runs the main looper until Retrofit hands over the answer or the error. */
    private Object login(String nameAndPassword) throws Exception {
        // A one-element array lets the anonymous callback hand back its result, because inner
        // classes can capture only effectively final locals.
        Object[] result = new Object[1];
        api.login("Basic " + Base64.encodeToString(nameAndPassword.getBytes("UTF-8"), Base64.NO_WRAP), "{}", new Callback<Response>() {
            public void success(Response response, Response raw) { result[0] = response; }
            public void failure(RetrofitError error) { result[0] = error; }
        });
        // The loop runs at most 200 rounds of 50 ms, about 10 seconds. Each round idles the main
        // looper so the callback Retrofit posted can run; with no answer, null is returned.
        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    /**
     * Reads the whole body of a Retrofit Response as UTF-8. The argument must be a successful
     * login's Response, or the cast fails.
     */
    private static String body(Object response) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ((Response) response).getBody().in().transferTo(out);
        return out.toString("UTF-8");
    }
}
