package com.drarobex.notes.ui.notedetail;

import static com.drarobex.notes.ui.Home.click;
import static com.drarobex.notes.ui.Home.logIn;
import static com.drarobex.notes.ui.Home.open;
import static com.drarobex.notes.ui.Home.shows;
import static com.drarobex.notes.ui.Home.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.ui.Home;
import com.drarobex.notes.ui.channel.ChannelActivity;
import com.drarobex.standin.Store;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NoteDetailsActivityTest {

    @After
    public void tearDown() {
        Home.close();
    }

    /** A tap on a note in the group opens its details, with its text; the teacher (admin) gets its read stats. */
    @Test
    public void showsTheNoteFromTheChannel() {
        logIn("9876500001", "teacher1");
        Activity home = open();
        waitFor(() -> shows(home, "Class 3 A"));
        click(home.getWindow().getDecorView(), "Class 3 A");
        ChannelActivity channel = Robolectric.buildActivity(ChannelActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor(() -> shows(channel, "Read chapter 4 of the science book."));
        click(channel.getWindow().getDecorView(), "Read chapter 4 of the science book.");
        Intent intent = shadowOf(channel).getNextStartedActivity();
        assertEquals(NoteDetailsActivity.class.getName(), intent.getComponent().getClassName());
        NoteDetailsActivity details = Robolectric.buildActivity(NoteDetailsActivity.class, intent).setup().get();
        waitFor(() -> shows(details, "Read chapter 4 of the science book."));
        NoteRepository notes = new NoteRepository(details);
        // total_count is read only after read_users_lastsync_ts is set, so the stats have been
        // fetched first.
        waitFor(() -> notes.getNote("9001").read_users_lastsync_ts != null);
        assertEquals(1, notes.getNote("9001").total_count);  // its one reader with an account: the parent
        assertTrue(shows(Home.reach(details.findViewById(com.drarobex.notes.R.id.stats_container)), "Sent At"));  // the delivery stats, tapped for who read it
    }

    /** The parent answers the teacher's RSVP note (the answer reaches the server) and ticks her checklist note (kept on the phone). */
    @Test
    public void answersRsvpAndTicksChecklist() {
        Store store = logIn("9876500002", "parent1");
        String rsvp = id(store.compose("101", "502", false, 4, "Sports day", "{\"beginTime\":\"2099-01-10 09:00:00\","
                + "\"endTime\":\"2099-01-10 12:00:00\",\"allDay\":false,\"description\":\"Races at the ground\",\"response\":-1}"));
        // The checklist holds a single item with status 0, which ticking should change to 1.
        String list = id(store.compose("101", "502", false, 2, "For the trip", "[{\"item\":\"Water bottle\",\"status\":0}]"));
        open();
        NoteRepository notes = new NoteRepository(RuntimeEnvironment.getApplication());
        // The checklist is awaited in the local repository before any details screen is built.
        waitFor(() -> notes.getNote(list) != null);
        NoteDetailsActivity details = details(rsvp).get();
        waitFor(() -> shows(details, "Races at the ground"));
        Home.tap(details.findViewById(com.drarobex.notes.R.id.rsvp_response));
        ListView options = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0);
        options.performItemClick(null, 0, 1);  // "I'm Attending"
        // The answer is checked on the server side: the store's reads for the note must carry
        // resptxt 1.
        waitFor(() -> store.reads(rsvp).toString().contains("\"resptxt\":\"1\""));

        ActivityController<NoteDetailsActivity> checklist = details(list);
        waitFor(() -> shows(checklist.get(), "Water bottle"));
        click(checklist.get().getWindow().getDecorView(), "Water bottle");
        // The screen is destroyed before the check, and the tick is then looked for in the stored
        // note's message.
        checklist.pause().stop().destroy();
        assertTrue(notes.getNote(list).message.contains("\"status\":1"));
    }

    private static ActivityController<NoteDetailsActivity> details(String noteId) {
        // Opens details without a channel list; the controller is returned so the caller can
        // pause, stop and destroy the screen itself.
        return Robolectric.buildActivity(NoteDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), NoteDetailsActivity.class)
                .putExtra("id", noteId).putExtra("user_id", "201").putExtra("composer", "Tara Rao").putExtra("group_name", "Parents of Class 3")).setup();
    }

    private static String id(JsonObject reply) {
        // Expects the reply shape response, then notes, then a first entry with an id; any other
        // shape throws.
        return reply.getAsJsonObject("response").getAsJsonArray("notes").get(0).getAsJsonObject().get("id").getAsString();
    }
}
