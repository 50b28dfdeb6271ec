/*
 * Tests the group details screen through Home's helpers and the server's Store. Two tests build
 * GroupChannelDetailActivity directly from the user_id and channel_id extras after a login. The
 * other two walk from the home through ChannelActivity, following each recorded intent by hand.
 * Robolectric only records started activities and results, so the leave test hands each screen's
 * result back to its caller with receiveResult. The photo test answers the gallery request with a
 * small PNG and then checks both the Store and the app's local repository.
 */
package com.drarobex.notes.ui.channel;

import static com.drarobex.notes.ui.Home.click;
import static com.drarobex.notes.ui.Home.logIn;
import static com.drarobex.notes.ui.Home.open;
import static com.drarobex.notes.ui.Home.shows;
import static com.drarobex.notes.ui.Home.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.drarobex.notes.R;
import com.drarobex.notes.commons.database.Data.ChannelRepository;
import com.drarobex.notes.ui.Home;
import com.drarobex.notes.ui.invite.GroupInvitationActivity;
import com.drarobex.notes.utils.FTUEPrefUtils;
import com.drarobex.standin.Store;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GroupChannelDetailActivityTest {

    @After
    public void tearDown() {
        // Runs after every test here, including those that built activities outside Home.open, and
        // waits for background threads before the next test.
        Home.close();
    }

    /** Group details: the teacher sees her group's name and code, and opens the invitation. */
    @Test
    public void showsGroupAndOpensInvite() {
        logIn("9876500001", "teacher1");
        // Only the two ids are passed; the screen loads the name and code itself, hence the wait
        // that follows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupChannelDetailActivity.class)
                .putExtra("user_id", "101").putExtra("channel_id", "502");
        GroupChannelDetailActivity activity = Robolectric.buildActivity(GroupChannelDetailActivity.class, intent).setup().get();
        waitFor(() -> shows(activity, "Parents of Class 3") && shows(activity, "PAR52"));
        // Only asserts that the members list has room on the window, scrolling it into sight if
        // needed; the list is not tapped.
        Home.reach(activity.findViewById(R.id.members_list));
        Home.tap(activity.findViewById(R.id.invite_button));
        Intent invite = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupInvitationActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals("502", invite.getStringExtra("group_id"));
    }

    /** First visit: the group code's hint, then the invite hint, each shows its button whole in the window; tapping it goes on. */
    @Test
    public void firstVisitHintsFitTheWindow() {
        logIn("9876500001", "teacher1");
        // Clearing the hint preferences makes the first-visit hints show again, even if an earlier
        // test in the same run used them up.
        FTUEPrefUtils.init(RuntimeEnvironment.getApplication()).clear();  // one instance per run: an earlier test may have used the hints up
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupChannelDetailActivity.class)
                .putExtra("user_id", "101").putExtra("channel_id", "502");
        View hints = Robolectric.buildActivity(GroupChannelDetailActivity.class, intent).setup().get().findViewById(R.id.tooltip_layout);
        // The order matters: Next belongs to the first hint, and only its tap brings up the Got it
        // hint.
        for (String label : new String[] {"Next", "Got it"}) {
            waitFor(() -> button(hints, label) != null);
            Button button = Home.reach(button(hints, label));  // laid out
            Rect shown = new Rect();
            // The visible rectangle must equal the button's full size, so a button partly cut off
            // by the window or a parent fails.
            assertTrue(label + " whole in the window", button.getGlobalVisibleRect(shown)
                    && shown.width() == button.getWidth() && shown.height() == button.getHeight());
            Home.tap(button);
        }
    }

    /**
     * A depth-first search for a Button whose text equals the label exactly, unlike Home.find,
     * which matches any TextView containing the text. It returns the first match in child order,
     * or null.
     */
    private static Button button(View view, String label) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(label)) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Leave a group: the log-in allows exit; the parent leaves his group from its details; the server and the home drop it. */
    @Test
    public void parentLeavesGroup() {
        Store store = logIn("9876500002", "parent1");
        Activity home = open();
        waitFor(() -> shows(home, "Parents of Class 3"));
        click(home.getWindow().getDecorView(), "Parents of Class 3");
        Intent toChannel = shadowOf(home).getNextStartedActivity();
        ChannelActivity channel = Robolectric.buildActivity(ChannelActivity.class, toChannel).setup().get();
        waitFor(() -> shows(channel, "Science quiz"));
        channel.findViewById(R.id.toolbarInfo).performClick();
        Intent toDetails = shadowOf(channel).getNextStartedActivity();
        GroupChannelDetailActivity details = Robolectric.buildActivity(GroupChannelDetailActivity.class, toDetails).setup().get();
        // The leave action lives on the create_button view, which must be VISIBLE for this user
        // before it is long-pressed.
        View exit = details.findViewById(R.id.create_button);
        assertEquals(View.VISIBLE, exit.getVisibility());
        Home.reach(exit).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The screen finishes only after the server answers, so isFinishing is polled.
        waitFor(details::isFinishing);
        // The group's member list, read as a string, must no longer contain the parent's id 201.
        assertFalse(store.group("502").get("members").toString().contains("201"));
        // Results are passed back by hand, from details to channel and then from channel to home,
        // each with the intent that started that screen; Robolectric would not deliver them
        // otherwise.
        shadowOf(channel).receiveResult(toDetails, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        shadowOf(home).receiveResult(toChannel, shadowOf(channel).getResultCode(), shadowOf(channel).getResultIntent());
        waitFor(() -> !shows(home, "Parents of Class 3"));
    }

    /** Group photo: the teacher picks a picture from the gallery for her group; it is cropped, uploaded and kept on the group. */
    @Test
    public void teacherSetsGroupPhoto() throws Exception {
        Store store = logIn("9876500001", "teacher1");
        Activity home = open();
        waitFor(() -> shows(home, "Parents of Class 3"));
        click(home.getWindow().getDecorView(), "Parents of Class 3");
        ChannelActivity channel = Robolectric.buildActivity(ChannelActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        channel.findViewById(R.id.toolbarInfo).performClick();
        GroupChannelDetailActivity details = Robolectric.buildActivity(GroupChannelDetailActivity.class, shadowOf(channel).getNextStartedActivity()).setup().get();
        Home.tap(details.findViewById(R.id.photo_image));
        // Tapping the photo brings up a chooser whose layout_2 view appears later. Tapping that
        // view starts the gallery request, which is waited for.
        waitFor(() -> details.findViewById(R.id.layout_2) != null);
        Home.tap(details.findViewById(R.id.layout_2));
        waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        // A blank 40 by 40 PNG is written to the cache and returned below as the gallery's
        // RESULT_OK data.
        File picture = new File(details.getCacheDir(), "class.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // getNextStartedActivity takes the request that peek only looked at, so receiveResult
        // answers that same request.
        shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The upload and the group update finish asynchronously; profilepicpath appears on the
        // group once both are done.
        waitFor(() -> store.group("502").has("profilepicpath"));
        String url = store.group("502").get("profilepicpath").getAsString();
        assertTrue(url.startsWith("https://media.storage.example/groups/502/"));
        // A new ChannelRepository reads the local database. The picture URL there must equal the
        // server's, which shows the app stored the server's answer.
        waitFor(() -> url.equals(new ChannelRepository(details).getChannelById("502").profile_pic_url));
        // The group's description must survive the photo update unchanged.
        assertEquals("Parents and the class teacher", new ChannelRepository(details).getChannelById("502").description);
    }
}
