/*
 * Exercises the group screen as the teacher. Each test logs in through Home, opens the home, waits
 * for the group's row and clicks it, then builds ChannelActivity from the intent the home
 * recorded. Checks look at the widgets on screen and at the Store the server keeps. Because sends
 * run off the main thread, the Store is polled with waitFor. After each test, Home.close destroys
 * the screens and services Home opened and waits for background work, so late replies do not reach
 * the next test.
 */
package com.drarobex.notes.ui.channel;

import static com.drarobex.notes.ui.Home.click;
import static com.drarobex.notes.ui.Home.logIn;
import static com.drarobex.notes.ui.Home.open;
import static com.drarobex.notes.ui.Home.shows;
import static com.drarobex.notes.ui.Home.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.R;
import com.drarobex.notes.ui.Home;
import com.drarobex.notes.ui.schedulednotes.ScheduledNotesActivity;
import com.drarobex.standin.Store;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ChannelActivityTest {

    @After
    public void tearDown() {
        // Without this, screens and services stay in Home's static lists, and their replies could
        // land in the next test.
        Home.close();
    }

    /** The teacher opens her group from the Inbox, sees its note and sends a text note; the server gets compose_note. */
    @Test
    public void opensGroupAndSendsATextNote() {
        Store store = logIn("9876500001", "teacher1");
        Activity home = open();
        // The home loads its groups after it opens, so the row is waited for before it is clicked.
        waitFor(() -> shows(home, "Class 3 A"));
        click(home.getWindow().getDecorView(), "Class 3 A");
        // click only records the new screen's intent; that intent carries the group's extras into
        // the ChannelActivity built next.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ChannelActivity.class.getName(), intent.getComponent().getClassName());
        ChannelActivity channel = Robolectric.buildActivity(ChannelActivity.class, intent).setup().get();
        waitFor(() -> shows(channel, "Read chapter 4 of the science book."));
        // type and tap go through Home.reach, which scrolls the view into sight and fails if it
        // has no visible area. A hidden field fails the test here instead of being filled
        // silently.
        Home.type(channel.findViewById(R.id.msgTextBox), "Bring the science kit tomorrow");
        Home.tap(channel.findViewById(R.id.sendButton));
        // The whole note list is turned into one string and searched, so the text in any field of
        // any note matches.
        waitFor(() -> store.notes().toString().contains("Bring the science kit tomorrow"));
    }

    /** The note menu opened and closed again (videos on for this school) hides the video button with the others. */
    @Test
    public void closingTheNoteMenuHidesTheVideoButton() {
        logIn("9876500001", "teacher1");
        Activity home = open();
        waitFor(() -> shows(home, "Class 3 A"));
        click(home.getWindow().getDecorView(), "Class 3 A");
        ChannelActivity channel = Robolectric.buildActivity(ChannelActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        FloatingActionsMenu menu = channel.findViewById(R.id.multiple_actions);
        // The menu is expanded and collapsed directly rather than through its button. After
        // collapse, the video button must be INVISIBLE, not GONE.
        menu.expand();
        assertEquals(View.VISIBLE, channel.findViewById(R.id.videoButton).getVisibility());
        menu.collapse();
        assertEquals(View.INVISIBLE, channel.findViewById(R.id.videoButton).getVisibility());
    }

    /** J: a text note scheduled for tomorrow reaches the server; the scheduled list shows it and deletes it there. */
    @Test
    public void schedulesATextNoteAndDeletesIt() {
        Store store = logIn("9876500001", "teacher1");
        Activity home = open();
        waitFor(() -> shows(home, "Class 3 A"));
        click(home.getWindow().getDecorView(), "Class 3 A");
        ChannelActivity channel = Robolectric.buildActivity(ChannelActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Home.type(channel.findViewById(R.id.msgTextBox), "Picnic money due Friday");
        Home.tap(channel.findViewById(R.id.scheduleButton));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // The schedule button opens a date picker first. After its OK, the main looper is idled so
        // that the time picker it opens becomes the latest dialog.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, which is what updateDate expects, so the values pass
        // through unchanged.
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> store.notes().toString().contains("Picnic money due Friday"));
        // The scheduled-note entry shows only once the server's reply is handled, so its
        // visibility is polled.
        waitFor(() -> channel.findViewById(R.id.scheduledNote).isShown());
        Home.tap(channel.findViewById(R.id.scheduledNote));
        ScheduledNotesActivity list = Robolectric.buildActivity(ScheduledNotesActivity.class, shadowOf(channel).getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        waitFor(() -> shows(rows, "Picnic money due Friday"));
        View row = null;
        // The RecyclerView has child views only for the rows it laid out, so only those are
        // searched. The last matching child is kept.
        for (int i = 0; i < rows.getChildCount(); i++) if (shows(rows.getChildAt(i), "Picnic money due Friday")) row = rows.getChildAt(i);
        // The long click selects the row; the copy_notes action and its dialog's positive button
        // then act on that selection.
        Home.reach(row).performLongClick();
        Home.tap(list.findViewById(R.id.copy_notes));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Each note is checked on its own, so the text and the systemIsDeleted field must be on
        // the same note.
        waitFor(() -> store.notes().stream().anyMatch(n -> n.toString().contains("Picnic money due Friday") && n.has("systemIsDeleted")));
    }
}
