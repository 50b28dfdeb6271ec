/*
 * Tests the settings screen with a parent logged in. A subscriber on the default EventBus records
 * every WebSocketRequestEvent posted while the screen is open. The tests flip the notification
 * switches and check what the screen sends out, then confirm log out through its dialog.
 */
package com.drarobex.notes.ui.settings;

import static com.drarobex.notes.ui.Home.logIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.widget.SwitchCompat;

import com.drarobex.notes.R;
import com.drarobex.notes.commons.utils.WebSocketRequestEvent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /** The requests the screen hands to the websocket service. */
    public static class Requests {
        /**
         * Events are kept in posting order: index 0 is the first request the test triggers and
         * index 1 the next.
         */
        final List<WebSocketRequestEvent> sent = new ArrayList<>();

        /**
         * This EventBus finds subscriber methods by the name onEvent and the parameter type, so
         * the method must keep that name and stay public.
         */
        public void onEvent(WebSocketRequestEvent event) {
            sent.add(event);
        }
    }

    private final Requests requests = new Requests();
    private SettingsActivity activity;

    @Before
    public void open() {
        logIn("9876500002", "parent1");
        // The home screen stores the logged-in user's id when it opens (NoteListPresenterImpl).
        RuntimeEnvironment.getApplication().getSharedPreferences("app_pref", 0).edit().putString("logged_in_user", "201").commit();
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Registered after setup, so only requests from the tests' own actions are recorded, not
        // any the screen posts while it starts.
        EventBus.getDefault().register(requests);
    }

    @After
    public void close() {
        // The default bus outlives each test, so a subscriber left registered would keep
        // collecting events in later tests.
        EventBus.getDefault().unregister(requests);
    }

    /** The main switch greys out and brings back the ones under it; the welcome-screen toggle goes out as a settings event; sync asks for a full sync. */
    @Test
    public void toggleAndSync() throws Exception {
        SwitchCompat main = activity.findViewById(R.id.switch_settings_notifications_main);
        SwitchCompat sound = activity.findViewById(R.id.switch_settings_notifications_sound);
        // Each click flips the main switch, and the sound switch's enabled state must follow it
        // both ways.
        main.performClick();
        assertEquals(main.isChecked(), sound.isEnabled());
        main.performClick();
        assertEquals(main.isChecked(), sound.isEnabled());
        SwitchCompat welcome = activity.findViewById(R.id.switch_settings_notifications_show_welcome_screen);
        // A setChecked call is enough to post the request. The test expects it at index 0, so the
        // main switch clicks above must post nothing.
        welcome.setChecked(!welcome.isChecked());
        // The event's data parses as JSON holding a data array of keyed entries plus the user_id.
        // Its type is 2 here and 6 for the sync that follows.
        JSONObject event = new JSONObject(requests.sent.get(0).getData());
        assertEquals(2, requests.sent.get(0).getType());
        assertEquals("welcome-screen", event.getJSONArray("data").getJSONObject(0).getString("key"));
        assertEquals("201", event.getString("user_id"));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_request_sync));
        assertEquals(6, requests.sent.get(1).getType());
    }

    /** Log out asks first; "Log Out" closes the screen with result 98 (home then logs out). */
    @Test
    public void logOutGivesResult98() {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Idling lets the dialog's handler close the screen before the result code is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(98, shadowOf(activity).getResultCode());
    }
}
