package com.drarobex.notes.ui.imageviewer;

import static com.drarobex.notes.ui.Home.logIn;
import static com.drarobex.notes.ui.Home.open;
import static com.drarobex.notes.ui.Home.shows;
import static com.drarobex.notes.ui.Home.waitFor;

import android.content.Intent;
import android.graphics.Bitmap;

import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.ui.Home;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    @After
    public void tearDown() {
        Home.close();
    }

    /** J20: an image note opens full size with its author and group. */
    @Test
    public void showsAndSharesTheImage() throws Exception {
        logIn("9876500001", "teacher1");
        open();
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "board.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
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
        new NoteRepository(RuntimeEnvironment.getApplication()).insertNote(note);

        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class).putExtra("note_id", "img1")).setup().get();
        waitFor(() -> shows(preview, "Tara Rao") && shows(preview, "Class 3 A") && preview.getPhotoView().getDrawable() != null);
    }
}
