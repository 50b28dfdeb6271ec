/*
 * Types a note title, presses send, and takes the outgoing request from the Compose queue. It
 * checks the request kind, then forwards the request with Compose.send and checks the reply and
 * the store. Last, it reads the activity's result intent to find the local copy of the note in
 * NoteRepository.
 */
package com.drarobex.notes.ui.createnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.drarobex.notes.App;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.utils.WebSocketRequestEvent;
import com.drarobex.notes.ui.Home;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** A text note typed on the note screen goes to the group as compose_note and is kept locally. */
@RunWith(RobolectricTestRunner.class)
public class CreateNoteActivityTest {
    /**
     * A new instance per test, closed in tearDown.
     */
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
    public void textNoteIsSentToTheGroup() throws Exception {
        CreateNoteActivity screen = Robolectric.buildActivity(CreateNoteActivity.class, Compose.intent(CreateNoteActivity.class)).setup().get();
        Home.type((EditText) screen.findViewById(R.id.note_title_edittext), "Sports day on Friday");
        // This screen's send item is menu_send_note, not the action_send id the other screens use.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_send_note));

        WebSocketRequestEvent request = compose.requests.poll(5, TimeUnit.SECONDS);
        JSONObject sent = new JSONObject(request.getData());
        // The request kind and version are checked before anything is forwarded.
        assertEquals("compose_note/v3.0", sent.getString("request"));
        JSONObject reply = Compose.send(request.getData());
        assertEquals(1, reply.getInt("success"));
        // The stored note must hold both the typed text and 501.
        assertTrue(compose.store.notes().stream().anyMatch(n -> n.toString().contains("Sports day on Friday") && n.toString().contains("501")));

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result intent's note_uid is the local id. Looking it up shows the typed title was
        // saved locally as the note's message.
        String localId = shadowOf(screen).getResultIntent().getStringExtra("note_uid");
        assertEquals("Sports day on Friday", new NoteRepository(App.getInstance()).getNote(localId).message);
    }
}
