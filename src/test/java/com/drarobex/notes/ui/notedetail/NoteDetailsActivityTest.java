package com.drarobex.notes.ui.notedetail;

import static com.drarobex.notes.ui.Home.click;
import static com.drarobex.notes.ui.Home.logIn;
import static com.drarobex.notes.ui.Home.open;
import static com.drarobex.notes.ui.Home.shows;
import static com.drarobex.notes.ui.Home.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.ui.Home;
import com.drarobex.notes.ui.channel.ChannelActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoteDetailsActivityTest {

    @After
    public void tearDown() {
        Home.close();
    }

    /** J19: a tap on a note in the group opens its details, with its text; the teacher (admin) gets its read stats. */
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
        waitFor(() -> notes.getNote("9001").read_users_lastsync_ts != null);
        assertEquals(1, notes.getNote("9001").total_count);  // its one reader with an account: the parent
    }
}
