/*
 * Tests CreateVideoNoteActivity through the Compose helper, which is created fresh before each
 * test and closed after it; its store records the notes that are sent. One test writes a 2048-byte
 * file, hands it back as a gallery result and presses send, then checks the stored note and the
 * activity result. A second presses send with nothing picked. A third removes the picked video
 * through long-press and confirmation before sending.
 */
package com.drarobex.notes.vidcomprnupload.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.drarobex.notes.App;
import com.drarobex.notes.R;
import com.drarobex.notes.services.MediaUploaderService;
import com.drarobex.notes.ui.createnote.Compose;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** A video picked from the gallery goes as a video note: uploaded to the media store, sent to the group. */
@RunWith(RobolectricTestRunner.class)
public class CreateVideoNoteActivityTest {
    /**
     * Recreated in setUp and closed in tearDown. Its store field is where the sent notes are read.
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
    public void pickedVideoIsUploadedAndSent() throws Exception {
        File video = new File(App.getInstance().getCacheDir(), "clip.mp4");
        // A 2048-byte file of zeros. The mmsize asserted below must equal this length.
        Files.write(video.toPath(), new byte[2048]);
        // Takes MediaUploaderService through onCreate before the screen exists, so the service is
        // up when send is pressed.
        Robolectric.buildService(MediaUploaderService.class).create();
        CreateVideoNoteActivity screen = Robolectric.buildActivity(CreateVideoNoteActivity.class,
                Compose.intent(CreateVideoNoteActivity.class)).setup().get();
        // Calls onActivityResult directly, as after a gallery pick, with a file URI pointing at
        // the video written above.
        screen.onActivityResult(CreateVideoNoteActivity.REQUEST_GALLERY, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        // Lets the work queued by the pick run before send is pressed.
        Compose.idle(20);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_send_note));

        // Sending finishes asynchronously, so this waits for a note whose mmpath ends with the
        // file name. The next line then takes that same note.
        Compose.waitFor(() -> compose.store.notes().stream().anyMatch(n -> n.get("mmpath").getAsString().endsWith("clip.mp4")));
        JsonObject sent = compose.store.notes().stream().filter(n -> n.get("mmpath").getAsString().endsWith("clip.mp4")).findFirst().get();
        assertEquals(8, sent.get("notetype").getAsInt());
        // The size comes from the 2048 bytes written above.
        assertEquals(2048, sent.get("mmsize").getAsInt());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result intent lists the ids of the notes created. One video gives exactly one id.
        assertEquals(1, shadowOf(screen).getResultIntent().getStringArrayListExtra("note_ids").size());
    }

    @Test
    public void sendingWithoutAVideoKeepsTheScreen() {
        CreateVideoNoteActivity screen = Robolectric.buildActivity(CreateVideoNoteActivity.class,
                Compose.intent(CreateVideoNoteActivity.class)).setup().get();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_send_note));
        // With no video picked, send must leave the activity open instead of finishing it.
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void removedVideoIsNotSent() throws Exception {
        File video = new File(App.getInstance().getCacheDir(), "gone.mp4");
        Files.write(video.toPath(), new byte[2048]);
        CreateVideoNoteActivity screen = Robolectric.buildActivity(CreateVideoNoteActivity.class,
                Compose.intent(CreateVideoNoteActivity.class)).setup().get();
        screen.onActivityResult(CreateVideoNoteActivity.REQUEST_GALLERY, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        Compose.idle(20);
        ViewGroup content = (ViewGroup) screen.getContentLayout();
        // The video row is the last child of the content layout. Its second child is the view
        // whose long-press offers removal.
        LinearLayout videoRow = (LinearLayout) content.getChildAt(content.getChildCount() - 1);
        videoRow.getChildAt(1).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Compose.idle(2);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_send_note));

        // Removal must delete the file on disk. With no video left, send keeps the screen open.
        assertFalse(video.exists());
        assertFalse(screen.isFinishing());
    }
}
