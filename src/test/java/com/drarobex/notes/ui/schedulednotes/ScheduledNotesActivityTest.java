package com.drarobex.notes.ui.schedulednotes;

import static com.drarobex.notes.ui.Home.logIn;
import static com.drarobex.notes.ui.Home.shows;
import static com.drarobex.notes.ui.Home.waitFor;

import android.content.Intent;

import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.database.model.Note;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ScheduledNotesActivityTest {

    /** J24: a group's scheduled notes are listed. */
    @Test
    public void listsScheduledNotes() {
        logIn("9876500001", "teacher1");
        Note note = new Note();
        note.id = "s1";
        note.local_id = "s1";
        note.composer_id = "101";
        note.channel_id = "502";
        note.title = "";
        note.message = "Sports day reminder";
        note.tags = "";
        note.note_type = 1;
        note.state = 1;
        note.schedulestate = 1;
        note.schedulets = new Date(System.currentTimeMillis() + 86400000L);
        note.systemCreatedAt = new Date();
        new NoteRepository(RuntimeEnvironment.getApplication()).insertNote(note);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduledNotesActivity.class)
                .putExtra("channel_id", "502").putExtra("user_id", "101");
        ScheduledNotesActivity activity = Robolectric.buildActivity(ScheduledNotesActivity.class, intent).setup().get();
        waitFor(() -> shows(activity, "Sports day reminder"));
    }
}
