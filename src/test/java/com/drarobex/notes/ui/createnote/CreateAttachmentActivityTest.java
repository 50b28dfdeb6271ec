/*
 * Each test drives the document-note screen through a real activity lifecycle and hands it a
 * picked file by calling onActivityResult directly, so no real picker runs. A fresh Compose is
 * built before each test and closed after it. The assertions read its store of notes, which is
 * filled only once the send has gone through. Two tests follow the whole path from pick to stored
 * note. The others check the size label, a send with nothing picked, and the add button.
 */
package com.drarobex.notes.ui.createnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.drarobex.notes.App;
import com.drarobex.notes.R;
import com.drarobex.notes.services.MediaUploaderService;
import com.drarobex.notes.ui.Home;
import com.google.gson.JsonObject;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** A PDF picked on the document screen shows its size, is uploaded and sent to the group as a document note. */
@RunWith(RobolectricTestRunner.class)
public class CreateAttachmentActivityTest {
    /**
     * Built anew in setUp and closed in tearDown, so no test sees another test's notes.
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
    public void pickedPdfIsUploadedAndSent() throws Exception {
        File pdf = new File(App.getInstance().getCacheDir(), "timetable.pdf");
        // Arrays.copyOf pads the short header with zero bytes to exactly 300,000 bytes. 300,000 /
        // 1024 is about 292.97, which is why the screen is expected to show 293 KB.
        Files.write(pdf.toPath(), java.util.Arrays.copyOf("%PDF-1.4 timetable".getBytes(), 300_000));
        // The uploader service is created before the screen is built, so an instance already
        // exists when the send is made.
        Robolectric.buildService(MediaUploaderService.class).create();
        CreateAttachmentActivity screen = Robolectric.buildActivity(CreateAttachmentActivity.class,
                Compose.intent(CreateAttachmentActivity.class)).setup().get();
        // Request code 1 and a file Uri to the cache copy stand in for what the picker would
        // return.
        screen.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        // Lets the screen finish handling the pick before its size label is read.
        Compose.idle(20);
        assertTrue(Home.shows(screen, "293 KB"));
        // The attachment list is passed to Home.reach before sending; the other attachment tests
        // do the same.
        Home.reach(screen.findViewById(R.id.attachment_list));
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_send));

        // The note is found by the end of its mmpath, because the store can hold other notes. It
        // is then fetched a second time so its type and extension can be checked.
        Compose.waitFor(() -> compose.store.notes().stream().anyMatch(n -> n.get("mmpath").getAsString().endsWith("timetable.pdf")));
        JsonObject sent = compose.store.notes().stream().filter(n -> n.get("mmpath").getAsString().endsWith("timetable.pdf")).findFirst().get();
        assertEquals(7, sent.get("notetype").getAsInt());
        assertEquals("pdf", sent.get("extension").getAsString());
        assertTrue(screen.isFinishing());
    }

    /** Two PDFs, each given its own title; going back to one shows its title again, and each note is sent with its own. */
    @Test
    public void eachAttachmentKeepsItsTitle() throws Exception {
        Robolectric.buildService(MediaUploaderService.class).create();
        CreateAttachmentActivity screen = Robolectric.buildActivity(CreateAttachmentActivity.class,
                Compose.intent(CreateAttachmentActivity.class)).setup().get();
        // Picks timetable.pdf first, then holidays.pdf. Both are the same 1,000-byte padded
        // header, so they differ only by name.
        for (String name : new String[] {"timetable.pdf", "holidays.pdf"}) {
            File pdf = new File(App.getInstance().getCacheDir(), name);
            Files.write(pdf.toPath(), java.util.Arrays.copyOf("%PDF-1.4".getBytes(), 1000));
            screen.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
            Compose.idle(20);
        }
        EditText title = screen.findViewById(R.id.title_edittext);
        // This title is typed while holidays.pdf, the last file picked, is current. That is why it
        // is later expected on the holidays note.
        Home.type(title, "Term holidays");
        RecyclerView list = Home.reach(screen.findViewById(R.id.attachment_list));
        // Row 0 holds timetable.pdf. After this tap, the next title typed belongs to it.
        Home.tap(list.getChildAt(0).findViewById(R.id.imageView));
        Home.type(title, "Class timetable");
        Home.tap(list.getChildAt(1).findViewById(R.id.imageView));
        // Tapping back to row 1 brings back the title typed earlier for holidays.pdf, not the one
        // just typed for row 0.
        assertEquals("Term holidays", title.getText().toString());
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_send));

        // Waits until both PDF notes are stored. The loop then matches each one by file name and
        // passes over notes of any other kind.
        Compose.waitFor(() -> compose.store.notes().stream().filter(n -> n.get("mmpath").getAsString().endsWith(".pdf")).count() == 2);
        for (JsonObject sent : compose.store.notes()) {
            if (sent.get("mmpath").getAsString().endsWith("holidays.pdf")) {
                assertEquals("Term holidays", sent.get("msg").getAsString());
            } else if (sent.get("mmpath").getAsString().endsWith("timetable.pdf")) {
                assertEquals("Class timetable", sent.get("msg").getAsString());
            }
        }
    }

    @Test
    public void pickedFileWithoutADotIsAttached() throws Exception {
        // Same padded content as the first test, but the file name has no dot. The 293 KB label
        // shows the size is still read.
        File doc = new File(App.getInstance().getCacheDir(), "timetable");
        Files.write(doc.toPath(), java.util.Arrays.copyOf("%PDF-1.4 timetable".getBytes(), 300_000));
        CreateAttachmentActivity screen = Robolectric.buildActivity(CreateAttachmentActivity.class,
                Compose.intent(CreateAttachmentActivity.class)).setup().get();
        screen.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        Compose.idle(20);
        assertTrue(Home.shows(screen, "293 KB"));
    }

    @Test
    public void sendingWithoutAFileKeepsTheScreen() {
        CreateAttachmentActivity screen = Robolectric.buildActivity(CreateAttachmentActivity.class,
                Compose.intent(CreateAttachmentActivity.class)).setup().get();
        // Sends with no file picked. The screen must stay open rather than finish.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_send));
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void addPdfOpensThePicker() {
        // The screen is opened with its toolbar on top before the add button is tapped. The next
        // started activity must be the PDF picker.
        CreateAttachmentActivity screen = Compose.openWithToolbarOnTop(CreateAttachmentActivity.class);
        Home.tap(screen.findViewById(R.id.fap_add_attachment_button));
        assertEquals(CustomPDFFilePickerActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
