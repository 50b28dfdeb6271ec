/*
 * Logs in as the teacher and opens the contacts list for user 101. It waits until the list's
 * adapter has rows, lays out the content view so the rows exist as child views, and then looks for
 * a member's name.
 */
package com.drarobex.notes.ui.contactslist;

import static com.drarobex.notes.ui.Home.logIn;
import static com.drarobex.notes.ui.Home.shows;
import static com.drarobex.notes.ui.Home.waitFor;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactsListActivityTest {

    /** The teacher's contacts are the members of the groups she runs. */
    @Test
    public void listsTheTeachersContacts() {
        logIn("9876500001", "teacher1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactsListActivity.class).putExtra("user_id", "101");
        ContactsListActivity activity = Robolectric.buildActivity(ContactsListActivity.class, intent).setup().get();
        // The list's id comes from a different R class than the app's own, and the view is found
        // under that id.
        RecyclerView list = activity.findViewById(com.veldeto.smartparent.R.id.ContactsList);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Without an explicit measure and layout at 480 by 800, the list would have no child rows
        // for the text check to find.
        activity.findViewById(android.R.id.content).measure(0, 0);
        activity.findViewById(android.R.id.content).layout(0, 0, 480, 800);
        assertTrue(shows(list, "Vikram"));
    }
}
