/*
 * Checks the media download service end to end. The test object subscribes to the default event
 * bus, starts the service, posts a download request for a saved note, and keeps whichever audio or
 * PDF response comes back in volatile fields. Each test starts StandInServer so the note's URL can
 * be answered; one test first stores bytes there with an HTTP PUT. The test then checks the
 * response position and, on success, the file written to the note's local path.
 */
package com.drarobex.notes.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.communication.MediaDownloaderEvent;
import com.drarobex.notes.noteobject.AudioDownloadResponseObject;
import com.drarobex.notes.noteobject.PDFDownloadResponseObject;
import com.drarobex.notes.testing.StandInServer;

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

/** A tapped audio note is downloaded from the stand-in into the note's local path. */
@RunWith(RobolectricTestRunner.class)
public class MediaDownloaderServiceTest {
    /**
     * Set by bus delivery and read by the polling loop in download, so it is volatile; null means
     * no audio response has arrived yet.
     */
    private volatile AudioDownloadResponseObject result;
    private MediaDownloaderService downloader;

    private volatile PDFDownloadResponseObject pdfResult;

    /**
     * greenrobot EventBus finds subscriber methods named onEvent by their parameter type, so the
     * two overloads receive the audio and PDF responses separately.
     */
    public void onEvent(AudioDownloadResponseObject event) {
        result = event;
    }

    public void onEvent(PDFDownloadResponseObject event) {
        pdfResult = event;
    }

    /**
     * The object is unregistered before the service is destroyed, so the shared default bus keeps
     * no reference to this test object in later tests.
     */
    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
        downloader.onDestroy();
    }

    private Note audioNote(String id, String url) {
        Note note = new Note();
        note.id = id;
        note.note_type = 6;
        note.channel_id = "501";
        note.composer_id = "101";
        note.message = "";
        note.mmpath = url;
        // The note is saved because the test later reads the stored row back by id to get
        // mmpath_local.
        new NoteRepository(App.getInstance()).saveNote(note);
        return note;
    }

    /**
     * Registration comes before the post so that a fast response is not missed. The loop polls at
     * most 200 times with 50 ms sleeps, about 10 seconds, and idles the main looper each round so
     * work posted to it runs. It stops early once result is set and returns quietly on timeout,
     * leaving result null.
     */
    private void download(Note note) throws InterruptedException {
        EventBus.getDefault().register(this);
        downloader = Robolectric.setupService(MediaDownloaderService.class);
        EventBus.getDefault().post(new MediaDownloaderEvent(note, MediaDownloaderEvent.priority, null));
        for (int i = 0; i < 200 && result == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void audioNoteIsDownloaded() throws Exception {
        StandInServer.start();
        byte[] audio = {9, 8, 7, 6};
        HttpURLConnection put = (HttpURLConnection) new URL("https://media.storage.example/audio/a1.m4a").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.getOutputStream().write(audio);
        // A 200 status confirms the bytes are stored before the download is requested.
        assertEquals(200, put.getResponseCode());

        download(audioNote("9200", "https://media.storage.example/audio/a1.m4a"));

        // The first test expects position 1 after a successful fetch. The second test expects 2
        // when nothing is stored at the URL.
        assertEquals(1, result.getPosition());
        String local = new NoteRepository(App.getInstance()).getNote("9200").mmpath_local;
        assertArrayEquals(audio, Files.readAllBytes(Paths.get(local)));
    }

    @Test
    public void missingFileReportsFailure() throws Exception {
        StandInServer.start();
        download(audioNote("9201", "https://media.storage.example/audio/none.m4a"));
        assertEquals(2, result.getPosition());
        // Only the audio field may be set; a PDF response to this audio request would fail here.
        assertNull(pdfResult);
    }
}
