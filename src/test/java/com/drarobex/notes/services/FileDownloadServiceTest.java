package com.drarobex.notes.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.testing.StandInServer;
import com.drarobex.notes.vidcomprnupload.ui.VideoDownloadResponseObject;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A video note is downloaded from the media store through S3 into the note's local file. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadServiceTest {
    private volatile VideoDownloadResponseObject done;

    public void onEvent(VideoDownloadResponseObject event) {
        if (event.getPosition() != 3) {  // 3: progress
            done = event;
        }
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void videoNoteIsDownloaded() throws Exception {
        StandInServer.start();
        de.greenrobot.event.FreshEventBus.reset();
        byte[] video = {5, 4, 3, 2, 1};
        HttpURLConnection put = (HttpURLConnection) new URL("https://media.storage.example/videos/v1.mp4").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.getOutputStream().write(video);
        assertEquals(200, put.getResponseCode());
        Note note = new Note();
        note.id = "9400";
        note.note_type = 8;
        note.channel_id = "501";
        note.composer_id = "101";
        note.message = "Annual day";
        note.mmpath = "https://media.storage.example/videos/v1.mp4";
        NoteRepository notes = new NoteRepository(App.getInstance());
        notes.saveNote(note);
        EventBus.getDefault().register(this);

        FileDownloadService.startDownload(App.getInstance(), note);
        Intent start = shadowOf(App.getInstance()).getNextStartedService();
        Robolectric.buildService(FileDownloadService.class, start).create().startCommand(0, 1);
        WebSocketConnectionServiceTest.waitFor(() -> done != null);

        assertEquals(1, done.getPosition());
        assertArrayEquals(video, Files.readAllBytes(Paths.get(notes.getNote("9400").mmpath_local)));
    }
}
