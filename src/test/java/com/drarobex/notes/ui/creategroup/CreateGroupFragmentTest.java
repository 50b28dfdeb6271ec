/*
 * A logged-in teacher opens the home, selects the menu_sync options item, fills in the group name
 * and description, and submits. The test then waits until the latest dialog is showing with the
 * new group's name.
 */
package com.drarobex.notes.ui.creategroup;

import static com.drarobex.notes.ui.Home.logIn;
import static com.drarobex.notes.ui.Home.open;
import static com.drarobex.notes.ui.Home.waitFor;

import android.app.Activity;
import android.widget.EditText;

import com.drarobex.notes.R;
import com.drarobex.notes.ui.Home;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class CreateGroupFragmentTest {

    /**
     * Runs after each test, whether it passed or failed, so the home opened by the test is closed.
     */
    @After
    public void tearDown() {
        Home.close();
    }

    /** The teacher creates a group from the home menu; the server makes it and the home offers to open it. */
    @Test
    public void createsAGroup() {
        logIn("9876500001", "teacher1");
        Activity home = open();
        // The handler is called directly with a RoboMenuItem, so no menu has to be inflated or
        // shown.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sync));
        // The form appears asynchronously, so its name field is awaited before text is set.
        waitFor(() -> home.findViewById(R.id.group_name_submit_input) != null);
        ((EditText) home.findViewById(R.id.group_name_submit_input)).setText("Science Club");
        ((EditText) home.findViewById(R.id.group_description_submit_input)).setText("Fridays after school");
        home.findViewById(R.id.submitButton).performClick();
        waitFor(() -> dialogShows("Science Club"));
    }

    /**
     * getLatestDialog gives the most recently created dialog, or null if none was created; it must
     * still be showing and contain the text.
     */
    private static boolean dialogShows(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && Home.shows(dialog.getWindow().getDecorView(), text);
    }
}
