/*
 * Opens the invitation screen for one group id and checks both ways of passing on its join code.
 * The copy row puts the code on the clipboard. The SMS button starts a chooser whose inner
 * ACTION_SENDTO intent has the code inside its sms_body text.
 */
package com.drarobex.notes.ui.invite;

import static com.drarobex.notes.ui.Home.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;

import com.drarobex.notes.ui.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GroupInvitationActivityTest {

    /** The teacher sends the invitation to her group, with its code, by SMS, and copies the code. */
    @Test
    public void sendsSmsInviteWithCode() {
        logIn("9876500001", "teacher1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupInvitationActivity.class)
                .putExtra("group_id", "502");
        GroupInvitationActivity activity = Robolectric.buildActivity(GroupInvitationActivity.class, intent).setup().get();

        Home.tap(activity.findViewById(com.veldeto.smartparent.R.id.copy_code_layout));
        // The code alone must be the first item of the primary clip.
        assertEquals("PAR52", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        Home.tap(activity.findViewById(com.veldeto.smartparent.R.id.sms_button));
        // The SMS intent is wrapped as the chooser's EXTRA_INTENT, not started directly.
        Intent sms = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // Only containment is checked, so the code may sit anywhere in the message text.
        assertTrue(sms.getStringExtra("sms_body").contains("PAR52"));
    }
}
