package com.drarobex.notes.ui.groupChannel;

import static com.drarobex.notes.ui.Home.logIn;
import static com.drarobex.notes.ui.Home.open;
import static com.drarobex.notes.ui.Home.waitFor;

import android.content.Intent;
import android.widget.EditText;

import com.drarobex.notes.ui.Home;
import com.drarobex.standin.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupChannelActivityTest {

    @After
    public void tearDown() {
        Home.close();
    }

    /** J18: the contacts the teacher picked (a parent and a student) each get the note, one-to-one. */
    @Test
    public void sendsOneNotePerContact() {
        Store store = logIn("9876500001", "teacher1");
        open();
        Intent intent = new Intent().setClassName("com.drarobex.notes", GroupChannelActivity.class.getName())
                .putExtra("user_id", "101").putExtra("channel_id", "201").putExtra("usersList", "201 301").putExtra("allContacts", " 201 301");
        GroupChannelActivity screen = Robolectric.buildActivity(GroupChannelActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(2131755255)).setText("School is closed tomorrow");
        screen.findViewById(2131755257).performClick();
        waitFor(() -> store.notes().stream().filter(n -> n.toString().contains("School is closed tomorrow")).count() == 2);
    }
}
