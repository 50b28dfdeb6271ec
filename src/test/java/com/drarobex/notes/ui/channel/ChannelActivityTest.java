package com.drarobex.notes.ui.channel;

import static com.drarobex.notes.ui.Home.click;
import static com.drarobex.notes.ui.Home.logIn;
import static com.drarobex.notes.ui.Home.open;
import static com.drarobex.notes.ui.Home.shows;
import static com.drarobex.notes.ui.Home.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.drarobex.notes.R;
import com.drarobex.notes.ui.Home;
import com.drarobex.standin.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelActivityTest {

    @After
    public void tearDown() {
        Home.close();
    }

    /** ui1 J1/J2: the teacher opens her group from the Inbox, sees its note and sends a text note; the server gets compose_note. */
    @Test
    public void opensGroupAndSendsATextNote() {
        Store store = logIn("9876500001", "teacher1");
        Activity home = open();
        waitFor(() -> shows(home, "Class 3 A"));
        click(home.getWindow().getDecorView(), "Class 3 A");
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ChannelActivity.class.getName(), intent.getComponent().getClassName());
        ChannelActivity channel = Robolectric.buildActivity(ChannelActivity.class, intent).setup().get();
        waitFor(() -> shows(channel, "Read chapter 4 of the science book."));
        ((EditText) channel.findViewById(R.id.msgTextBox)).setText("Bring the science kit tomorrow");
        channel.findViewById(R.id.sendButton).performClick();
        waitFor(() -> store.notes().toString().contains("Bring the science kit tomorrow"));
    }
}
