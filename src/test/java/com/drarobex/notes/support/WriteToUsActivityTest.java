/*
 * Drives the support flow under Robolectric. A parent logs in through Home.logIn, which returns
 * the server's Store, and the tests then check which support requests the Store has recorded. The
 * first test follows the click on the write-us entry to the recorded intent and builds the write
 * screen from it, so the navigation is checked too. The second test builds the write screen
 * directly and submits it without a description.
 */
package com.drarobex.notes.support;

import static com.drarobex.notes.ui.Home.logIn;
import static com.drarobex.notes.ui.Home.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.drarobex.notes.R;
import com.drarobex.notes.ui.support.SupportUsActivity;
import com.drarobex.standin.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WriteToUsActivityTest {

    /** SUP-1: "Write to us" on the support screen; a category and a description reach the support service with the session. */
    @Test
    public void sendsSupportRequest() {
        // The returned Store is the server's side of the exchange, so the asserts below read what
        // the app actually sent rather than the app's own state.
        Store store = logIn("9876500002", "parent1");
        SupportUsActivity support = Robolectric.buildActivity(SupportUsActivity.class).setup().get();
        support.findViewById(R.id.tv_write_us).performClick();
        // Robolectric does not launch the next activity on performClick; it only records the
        // intent. That intent is read here and used to build the write screen, so the screen gets
        // the same extras as a real launch.
        Intent started = shadowOf(support).getNextStartedActivity();
        assertEquals(WriteToUsActivity.class.getName(), started.getComponent().getClassName());
        WriteToUsActivity activity = Robolectric.buildActivity(WriteToUsActivity.class, started).setup().get();
        ((Spinner) activity.findViewById(R.id.mSelectCategorySpinner)).setSelection(1);
        ((EditText) activity.findViewById(R.id.mAddDescriptionET)).setText("The app does not show my child's notes");
        // The request goes out on another thread, so the count is polled with waitFor. It runs the
        // main looper between checks and fails after 30 seconds.
        activity.findViewById(R.id.mSubmitBtn).performClick();
        waitFor(() -> store.supportRequests().size() == 1);
        assertEquals("The app does not show my child's notes", store.supportRequests().get(0).get("description").getAsString());
        // The confirmation dialog appears only after the reply is handled on the main looper, so
        // it needs a second wait.
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.drarobex.notes.commons.utils.CustomDialog);
    }

    /** Without a description nothing is sent. */
    @Test
    public void emptyDescriptionSendsNothing() {
        Store store = logIn("9876500002", "parent1");
        // This screen is built without an intent, because only the form's own checks are under
        // test.
        WriteToUsActivity activity = Robolectric.buildActivity(WriteToUsActivity.class).setup().get();
        ((Spinner) activity.findViewById(R.id.mSelectCategorySpinner)).setSelection(1);
        activity.findViewById(R.id.mSubmitBtn).performClick();
        assertEquals(0, store.supportRequests().size());
    }
}
