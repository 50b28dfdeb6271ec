/*
 * Builds a small JPEG on disk and gives its path to the image-note screen as if the camera had
 * returned it. The test then sends and waits until the store holds a .jpg note for the group. The
 * uploader service is created first, as in the document-note test. A second test only checks that
 * the add button starts a chooser.
 */
package com.drarobex.notes.ui.createnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.drarobex.notes.App;
import com.drarobex.notes.R;
import com.drarobex.notes.services.MediaUploaderService;
import com.drarobex.notes.ui.Home;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** A photo from the camera goes as an image note: the file is put to the media store, the note sent to the group. */
@RunWith(RobolectricTestRunner.class)
public class CreateImageNoteActivityTest {
    /**
     * Recreated for each test so the store starts fresh.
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
    public void cameraPhotoIsUploadedAndSent() throws Exception {
        File photo = new File(App.getInstance().getCacheDir(), "photo.jpg");
        // A 64x48 bitmap filled with one colour and compressed as JPEG at quality 90 gives a real,
        // decodable image file. try-with-resources closes the stream before the screen reads the
        // file.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Robolectric.buildService(MediaUploaderService.class).create();
        CreateImageNoteActivity screen = Robolectric.buildActivity(CreateImageNoteActivity.class,
                Compose.intent(CreateImageNoteActivity.class)).setup().get();
        // The camera result carries the path in a "filename" extra rather than as a data Uri,
        // unlike the document screen.
        screen.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("filename", photo.getPath()));
        Compose.idle(20);
        Home.reach(screen.findViewById(R.id.attachment_list));
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_send));

        // The has("mmpath") guard skips stored notes with no mmpath, so they do not throw while
        // the wait is polling.
        Compose.waitFor(() -> compose.store.notes().stream().anyMatch(n -> n.has("mmpath") && n.get("mmpath").getAsString().endsWith(".jpg")));
        JsonObject sent = compose.store.notes().stream().filter(n -> n.get("mmpath").getAsString().endsWith(".jpg")).findFirst().get();
        // The group must be Compose.GROUP, the one the launching intent was built for.
        assertEquals(Compose.GROUP, sent.get("group").getAsString());
        assertEquals(3, sent.get("notetype").getAsInt());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void addPhotoOpensThePicker() {
        CreateImageNoteActivity screen = Compose.openWithToolbarOnTop(CreateImageNoteActivity.class);
        Home.tap(screen.findViewById(R.id.add_button));
        // A chooser has no single target class, so only its action is compared.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
    }
}
