/*
 * Hosts the group list fragment in a plain activity after logging in as the teacher and checks
 * three things through the fragment's own wiring: its rows appear for the two channel ids passed
 * in its arguments, a row tap posts a type-1 GroupListEvent on EventBus, and a type-1
 * ContactsEvent for a channel reaches the delete listener and drops that row. The test object is
 * itself the EventBus subscriber, so it is registered only for the tap and the posted event.
 */
package com.drarobex.notes.ui.notelist.grouplist;

import static com.drarobex.notes.ui.Home.logIn;
import static com.drarobex.notes.ui.Home.shows;
import static com.drarobex.notes.ui.Home.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.ui.contactslist.ContactsEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class GroupListFragmentTest {
    private final List<Object> opened = new ArrayList<>();

    /**
     * Records only type-1 events, which is what a row tap is expected to post; other types are
     * ignored.
     */
    public void onEvent(GroupListEvent event) {
        if (event.getType() == 1) {
            opened.add(event.getChannel().id);
        }
    }

    /**
     * Measures and lays out at a fixed 480×800 so the RecyclerView creates child views that
     * getChildAt and shows can reach.
     */
    private static void layOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** Home Inbox tab and leaving a group: the teacher's groups; a tap opens one; a left group goes. */
    @Test
    public void listsOpensAndDropsGroups() {
        logIn("9876500001", "teacher1");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GroupListFragment inbox = GroupListFragment.newInstance();
        List<String> deleted = new ArrayList<>();
        inbox.setDeleteGroupListener(deleted::add);
        Bundle args = new Bundle();
        args.putStringArrayList("channelIds", new ArrayList<>(Arrays.asList("501", "502")));
        inbox.setArguments(args);
        // commitNow attaches synchronously, so getView is not null on the next line.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, inbox).commitNow();
        View root = inbox.getView();
        RecyclerView list = (RecyclerView) ((ViewGroup) root).getChildAt(0);
        layOut(root);
        waitFor(() -> shows(root, "Class 3 A") && shows(root, "Parents of Class 3"));

        // Registered only after the rows show, so the single event counted comes from the tap
        // below.
        EventBus.getDefault().register(this);
        list.getChildAt(0).performClick();
        assertEquals(1, opened.size());

        EventBus.getDefault().post(new ContactsEvent(1, "502"));
        EventBus.getDefault().unregister(this);
        assertEquals(Arrays.asList("502"), deleted);
        // Laid out again so the removed row is gone from the views before shows is checked.
        layOut(root);
        assertFalse(shows(root, "Parents of Class 3"));
    }
}
