/*
 * Runs the media uploader service against StandInServer after a REST log-in, using an image note
 * whose local file is a new temp file holding four bytes. The note is handed over as a
 * MediaUploaderEvent on the default bus. The test polls until the server has a note with the
 * message and the queued request row for the note's local id is gone. It then checks that the
 * stored note refers to the file by a path built from the local id and the file name.
 */
package com.drarobex.notes.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.Data.ServerRequestRepository;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.communication.MediaUploaderEvent;
import com.drarobex.notes.testing.StandInServer;
import com.drarobex.standin.Store;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** A note with an image is uploaded: the file goes to the media store, the note to the stand-in, the queued row is removed. */
@RunWith(RobolectricTestRunner.class)
public class MediaUploaderServiceTest {
    /**
     * Kept so that the After method can destroy the service the test created.
     */
    private ServiceController<MediaUploaderService> uploader;

    @After
    public void stop() {
        uploader.destroy();
    }

    @Test
    public void imageNoteIsUploadedAndSent() throws Exception {
        Store store = StandInServer.start();
        WebSocketConnectionServiceTest.logIn("9876500001", "teacher1", "101");
        File image = File.createTempFile("photo", ".jpg");
        Files.write(image.toPath(), new byte[]{1, 2, 3, 4});
        Note note = new Note();
        // The current time in milliseconds becomes both local id and id; the queued request row is
        // looked up by this same value.
        note.local_id = String.valueOf(System.currentTimeMillis());
        note.id = note.local_id;
        note.channel_id = "501";
        note.composer_id = "101";
        note.systemCreatedBy = "101";
        note.mtype = 1;
        note.note_type = 3;
        note.title = "Art class";
        note.message = "Our drawings";
        note.mmpath_local = image.getPath();
        note.state = 0;
        note.systemCreatedAt = new java.util.Date();
        // startCommand(0, 1) delivers flags 0 and start id 1 right after create, before the note
        // event is posted.
        uploader = Robolectric.buildService(MediaUploaderService.class).create().startCommand(0, 1);
        EventBus.getDefault().post(new MediaUploaderEvent(note, 1));
        ServerRequestRepository rows = new ServerRequestRepository(App.getInstance());
        // Both conditions are awaited together, because the note can reach the server before the
        // row is removed. waitFor gives up without failing, so on timeout the assertions below
        // report it.
        WebSocketConnectionServiceTest.waitFor(() -> store.notes().stream().anyMatch(n -> n.toString().contains("Our drawings"))
                && !rows.requestIdExists(note.local_id));
        // For example, a local id of 12345 and a temp file named photo99.jpg give the fragment
        // notes/12345/photo99.jpg.
        assertTrue(store.notes().stream().anyMatch(n -> n.toString().contains("notes/" + note.local_id + "/" + image.getName())));
        assertFalse(rows.requestIdExists(note.local_id));
    }
}
