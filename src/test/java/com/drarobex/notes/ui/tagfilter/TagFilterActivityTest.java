package com.drarobex.notes.ui.tagfilter;

import static com.drarobex.notes.ui.Home.click;
import static com.drarobex.notes.ui.Home.logIn;
import static com.drarobex.notes.ui.Home.shows;
import static com.drarobex.notes.ui.Home.waitFor;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.GridView;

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
public class TagFilterActivityTest {

    private static void save(String id, String tags) {
        Note note = new Note();
        note.id = id;
        note.local_id = id;
        note.composer_id = "101";
        note.channel_id = "502";
        note.title = "";
        note.message = "Note " + id;
        note.tags = tags;
        note.note_type = 1;
        note.state = 1;
        note.systemCreatedAt = new Date();
        new NoteRepository(RuntimeEnvironment.getApplication()).insertNote(note);
    }

    /** Opens the filter for "exam" in group 502, once it lists its one note. */
    private static ActivityController<TagFilterActivity> openExam() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagFilterActivity.class)
                .putExtra("channel_id", "502").putExtra("tag", "exam");
        ActivityController<TagFilterActivity> screen = Robolectric.buildActivity(TagFilterActivity.class, intent).setup();
        waitFor(() -> shows(screen.get(), "Found 1 Notes"));
        return screen;
    }

    /** Notes of a group carrying one tag. */
    @Test
    public void showsOnlyTheTaggedNotes() {
        logIn("9876500001", "teacher1");
        save("t1", "exam,maths");
        save("t2", "sports");
        TagFilterActivity activity = openExam().get();
    }

    /** Scrolling a listed note's tags and tapping another one filters by that tag. */
    @Test
    public void tappingATagFiltersByIt() {
        logIn("9876500001", "teacher1");
        save("t1", "exam,maths,art");
        TagFilterActivity activity = openExam().get();
        GridView tags = activity.findViewById(R.id.gridview_tags);
        tags.scrollListBy(tags.getHeight());  // the grid shows one tag at a time; two swipes bring the third in
        tags.scrollListBy(tags.getHeight());
        click(tags, "art");
        waitFor(() -> shows(activity, "Filter By \"art\""));
    }

    /** Closing the screen lets go of its notes list: the event bus no longer holds it. */
    @Test
    public void closingReleasesTheList() {
        logIn("9876500001", "teacher1");
        save("t1", "exam");
        ActivityController<TagFilterActivity> screen = openExam();
        Object list = ((RecyclerView) screen.get().findViewById(R.id.recycler_view)).getAdapter();
        screen.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(list));
    }
}
