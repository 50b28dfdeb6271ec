/*
 * Tests the WebSocket sync service against StandInServer. Before each test the server starts and a
 * user logs in over REST. Each test then builds and starts the service and drives it with
 * WebSocketRequestEvent posts, connectivity broadcasts, alarms or pushes. Results are read back
 * from the local repositories, the preferences, the sticky connection event, the notification
 * manager and the started services. The static logIn and waitFor helpers are shared with the other
 * service tests in this package, and waitFor never fails by itself, so each test's assertions
 * report a timeout.
 */
package com.drarobex.notes.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.Data.ChannelRepository;
import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.login.utils.PlayServicesUtils;
import com.drarobex.notes.commons.utils.WebSocketRequestEvent;
import com.drarobex.notes.testing.StandInServer;
import com.drarobex.standin.Store;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** After log-in the sync service connects to the stand-in and the first sync stores groups, users and notes. */
@RunWith(RobolectricTestRunner.class)
public class WebSocketConnectionServiceTest {
    private Store store;
    private org.robolectric.android.controller.ServiceController<WebSocketConnectionService> sync;

    @org.junit.After
    public void stopSync() {
        // Each test assigns sync, and this destroys whichever service instance was built last.
        sync.destroy();
    }

    /** Logs the user in over REST and stores the session as the app does; the app's bus starts empty, as in a new process. */
    static void logIn(String user, String password, String id) throws Exception {
        de.greenrobot.event.FreshEventBus.reset();
        HttpURLConnection c = (HttpURLConnection) new URL("https://app.notes.example/rest/loginuser/3.1").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // The credentials go as HTTP Basic: user and password joined by a colon and Base64 encoded
        // with NO_WRAP, because a line break would split the header.
        c.setRequestProperty("Authorization", "Basic " + Base64.encodeToString((user + ":" + password).getBytes(), Base64.NO_WRAP));
        // Setting doOutput and writing a body sends a form body whose deviceinfo field is an empty
        // JSON object.
        c.getOutputStream().write("deviceinfo={}".getBytes());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole response is read before parsing. getInputStream throws on an error status, so
        // a failed log-in fails the calling test here.
        try (InputStream in = c.getInputStream()) {
            in.transferTo(out);
        }
        JSONObject answer = new JSONObject(out.toString());
        UserRepository users = new UserRepository(App.getInstance());
        // The users decoded from the log-in answer are inserted, so later lookups such as
        // getUserById("101") find the logged-in user.
        for (User u : NoteUtils.decodeLoginData(answer, App.getInstance())) {
            users.insertUser(u);
        }
        // The id argument, not the answer, is stored as the logged-in user, so callers must pass
        // the id that matches the credentials; the login id and token come from logindetails.
        JSONObject details = answer.getJSONObject("data").getJSONObject("logindetails");
        NoteUtils.getPrefs(App.getInstance()).edit().putString(NoteUtils.JSON_LOGGED_IN_USER, id).putString("usernamev3", user)
                .putString("login_id", details.getString("loginid")).putString("token", details.getString("token")).commit();
    }

    /**
     * Up to 400 rounds of 50 ms, about 20 seconds. Each round sleeps in real time for work on
     * other threads and advances the paused main looper by 50 ms, so delayed main-thread tasks
     * come due.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }

    @Before
    public void setUp() throws Exception {
        store = StandInServer.start();
        // Every test starts with a new server start and user 101 logged in. logIn also resets the
        // bus, so no subscribers from earlier tests remain.
        logIn("9876500001", "teacher1", "101");
    }

    @Test
    public void firstSyncStoresGroupsUsersAndNotes() throws Exception {
        // startCommand(0, 1) delivers flags 0 and start id 1 right after create.
        sync = Robolectric.buildService(WebSocketConnectionService.class).create().startCommand(0, 1);
        EventBus.getDefault().post(new WebSocketRequestEvent(6, ""));
        ChannelRepository channels = new ChannelRepository(App.getInstance());
        UserRepository users = new UserRepository(App.getInstance());
        // Two channels and user 201 are awaited together, because they can be stored at different
        // moments.
        waitFor(() -> channels.getAllChannels().size() == 2 && users.getUserById("201") != null);
        assertNotNull(channels.getChannelById("501"));
        assertNotNull(channels.getChannelById("502"));
        assertEquals("Vikram", users.getUserById("201").fname);
        // the network drops and comes back: the sync fetches the notes
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) App.getInstance().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo wifi = cm.getActiveNetworkInfo();
        // Clearing and then restoring the active network, with a receiver call after each,
        // simulates a drop and a reconnect. The original NetworkInfo is saved first so it can be
        // put back.
        shadowOf(cm).setActiveNetworkInfo(null);
        new NetworkChangeReceiver().onReceive(App.getInstance(), new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(cm).setActiveNetworkInfo(wifi);
        new NetworkChangeReceiver().onReceive(App.getInstance(), new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        NoteRepository notes = new NoteRepository(App.getInstance());
        // Note 9001 comes from the server's data and is awaited only after the reconnect.
        waitFor(() -> notes.getNote("9001") != null);
        assertNotNull(notes.getNote("9001"));
    }

    @Test
    public void noteFromAnotherUserArrivesAsRowAndNotification() throws Exception {
        sync = Robolectric.buildService(WebSocketConnectionService.class).create().startCommand(0, 1);
        EventBus.getDefault().post(new WebSocketRequestEvent(6, ""));
        ChannelRepository channels = new ChannelRepository(App.getInstance());
        waitFor(() -> channels.getAllChannels().size() == 2);
        // The note is composed on the server as user 201 in channel 502, and its id is taken from
        // the first element of response.notes. The app can only learn of it over its open
        // connection.
        String id = store.compose("201", "502", false, "Trip", "Bus leaves at 8").getAsJsonObject("response")
                .getAsJsonArray("notes").get(0).getAsJsonObject().get("id").getAsString();
        NoteRepository notes = new NoteRepository(App.getInstance());
        waitFor(() -> notes.getNote(id) != null);
        assertEquals("Bus leaves at 8", notes.getNote(id).message);
        android.app.NotificationManager nm = (android.app.NotificationManager) App.getInstance().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());  // the row is stored before the notification is posted
        // Exactly one notification is expected for the single incoming note.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void startConnectsWithNothingQueued() throws Exception {
        sync = Robolectric.buildService(WebSocketConnectionService.class).create().startCommand(0, 1);
        // The connection state is posted as a sticky event, so it can still be read after it was
        // posted. The test expects state value 1 when nothing is queued.
        waitFor(() -> EventBus.getDefault().getStickyEvent(com.drarobex.notes.communication.WebSocketConnectionEvent.class) != null);
        assertEquals(1, EventBus.getDefault().getStickyEvent(com.drarobex.notes.communication.WebSocketConnectionEvent.class).getState());
    }

    @Test
    public void composedNoteIsSentAndAcknowledged() throws Exception {
        sync = Robolectric.buildService(WebSocketConnectionService.class).create().startCommand(0, 1);
        com.drarobex.notes.commons.database.model.Note note = new com.drarobex.notes.commons.database.model.Note();
        // The current time in milliseconds serves as both local id and id, as a newly composed
        // note has no server id yet.
        note.local_id = String.valueOf(System.currentTimeMillis());
        note.id = note.local_id;
        note.channel_id = "501";
        note.composer_id = "101";
        note.systemCreatedBy = "101";
        note.mtype = 1;
        note.note_type = 1;
        note.title = "Sports day";
        note.message = "Wear white on Monday";
        note.state = 0;
        note.systemCreatedAt = new java.util.Date();
        NoteRepository notes = new NoteRepository(App.getInstance());
        notes.saveNote(note);
        User me = new UserRepository(App.getInstance()).getUserById("101");
        // The request is built as a compose request: base fields from the user and note, then the
        // request name, version, composer and note data.
        JSONObject request = NoteUtils.getBaseRequest(me, note, App.getInstance());
        request.put("request", "compose_note/v3.0");
        request.put("version", "3.0");
        request.put("composer_id", "101");
        request.put("note", NoteUtils.getNoteRequestData(note));
        // Request code 2 carries the full JSON text of the compose request.
        EventBus.getDefault().post(new WebSocketRequestEvent(2, request.toString()));
        com.drarobex.notes.commons.database.Data.ServerRequestRepository rows = new com.drarobex.notes.commons.database.Data.ServerRequestRepository(App.getInstance());
        // Waits until the server has the message and the local request queue is empty; both must
        // hold before the asserts.
        waitFor(() -> store.notes().stream().anyMatch(n -> n.toString().contains("Wear white on Monday")) && rows.getAllRequests().isEmpty());
        assertTrue(store.notes().stream().anyMatch(n -> n.toString().contains("Wear white on Monday")));
        assertTrue(rows.getAllRequests().isEmpty());
        // Once acknowledged, the note is no longer found under its local id.
        assertEquals(null, notes.getNote(note.local_id));
    }

    @Test
    public void expiredTokenIsRenewed() throws Exception {
        NoteUtils.getPrefs(App.getInstance()).edit().putString("token", "expired").commit();
        sync = Robolectric.buildService(WebSocketConnectionService.class).create().startCommand(0, 1);
        EventBus.getDefault().post(new WebSocketRequestEvent(6, ""));
        UserRepository users = new UserRepository(App.getInstance());
        // each rejected request asks for a new token; the last one given is kept in the prefs and on the user
        waitFor(() -> !"expired".equals(NoteUtils.getToken(App.getInstance()))
                && NoteUtils.getToken(App.getInstance()).equals(users.getUserById("101").authtoken));
        String token = NoteUtils.getToken(App.getInstance());
        assertTrue(!"expired".equals(token));
        assertEquals(token, users.getUserById("101").authtoken);
    }

    /** The device has Play services (Robolectric's has none). */
    @Implements(GoogleApiAvailability.class)
    public static class WithPlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(android.content.Context context) {
            // 0 is the success code of GoogleApiAvailability, so the check reports Play services
            // as present on the device.
            return 0;
        }
    }

    /** The periodic check renews the push registration; a new-notes push to it, with the app closed meanwhile, fetches the notes. */
    @Test
    @Config(shadows = WithPlayServices.class, instrumentedPackages = "com.google.android.gms.common")
    public void newNotesPushFetchesTheNotes() throws Exception {
        sync = Robolectric.buildService(WebSocketConnectionService.class).create().startCommand(0, 1);
        // The alarm intent has no requestCode extra. The wait below expects note 9002 to be stored
        // and a registration id to be saved as a result.
        new AlarmBroadcastReceiver().onReceive(App.getInstance(), new android.content.Intent());
        NoteRepository notes = new NoteRepository(App.getInstance());
        waitFor(() -> notes.getNote("9002") != null && !PlayServicesUtils.getRegistrationId(App.getInstance()).isEmpty());
        // The service is destroyed before the note is composed, so the note cannot arrive over a
        // live connection and only the push can fetch it.
        sync.destroy();
        String id = store.compose("201", "502", false, "Trip", "Bus leaves at 8").getAsJsonObject("response")
                .getAsJsonArray("notes").get(0).getAsJsonObject().get("id").getAsString();
        sync = Robolectric.buildService(WebSocketConnectionService.class).create().startCommand(0, 1);
        // The push is addressed to the registration id saved by the earlier check and carries the
        // event extra new_notes.
        android.content.Intent push = GoogleCloudMessaging.getInstance(App.getInstance())
                .push(PlayServicesUtils.getRegistrationId(App.getInstance())).putExtra("event", "new_notes");
        // onHandleIntent is called directly on the test thread instead of through the service's
        // worker, so the push is handled before the wait begins.
        Robolectric.buildService(GcmIntentService.class, push).create().get().onHandleIntent(push);
        waitFor(() -> notes.getNote(id) != null);
        assertNotNull(notes.getNote(id));
    }

    @Test
    public void storedUploadRestartsTheUploader() {
        com.drarobex.notes.commons.database.model.ServerRequest row = new com.drarobex.notes.commons.database.model.ServerRequest();
        row.id = "u1";
        row.request = "compose_note_attachment/v3.0";
        row.message = "";
        row.lastTryTS = new java.util.Date(0);
        new com.drarobex.notes.commons.database.Data.ServerRequestRepository(App.getInstance()).insertRequest(row);
        // Only create is called, with no start command, so the stored upload row is expected to
        // start MediaUploaderService during creation.
        sync = Robolectric.buildService(WebSocketConnectionService.class).create();
        // Advances the main looper clock by 5 seconds without real sleeping, so delayed work
        // posted at creation can run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        // getAllStartedServices keeps every started intent, so this check does not depend on start
        // order.
        assertTrue(shadowOf(App.getInstance()).getAllStartedServices().stream()
                .anyMatch(i -> MediaUploaderService.class.getName().equals(i.getComponent().getClassName())));
    }
}
