/*
 * Puts VIDEO at a media URL with an HTTP PUT, saves a video note pointing to it, and runs
 * FileDownloadService with the intent that startDownload sends. The test waits for an event that
 * is not a progress event, checks that it is a success, and returns the note's local path. The
 * second test sets SDK_INT to 29 and blocks the Downloads copy, then checks that the note still
 * points at a file holding VIDEO.
 */
package com.drarobex.notes.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.testing.StandInServer;
import com.drarobex.notes.vidcomprnupload.ui.VideoDownloadResponseObject;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** A video note is downloaded from the media store through S3 into the note's local file. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadServiceTest {
    /**
     * Five bytes, so the downloaded file can be compared with them byte for byte.
     */
    private static final byte[] VIDEO = {5, 4, 3, 2, 1};
    /**
     * Written from the bus delivery and read by the polling in waitFor, so it is volatile to make
     * the write visible between threads.
     */
    private volatile VideoDownloadResponseObject done;

    /**
     * Progress events can arrive many times, so only the final event is kept.
     */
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
        assertArrayEquals(VIDEO, Files.readAllBytes(Paths.get(downloadVideoNote())));
    }

    /** On Android 10 the download lands in the cache; when shared storage can't take the copy, the note keeps the cached file. */
    @Test
    public void androidTenKeepsTheCachedFileWhenTheCopyFails() throws Exception {
        // Deletes the app's Downloads folder under external files and puts an empty file at that
        // path.
        File downloads = App.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        downloads.delete();
        Files.write(downloads.toPath(), new byte[0]);  // no folder for the copy: the copy fails
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static final field, so it is set through reflection. The finally block puts
        // it back, because the change would otherwise outlast the test.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        try {
            assertArrayEquals(VIDEO, Files.readAllBytes(Paths.get(downloadVideoNote())));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /** Puts VIDEO in the media store, downloads it as a video note and gives the note's local path. */
    private String downloadVideoNote() throws Exception {
        StandInServer.start();
        de.greenrobot.event.FreshEventBus.reset();
        // Uploads VIDEO to the same URL that the note's mmpath names. The 200 answer confirms the
        // server has stored it.
        HttpURLConnection put = (HttpURLConnection) new URL("https://media.storage.example/videos/v1.mp4").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.getOutputStream().write(VIDEO);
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

        // startDownload only starts the service through the context. Robolectric records that
        // intent without running the service, so the next two lines take the intent and build the
        // service with it.
        FileDownloadService.startDownload(App.getInstance(), note);
        Intent start = shadowOf(App.getInstance()).getNextStartedService();
        Robolectric.buildService(FileDownloadService.class, start).create().startCommand(0, 1);
        WebSocketConnectionServiceTest.waitFor(() -> done != null);

        // Position 1 is what the final event must carry for the download to count here.
        assertEquals(1, done.getPosition());
        // mmpath_local is read again from the repository, so it reflects what the service saved.
        return notes.getNote("9400").mmpath_local;
    }
}
