/*
 * Writes a temporary video, saves a note pointing to it with note_type 8, and starts
 * FileUploadService with the intent that FileUploadService.start sends. The first test waits until
 * the Store returned by StandInServer.start holds a note with the message. It then downloads that
 * note's mmpath and compares the bytes with the file. The second cancels through the upload
 * notification's first action and expects the note, its transfer row and any sent note to be gone.
 * The service is destroyed after each test.
 */
package com.drarobex.notes.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.Data.FileTransferRepository;
import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.testing.StandInServer;
import com.drarobex.standin.Store;
import com.google.gson.JsonObject;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A video note's file goes to the media store through S3, then the note is sent with the file's URL. */
@RunWith(RobolectricTestRunner.class)
public class FileUploadServiceTest {
    private org.robolectric.android.controller.ServiceController<FileUploadService> uploader;

    @org.junit.After
    public void stop() {
        uploader.destroy();
    }

    /**
     * The id equals local_id, and mmpath_local points at the file to upload. The note is saved
     * before the upload starts, so the service can find it.
     */
    private Note videoNote(File video) {
        Note note = new Note();
        note.local_id = String.valueOf(System.currentTimeMillis());
        note.id = note.local_id;
        note.channel_id = "501";
        note.composer_id = "101";
        note.systemCreatedBy = "101";
        note.divid = "11";
        note.mtype = 1;
        note.note_type = 8;
        note.title = "Annual day";
        note.message = "The dance";
        note.mmpath_local = video.getPath();
        note.systemCreatedAt = new java.util.Date();
        new NoteRepository(App.getInstance()).saveNote(note);
        return note;
    }

    /**
     * FileUploadService.start only records a service intent. That intent is taken from the shadow
     * application and used to build and start the service.
     */
    private void start(File video, Note note) {
        FileUploadService.start(App.getInstance(), video, note);
        Intent start = shadowOf(App.getInstance()).getNextStartedService();
        uploader = Robolectric.buildService(FileUploadService.class, start).create().startCommand(0, 1);
    }

    @Test
    public void videoIsUploadedAndNoteSent() throws Exception {
        // The Store is kept so the test can see which notes reached the server.
        Store store = StandInServer.start();
        WebSocketConnectionServiceTest.logIn("9876500001", "teacher1", "101");
        File video = File.createTempFile("dance", ".mp4");
        Files.write(video.toPath(), new byte[]{1, 2, 3, 4, 5, 6});
        start(video, videoNote(video));
        // Each stored note is a JsonObject, and the note is matched by its message text.
        WebSocketConnectionServiceTest.waitFor(() -> store.notes().stream().anyMatch(n -> n.toString().contains("The dance")));
        JsonObject sent = store.notes().stream().filter(n -> n.toString().contains("The dance")).findFirst().get();
        String url = sent.get("mmpath").getAsString();
        // The URL in the sent note is downloaded again, and its bytes must equal the six written
        // above. This shows the note was sent with the uploaded file's URL.
        assertArrayEquals(Files.readAllBytes(video.toPath()), new URL(url).openStream().readAllBytes());
    }

    @Test
    public void cancelFromTheNotificationDropsTheUpload() throws Exception {
        Store store = StandInServer.start();
        WebSocketConnectionServiceTest.logIn("9876500001", "teacher1", "101");
        File video = File.createTempFile("dance", ".mp4");
        // 4 << 20 is 4194304 bytes, much larger than the six in the first test, so the upload
        // takes longer.
        Files.write(video.toPath(), new byte[4 << 20]);
        Note note = videoNote(video);
        start(video, note);
        FileTransferRepository transfers = new FileTransferRepository(App.getInstance());
        // A transfer row for the note's local_id shows the upload has begun, so the cancel comes
        // while it is running.
        WebSocketConnectionServiceTest.waitFor(() -> transfers.findByNoteId(note.local_id) != null);
        NotificationManager nm = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // The upload notification is the one with actions, and its first action is the cancel.
        Notification uploading = shadowOf(nm).getAllNotifications().stream().filter(n -> n.actions != null).findFirst().get();
        // getSavedIntent gives the intent wrapped in the action's PendingIntent, and it is handed
        // straight to the receiver.
        Intent cancel = shadowOf(uploading.actions[0].actionIntent).getSavedIntent();
        new CancelUploadReceiver().onReceive(App.getInstance(), cancel);
        NoteRepository notes = new NoteRepository(App.getInstance());
        // Deleting the note is the cancel's last visible effect, so the checks below run only
        // after it.
        WebSocketConnectionServiceTest.waitFor(() -> notes.getNote(note.id) == null);
        assertNull(transfers.findByNoteId(note.local_id));
        assertNull(notes.getNote(note.id));
        // The server's Store holds no note with the message, so the cancelled note was never sent.
        assertTrue(store.notes().stream().noneMatch(n -> n.toString().contains("The dance")));
    }
}
