/*
 * Tests receiving text shared from another app. With a teacher logged in and home opened, a
 * plain-text ACTION_SEND intent starts the share screen and the test picks the group by its name.
 * It then checks that the composer's intent carries the group's channel id and the shared text.
 * Home.close runs after each test.
 */
package com.drarobex.notes.ui.share;

import static com.drarobex.notes.ui.Home.click;
import static com.drarobex.notes.ui.Home.logIn;
import static com.drarobex.notes.ui.Home.open;
import static com.drarobex.notes.ui.Home.shows;
import static com.drarobex.notes.ui.Home.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.drarobex.notes.ui.Home;
import com.drarobex.notes.ui.createnote.CreateNoteActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedContentReceiverActivityTest {

    @After
    public void tearDown() {
        Home.close();
    }

    /** Text shared from another app: the teacher picks her group and gets the note composer with the text. */
    @Test
    public void sharedTextGoesToTheChosenGroup() {
        logIn("9876500001", "teacher1");
        open();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Holiday list for May");
        SharedContentReceiverActivity share = Robolectric.buildActivity(SharedContentReceiverActivity.class, send).setup().get();
        // The group list fills after setup, so the test polls until the group's name shows before
        // clicking it.
        waitFor(() -> shows(share, "Class 3 A"));
        click(share.getWindow().getDecorView(), "Class 3 A");
        // Tapping the group must start the composer directly. Its intent carries channel_id 501
        // for that group and the shared text under message.
        Intent compose = shadowOf(share).getNextStartedActivity();
        assertEquals(CreateNoteActivity.class.getName(), compose.getComponent().getClassName());
        assertEquals("501", compose.getStringExtra("channel_id"));
        assertEquals("Holiday list for May", compose.getStringExtra("message"));
    }
}
