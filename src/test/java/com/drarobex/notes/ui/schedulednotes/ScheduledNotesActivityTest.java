/*
 * Tests the scheduled-notes screen for one group. A helper logs in as a teacher, inserts one note
 * scheduled a day ahead with the given composer and schedule state, opens the screen for group 502
 * and waits until the note's text shows. The tests check the listing, that destroying the screen
 * unregisters its presenter and list adapter from the default EventBus, and that long-pressing a
 * note composed by someone else shows a refusal message.
 */
package com.drarobex.notes.ui.schedulednotes;

import static com.drarobex.notes.ui.Home.logIn;
import static com.drarobex.notes.ui.Home.shows;
import static com.drarobex.notes.ui.Home.waitFor;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.R;
import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.database.model.Note;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ScheduledNotesActivityTest {

    /**
     * The tests pass "101" with 1 for the teacher's own note and "10" with 2 for another
     * teacher's. The note is inserted under the fixed id "s1". schedulets is now plus 86400000 ms
     * (one day), so it lies in the future.
     */
    private static ScheduledNotesActivity open(String composer, int scheduleState) {
        logIn("9876500001", "teacher1");
        Note note = new Note();
        note.id = "s1";
        note.local_id = "s1";
        note.composer_id = composer;
        note.channel_id = "502";
        note.title = "";
        note.message = "Sports day reminder";
        note.tags = "";
        note.note_type = 1;
        note.state = 1;
        note.schedulestate = scheduleState;
        note.schedulets = new Date(System.currentTimeMillis() + 86400000L);
        note.systemCreatedAt = new Date();
        new NoteRepository(RuntimeEnvironment.getApplication()).insertNote(note);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduledNotesActivity.class)
                .putExtra("channel_id", "502").putExtra("user_id", "101");
        ScheduledNotesActivity activity = Robolectric.buildActivity(ScheduledNotesActivity.class, intent).setup().get();
        waitFor(() -> shows(activity, "Sports day reminder"));
        return activity;
    }

    /** A group's scheduled notes are listed. */
    @Test
    public void listsScheduledNotes() {
        open("101", 1);
    }

    /** Closing the screen lets go of its presenter and list: the event bus no longer holds them. */
    @Test
    public void closingReleasesThePresenter() {
        // A second activity is built from the first one's intent, so this controller owns a screen
        // it can take through pause, stop and destroy.
        ActivityController<ScheduledNotesActivity> screen =
                Robolectric.buildActivity(ScheduledNotesActivity.class, open("101", 1).getIntent()).setup();
        screen.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(screen.get().presenter));
        assertFalse(EventBus.getDefault().isRegistered(((RecyclerView) screen.get().findViewById(R.id.recycler_view)).getAdapter()));
    }

    /** A note scheduled by another teacher (id 10, a part of this teacher's 101) can't be picked for deletion. */
    @Test
    public void othersNoteCannotBeSelected() {
        ScheduledNotesActivity activity = open("10", 2);
        RecyclerView notes = activity.findViewById(R.id.recycler_view);
        // Long-presses each visible row with the note's text. The refusal message must then appear
        // on screen.
        for (int i = 0; i < notes.getChildCount(); i++) {
            if (shows(notes.getChildAt(i), "Sports day reminder")) notes.getChildAt(i).performLongClick();
        }
        waitFor(() -> shows(activity, "You can't delete notes scheduled by others"));
    }
}
