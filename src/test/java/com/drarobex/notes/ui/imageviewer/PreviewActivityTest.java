/*
 * Tests the full-size image viewer for an image note. The test writes a real JPEG to the cache,
 * inserts a note pointing at it straight into the local repository, opens the viewer by that
 * note's id, and waits for the author, group and picture. It then shares: the image is expected to
 * be copied into the media store and sent through a chooser whose inner ACTION_SEND intent carries
 * the new content uri. The copy is captured by registering an output stream for that uri before
 * the share.
 */
package com.drarobex.notes.ui.imageviewer;

import static com.drarobex.notes.ui.Home.logIn;
import static com.drarobex.notes.ui.Home.open;
import static com.drarobex.notes.ui.Home.shows;
import static com.drarobex.notes.ui.Home.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.drarobex.notes.R;
import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.ui.Home;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    @After
    public void tearDown() {
        Home.close();
    }

    /** An image note opens full size with its author and group; Share hands it on as a media store content uri. */
    @Test
    public void showsAndSharesTheImage() throws Exception {
        logIn("9876500001", "teacher1");
        open();
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "board.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A real 40 by 30 JPEG, unlike a few raw bytes, can be decoded into the photo view's
            // drawable.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Note note = new Note();
        note.id = "img1";
        note.local_id = "img1";
        note.composer_id = "101";
        note.channel_id = "501";
        note.title = "Board work";
        note.message = "";
        note.tags = "";
        note.note_type = 3;
        note.state = 1;
        note.mmpath_local = image.getPath();
        note.systemCreatedAt = new Date();
        // Stored straight in the local database under the id later passed as the note_id extra.
        new NoteRepository(RuntimeEnvironment.getApplication()).insertNote(note);

        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class).putExtra("note_id", "img1")).setup().get();
        // The wait covers loading that finishes after setup() returns.
        waitFor(() -> shows(preview, "Tara Rao") && shows(preview, "Class 3 A") && preview.getPhotoView().getDrawable() != null);
        Uri copy = Uri.parse("content://media/external/images/media/1");  // the media store's first new row
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        // Output the resolver opens on this uri goes into stored, so it ends up holding the bytes
        // the share copied.
        shadowOf(preview.getContentResolver()).registerOutputStream(copy, stored);
        preview.onOptionsItemSelected(new RoboMenuItem(R.id.action_share_image));
        // The started activity is a chooser; the actual send intent sits in its EXTRA_INTENT.
        Intent share = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(copy, share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(image.length(), stored.size());  // API 29+: the image's bytes are written into the media store
    }
}
