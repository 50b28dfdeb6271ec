package com.drarobex.notes.ui.channel;

import static com.drarobex.notes.ui.Home.logIn;
import static com.drarobex.notes.ui.Home.shows;
import static com.drarobex.notes.ui.Home.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.drarobex.notes.ui.invite.GroupInvitationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GroupChannelDetailActivityTest {

    /** Group details (ui1 J6): the teacher sees her group's name and code, and opens the invitation (J22). */
    @Test
    public void showsGroupAndOpensInvite() {
        logIn("9876500001", "teacher1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupChannelDetailActivity.class)
                .putExtra("user_id", "101").putExtra("channel_id", "502");
        GroupChannelDetailActivity activity = Robolectric.buildActivity(GroupChannelDetailActivity.class, intent).setup().get();
        waitFor(() -> shows(activity, "Parents of Class 3") && shows(activity, "PAR52"));
        activity.findViewById(com.drarobex.notes.R.id.invite_button).performClick();
        Intent invite = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupInvitationActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals("502", invite.getStringExtra("group_id"));
    }
}
