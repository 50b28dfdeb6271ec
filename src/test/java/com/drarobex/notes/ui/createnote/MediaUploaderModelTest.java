/*
 * Calls MediaUploaderModel.uploadNoteMedia directly with a note built in code and the teacher read
 * from UserRepository. The callback writes its outcome into a two-slot array, and each test waits
 * until one slot is filled. The success test reads the stored file back from the URL in the reply.
 * The failure test checks that the store gained no note.
 */
package com.drarobex.notes.ui.createnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.model.User;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Note attachments: the file goes to the media store, then the note with its mmpath to the group; a lost file is an error. */
@RunWith(RobolectricTestRunner.class)
public class MediaUploaderModelTest {
    private Compose compose;
    /**
     * Slot 0 holds the success reply and slot 1 the error. JUnit makes a new instance per test, so
     * both start null.
     */
    private final Object[] result = new Object[2];

    @Before
    public void setUp() throws Exception {
        compose = new Compose();
    }

    @After
    public void tearDown() {
        compose.close();
    }

    /**
     * Only the four-argument onSuccess and onError record anything. A reply through the
     * two-argument onSuccess would leave both slots null.
     */
    private final UploaderCallback callback = new UploaderCallback() {
        public void onSuccess(JsonObject response, String requestId) {
        }

        public void onSuccess(JsonObject response, String requestId, User user, Note note) {
            result[0] = response;
        }

        public void onError(Exception error, String requestId) {
            result[1] = error;
        }
    };

    /**
     * Uses the current time in milliseconds for both local_id and id. The composer is
     * Compose.TEACHER, the channel is Compose.GROUP, and the file path goes in mmpath_local.
     */
    private Note note(String path) {
        Note note = new Note();
        note.local_id = String.valueOf(new Date().getTime());
        note.id = note.local_id;
        note.composer_id = Compose.TEACHER;
        note.channel_id = Compose.GROUP;
        note.mtype = 1;
        note.note_type = 7;
        note.message = "Timetable";
        note.capture_ts = new Date();
        note.mmpath_local = path;
        return note;
    }

    @Test
    public void fileIsStoredAndNoteSent() throws Exception {
        File file = new File(App.getInstance().getCacheDir(), "plan.pdf");
        Files.write(file.toPath(), "%PDF plan".getBytes());
        User teacher = new UserRepository(App.getInstance()).getUserById(Compose.TEACHER);
        // The upload runs asynchronously. The wait below ends on either callback outcome, not only
        // on success.
        new MediaUploaderModel(App.getInstance()).uploadNoteMedia(note(file.getPath()), teacher, callback);
        Compose.waitFor(() -> result[0] != null || result[1] != null);

        JsonObject reply = (JsonObject) result[0];
        assertNotNull(reply);
        assertEquals(1, reply.get("success").getAsInt());
        // The first note in the reply carries the stored file's URL. Only its prefix and file name
        // are checked.
        String url = reply.getAsJsonObject("response").getAsJsonArray("notes").get(0).getAsJsonObject().get("mmpath").getAsString();
        assertTrue(url.startsWith("https://media.storage.example/") && url.endsWith("plan.pdf"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads the bytes back from that URL so the comparison covers the stored content, not just
        // the reply.
        try (InputStream in = new URL(url).openStream()) {
            in.transferTo(out);
        }
        assertEquals("%PDF plan", out.toString());
    }

    @Test
    public void missingFileIsAnError() throws Exception {
        User teacher = new UserRepository(App.getInstance()).getUserById(Compose.TEACHER);
        // Counting the store before and after shows the lost file sends no note to the group.
        int before = compose.store.notes().size();
        new MediaUploaderModel(App.getInstance()).uploadNoteMedia(note("/no/such/file.pdf"), teacher, callback);
        Compose.waitFor(() -> result[0] != null || result[1] != null);
        assertNotNull(result[1]);
        assertEquals(before, compose.store.notes().size());
    }
}
