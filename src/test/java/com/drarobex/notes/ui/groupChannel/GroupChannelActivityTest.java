package com.drarobex.notes.ui.groupChannel;

import static com.drarobex.notes.ui.Home.logIn;
import static com.drarobex.notes.ui.Home.open;
import static com.drarobex.notes.ui.Home.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.drarobex.notes.ui.Home;
import com.drarobex.notes.ui.createnote.CreateNoteActivity;
import com.drarobex.notes.views.SelectableCircularImageView;
import com.drarobex.standin.Store;
import com.veldeto.smartparent.R;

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

    /**
     * The contacts the teacher picked on the Contacts tab (a parent and a student) each get the note, one-to-one;
     * a note composed for them offers all her contacts under "To:", the picked ones ticked.
     */
    @Test
    public void sendsOneNotePerContact() {
        Store store = logIn("9876500001", "teacher1");
        Activity home = open();
        ((ViewPager) home.findViewById(com.drarobex.notes.R.id.viewpager)).setCurrentItem(2, false);  // Inbox, Chats, Contacts
        View contacts = home.findViewById(R.id.contacts_list);
        // Rows appear only once contacts have loaded, so the test polls until both names are laid
        // out.
        waitFor(() -> row(contacts, "Vikram Shah") != null && row(contacts, "Anya Shah") != null);
        Home.tap(row(contacts, "Vikram Shah").findViewById(R.id.container));
        Home.tap(row(contacts, "Anya Shah").findViewById(R.id.container));
        // The header click starts the group-channel screen, which is then built from that started
        // intent.
        home.findViewById(R.id.headerView).performClick();
        GroupChannelActivity screen = Robolectric.buildActivity(GroupChannelActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The floating menu is expanded first so its item can be tapped.
        Home.tap(screen.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button));
        Home.tap(screen.findViewById(2131755270));
        Activity compose = Robolectric.buildActivity(CreateNoteActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        Home.tap(compose.findViewById(com.drarobex.notes.R.id.groups_textview));
        waitFor(() -> row(compose.findViewById(R.id.list), "Rohan Mehta") != null);
        Home.reach(compose.findViewById(R.id.list));
        // A contact that was not picked is still listed but left unticked, while both picked ones
        // start ticked.
        assertTrue(!ticked(compose, "Rohan Mehta") && ticked(compose, "Vikram Shah") && ticked(compose, "Anya Shah"));

        Home.type((EditText) screen.findViewById(2131755255), "School is closed tomorrow");
        Home.tap(screen.findViewById(2131755257));
        // Exactly two matching notes are expected, one for each picked contact rather than one
        // shared note.
        waitFor(() -> store.notes().stream().filter(n -> n.toString().contains("School is closed tomorrow")).count() == 2);
    }

    /** The row of the list that shows the given name (the list laid out as on a screen), or null. */
    private static View row(View list, String name) {
        if (list == null) {
            return null;
        }
        // Measuring and laying out the list at 480 by 1600 gives it child rows to search.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        // The first child whose name view shows exactly the given text wins; null comes back if
        // none does.
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            TextView shown = ((ViewGroup) list).getChildAt(i).findViewById(R.id.name);
            if (shown.getText().toString().equals(name)) {
                return ((ViewGroup) list).getChildAt(i);
            }
        }
        return null;
    }

    private static boolean ticked(Activity compose, String name) {
        // The named row must exist, since a null from row() would fail here.
        return ((SelectableCircularImageView) row(compose.findViewById(R.id.list), name).findViewById(R.id.avatar)).isSelected();
    }
}
