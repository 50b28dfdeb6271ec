package com.drarobex.notes.ui.joingroup;

import static com.drarobex.notes.ui.Home.logIn;
import static com.drarobex.notes.ui.Home.open;
import static com.drarobex.notes.ui.Home.shows;
import static com.drarobex.notes.ui.Home.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.drarobex.notes.R;
import com.drarobex.notes.ui.Home;
import com.drarobex.notes.ui.channel.ChannelActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class JoinGroupFragmentTest {

    @After
    public void tearDown() {
        Home.close();
    }

    /** Opens the join panel from the home menu and submits the code. */
    private static void join(Activity home, String code) {
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add_group2));
        // The panel's input appears only after the menu tap, so the test polls until it can be
        // found.
        waitFor(() -> home.findViewById(R.id.edit_text_float_label) != null);
        ((EditText) home.findViewById(R.id.edit_text_float_label)).setText(code);
        home.findViewById(R.id.button_submit).performClick();
    }

    /** The parent joins a teacher's new group by its code, as himself (not his child), and goes to the group. */
    @Test
    public void joinsByCodeAndOpensTheGroup() {
        JsonObject group = logIn("9876500002", "parent1").createGroup("101", "Science Club");
        Activity home = open();
        join(home, group.get("uniquecode").getAsString());
        AlertDialog joinAs = (AlertDialog) ShadowDialog.getLatestDialog();
        // The choose-who list is the first child of the dialog's custom view.
        ListView who = (ListView) ((ViewGroup) joinAs.findViewById(android.R.id.custom)).getChildAt(0);
        // Row 0 is the parent himself, not his child.
        who.performItemClick(who.getChildAt(0), 0, 0);
        joinAs.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Once the join answers, a new dialog replaces this one; its positive button goes on to
        // the group.
        waitFor(() -> ShadowDialog.getLatestDialog() != joinAs);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ChannelActivity.class.getName(), intent.getComponent().getClassName());
        // The channel that opens must be the group just created, matched by its id.
        assertEquals(group.get("id").getAsString(), intent.getStringExtra("channel_id"));
    }

    /** A code of other than 5 characters is refused before any request. */
    @Test
    public void wrongCodeIsRefused() {
        logIn("9876500002", "parent1");
        Activity home = open();
        // NOPE99 has six characters, so it breaks the five-character rule and no activity may
        // start.
        join(home, "NOPE99");
        waitFor(() -> shows(home, "Invalid Group Code"));
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }
}
