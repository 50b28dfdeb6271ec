/*
 * Checks that the quiz uploader service drains stored quiz submissions. Each test saves a note
 * with a quiz JSON body and a queued ServerRequest under the same id, creates the service, and
 * polls the request repository. With the session from startWithParentSession, the submission
 * reaches the server and the row is deleted. With the token overwritten, the row stays and its try
 * count becomes one. The Store returned in the Before method is read to see which submissions
 * arrived.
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
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.ServerRequest;
import com.drarobex.notes.testing.StandInServer;
import com.drarobex.standin.Store;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A stored quiz_submit_data/v3.0 request is sent to the stand-in and its row removed once accepted. */
@RunWith(RobolectricTestRunner.class)
public class QuizUploaderServiceTest {
    /**
     * Store returned by the server start in the Before method; the tests read its submissions
     * list.
     */
    private Store store;

    @Before
    public void logIn() throws Exception {
        store = StandInServer.startWithParentSession();
    }

    private void quizNote(String id) {
        Note note = new Note();
        note.id = id;
        note.note_type = 9;
        note.channel_id = "501";
        note.composer_id = "101";
        // The note and the request row share the id, and the submission the server receives is
        // matched on that id, not on the quiz's own id field.
        note.message = "{\"id\":\"77\",\"questioncount\":0,\"quizstatus\":2}";
        new NoteRepository(App.getInstance()).saveNote(note);
        ServerRequest request = new ServerRequest();
        request.id = id;
        request.request = "quiz_submit_data/v3.0";
        request.message = "";
        request.lastTryTS = new Date(0);
        new ServerRequestRepository(App.getInstance()).insertRequest(request);
    }

    /**
     * Polls up to 200 times, 50 ms apart, about 10 seconds, running pending main-looper tasks
     * between checks. It returns without failing on timeout, so the assertions that follow report
     * the failure.
     */
    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void storedQuizAnswersAreSubmittedAndDequeued() throws Exception {
        quizNote("q1");
        ServerRequestRepository requests = new ServerRequestRepository(App.getInstance());
        // Only create is called, with no start command, so the test expects service creation alone
        // to send the stored request.
        Robolectric.buildService(QuizUploaderService.class).create();
        waitFor(() -> !requests.requestIdExists("q1"));
        assertFalse(requests.requestIdExists("q1"));
        assertTrue(store.submissions().stream().anyMatch(data -> data.get("id").getAsString().equals("q1")));
    }

    @Test
    public void rejectedTokenKeepsTheRequest() throws Exception {
        // commit writes the wrong token synchronously, before the service is created, so the first
        // try uses it.
        NoteUtils.getPrefs(App.getInstance()).edit().putString("token", "wrong").commit();
        quizNote("q2");
        ServerRequestRepository requests = new ServerRequestRepository(App.getInstance());
        Robolectric.buildService(QuizUploaderService.class).create();
        // The test waits for the first recorded try rather than for removal, since the row is
        // expected to remain.
        waitFor(() -> requests.getRequestById("q2").numTries > 0);
        assertTrue(requests.requestIdExists("q2"));
        // Exactly one try is expected within the wait, and nothing may reach the server's
        // submissions.
        assertEquals(1, requests.getRequestById("q2").numTries);
        assertEquals(0, store.submissions().size());
    }
}
