/*
 * Logs in as a parent through the shared Home helpers, opens UserProfileActivity for another user
 * given as intent extras, and waits until the shared group's text is on screen. It then checks the
 * shown name and that the group list has exactly one row.
 */
package com.drarobex.notes.ui.userprofile;

import static com.drarobex.notes.ui.Home.logIn;
import static com.drarobex.notes.ui.Home.shows;
import static com.drarobex.notes.ui.Home.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

    /** The parent opens the teacher's profile: her name and the group they share. */
    @Test
    public void showsNameAndSharedGroups() {
        logIn("9876500002", "parent1");
        // Both ids go on the intent before buildActivity, so they are already there when setup()
        // takes the activity through onCreate.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class)
                .putExtra("user_id", "201").putExtra("profile_user_id", "101");
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        // The group list fills in after setup returns, so the assertions below run only once its
        // text appears.
        waitFor(() -> shows(activity, "Parents of Class 3"));
        assertEquals("Tara Rao", activity.<android.widget.TextView>findViewById(R.id.name_text).getText().toString());
        // One shared group means exactly one adapter row. A second shared group in the data would
        // make this count 2.
        assertEquals(1, activity.<RecyclerView>findViewById(R.id.recycler_view).getAdapter().getItemCount());
    }
}
