/*
 * Logs in a teacher, saves a note, and stores a "publish_on_fb" ServerRequest whose message is the
 * note's local_id. It then starts FacebookSharerService and captures the WebSocketRequestEvents
 * posted on the default EventBus. The first test checks that the request row is removed, that the
 * note's status is 3, and that the event reports "sharedonfb" as "3". The second starts the
 * service twice and expects a single report.
 */
package com.drarobex.notes.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.database.Data.ServerRequestRepository;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.model.ServerRequest;
import com.drarobex.notes.commons.utils.WebSocketRequestEvent;
import com.drarobex.notes.testing.StandInServer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A stored "publish_on_fb" request is sent to the feed; Facebook (a stand-in here) answers an error, so the note's share status goes to the server as failed. */
@RunWith(RobolectricTestRunner.class)
public class FacebookSharerServiceTest {
    /**
     * Events in the order they were posted. The count matters in the second test.
     */
    private final List<WebSocketRequestEvent> sent = new ArrayList<>();
    private org.robolectric.android.controller.ServiceController<FacebookSharerService> sharer;

    public void onEvent(WebSocketRequestEvent event) {
        sent.add(event);
    }

    /**
     * Unregisters from the singleton bus and destroys the service, so neither carries into the
     * next test.
     */
    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
        sharer.destroy();
    }

    /**
     * Starts the server, logs in, and saves the note and the request, in that order. The caller
     * gets the repository back to check the row afterwards.
     */
    private ServerRequestRepository storeShare(NoteRepository notes) throws Exception {
        StandInServer.start();
        WebSocketConnectionServiceTest.logIn("9876500001", "teacher1", "101");
        Note note = new Note();
        note.id = "9300";
        note.local_id = "1700000000000";
        note.note_type = 1;
        note.channel_id = "501";
        note.composer_id = "101";
        note.title = "Sports day";
        note.message = "Wear white";
        notes.saveNote(note);
        ServerRequest request = new ServerRequest();
        request.id = "fb1";
        request.request = "publish_on_fb";
        // The request points at the note by its local_id, not by its server id "9300".
        request.message = note.local_id;
        // The last try is set to the epoch, the earliest time a Date can hold here.
        request.lastTryTS = new Date(0);
        ServerRequestRepository rows = new ServerRequestRepository(App.getInstance());
        rows.insertRequest(request);
        // Registered last, so only events that the service posts are collected.
        EventBus.getDefault().register(this);
        return rows;
    }

    @Test
    public void errorAnswerIsReportedAsFailed() throws Exception {
        NoteRepository notes = new NoteRepository(App.getInstance());
        ServerRequestRepository rows = storeShare(notes);

        sharer = Robolectric.buildService(FacebookSharerService.class).create().startCommand(0, 1);
        WebSocketConnectionServiceTest.waitFor(() -> !sent.isEmpty());

        assertFalse(rows.requestIdExists("fb1"));
        // 3 here matches the "3" sent as "sharedonfb" below.
        assertEquals(3, notes.getNote("9300").fb_share_status);
        assertEquals(2, sent.get(0).getType());
        assertTrue(sent.get(0).getData().contains("\"sharedonfb\":\"3\""));
    }

    @Test
    public void secondStartDoesNotShareTheNoteAgain() throws Exception {
        storeShare(new NoteRepository(App.getInstance()));
        // Two start commands with ids 1 and 2, one after the other, on the same service.
        sharer = Robolectric.buildService(FacebookSharerService.class).create().startCommand(0, 1).startCommand(0, 2);
        WebSocketConnectionServiceTest.waitFor(() -> !sent.isEmpty());
        // Twenty rounds of 50 ms, about one second, each one running the main looper, so a second
        // report would have time to be posted.
        for (int i = 0; i < 20; i++) {  // the other share's report would follow within a few hops
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, sent.size());
    }
}
