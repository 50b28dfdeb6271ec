/*
 * Sets a title and picks begin and end dates and times on the RSVP screen by calling its picker
 * callbacks directly, then sends. The captured request's msg is parsed as JSON to read the two
 * times. The request is then forwarded for a reply and the store is checked. A second test sets
 * only an end date far in the past and checks the screen does not take it.
 */
package com.drarobex.notes.ui.createnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.drarobex.notes.R;
import com.drarobex.notes.commons.utils.WebSocketRequestEvent;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** An event picked on the RSVP screen goes to the group as a compose_note carrying its begin and end. */
@RunWith(RobolectricTestRunner.class)
public class CreateRSVPNoteActivityTest {
    private Compose compose;

    @Before
    public void setUp() throws Exception {
        compose = new Compose();
    }

    @After
    public void tearDown() {
        compose.close();
    }

    @Test
    public void eventIsSentWithItsDates() throws Exception {
        CreateRSVPNoteActivity screen = Robolectric.buildActivity(CreateRSVPNoteActivity.class,
                Compose.intent(CreateRSVPNoteActivity.class)).setup().get();
        ((EditText) screen.findViewById(R.id.edit_title)).setText("Parents meeting");
        // Each field is clicked before its callback runs, and the callback gets a null picker. The
        // click is what the test relies on to route the value to that field.
        screen.findViewById(R.id.date_start).performClick();
        // The month argument is zero-based, so 0 shows as 01 in the beginTime string.
        screen.onDateSet(null, 2030, 0, 15);
        screen.findViewById(R.id.date_end).performClick();
        screen.onDateSet(null, 2030, 0, 16);
        screen.findViewById(R.id.time_start).performClick();
        screen.onTimeSet(null, 10, 30);
        screen.findViewById(R.id.time_end).performClick();
        screen.onTimeSet(null, 11, 30);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_note_send));

        WebSocketRequestEvent request = compose.requests.poll(5, TimeUnit.SECONDS);
        JSONObject note = new JSONObject(request.getData()).getJSONObject("note");
        assertEquals(4, note.getInt("note_type"));
        JSONObject event = new JSONObject(note.getString("msg"));
        // substring(0, 16) keeps only the date, hour and minute, so any seconds or zone text after
        // them are ignored. A string shorter than 16 characters would throw.
        assertEquals("2030-01-15 10:30", event.getString("beginTime").substring(0, 16));
        assertEquals("2030-01-16 11:30", event.getString("endTime").substring(0, 16));
        // The stored note is checked only after the forwarded request reports success 1.
        assertEquals(1, Compose.send(request.getData()).getInt("success"));
        assertTrue(compose.store.notes().stream().anyMatch(n -> n.toString().contains("Parents meeting")));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void endBeforeBeginIsRefused() {
        CreateRSVPNoteActivity screen = Robolectric.buildActivity(CreateRSVPNoteActivity.class,
                Compose.intent(CreateRSVPNoteActivity.class)).setup().get();
        // Only the end date is set, and the begin keeps whatever the screen starts with. The label
        // must not take the year, so the past end is refused.
        screen.findViewById(R.id.date_end).performClick();
        screen.onDateSet(null, 2001, 0, 1);
        assertTrue(!((TextView) screen.findViewById(R.id.date_end)).getText().toString().contains("2001"));
    }
}
