/*
 * Drives the older student profile screen, the child's ID card, after logging in as parent1,
 * opening it for child 301 or for parent 201, whose family list leads to the child. Changes made
 * from the card's back are caught as posted WebSocketRequestEvents: Requests is registered only
 * around the taps and unregistered in finally, and the main looper is idled before that so that
 * pending posts arrive. The tests flip the card before they tap the date-of-birth or address
 * controls on its back. pickDateOfBirth is shared by both date tests and returns the last request
 * posted. tearDown closes the home after each test.
 */
package com.drarobex.notes.ui.profile;

import static com.drarobex.notes.ui.Home.logIn;
import static com.drarobex.notes.ui.Home.shows;
import static com.drarobex.notes.ui.Home.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.R;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.ui.Home;
import com.drarobex.notes.commons.utils.WebSocketRequestEvent;
import com.drarobex.notes.ui.profile.studentprofile.StudentProfileActivity;
import com.drarobex.standin.Store;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class StudentProfileActivityTest {

    @After
    public void tearDown() {
        Home.close();
    }

    /** Collects the requests the screen hands to the websocket service. */
    public static class Requests {
        /**
         * Raw request strings, in the order they were posted.
         */
        final List<String> sent = new ArrayList<>();

        public void onEvent(WebSocketRequestEvent event) {
            sent.add(event.getData());
        }
    }

    /** Turns the card with its flip button, as a user does, to its back (date of birth, home address). */
    private static void flip(StudentProfileActivity activity) {
        Home.tap(activity.findViewById(R.id.flip_button));
        // The back controls can be used only once the back container is shown.
        waitFor(() -> activity.findViewById(R.id.flip_back_container).isShown());
    }

    /** The child's ID card shows her name and barcode; a new date of birth goes out as edit_user/v3.0. */
    @Test
    public void idCardAndDateOfBirth() throws Exception {
        logIn("9876500002", "parent1");
        // User 301 is the child, whose card this is.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudentProfileActivity.class).putExtra("user_id", "301");
        StudentProfileActivity activity = Robolectric.buildActivity(StudentProfileActivity.class, intent).setup().get();
        waitFor(() -> shows(activity, "Anya Shah"));
        assertNotNull(Home.reach((ImageView) activity.findViewById(R.id.barcode)).getDrawable());
        flip(activity);

        JSONObject request = pickDateOfBirth(activity);
        assertEquals("edit_user/v3.0", request.getString("request"));
        assertEquals("301", request.getString("user_id"));
        // The picker took month 3, which is zero-based for April, and the request carries it
        // one-based and unpadded: 2017, 3, 9 becomes "2017-4-9".
        assertEquals("2017-4-9", request.getJSONObject("userdetails").getString("dob"));
    }

    /** A stored date of birth that can't be read is no date: the picked one goes out all the same. */
    @Test
    public void dateOfBirthOverUnreadableOne() throws Exception {
        logIn("9876500002", "parent1");
        UserRepository users = new UserRepository(RuntimeEnvironment.getApplication());
        User child = users.getUserById("301");
        // Stored in a form the screen cannot read as a date, so the picker starts from no date.
        child.dob = "9 April 2016";
        users.updateUser(child);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudentProfileActivity.class).putExtra("user_id", "301");
        StudentProfileActivity activity = Robolectric.buildActivity(StudentProfileActivity.class, intent).setup().get();
        flip(activity);
        JSONObject request = pickDateOfBirth(activity);
        assertEquals("2017-4-9", request.getJSONObject("userdetails").getString("dob"));
    }

    /** An empty home address is refused; a new one goes out as edit_user/v3.0. */
    @Test
    public void homeAddress() throws Exception {
        logIn("9876500002", "parent1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudentProfileActivity.class).putExtra("user_id", "301");
        StudentProfileActivity activity = Robolectric.buildActivity(StudentProfileActivity.class, intent).setup().get();
        flip(activity);
        Requests requests = new Requests();
        EventBus.getDefault().register(requests);
        try {
            Home.tap(activity.findViewById(R.id.home_address));
            androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            android.widget.EditText address = dialog.findViewById(R.id.add_event_description);
            Home.type(address, "");
            Home.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
            // An empty address must post nothing.
            assertEquals(0, requests.sent.size());
            Home.type(address, "12 Lake Road");
            Home.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
            // Idles the main looper so that the posted request arrives before unregister.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            EventBus.getDefault().unregister(requests);
        }
        // Index 0, because the empty address posted nothing.
        JSONObject request = new JSONObject(requests.sent.get(0));
        assertEquals("12 Lake Road", request.getJSONObject("userdetails").getString("address"));
    }

    /** The parent picks his child in the family list and gives her a new photo from the gallery; the server keeps it on the child. */
    @Test
    public void childPhotoFromGallery() throws Exception {
        Store store = logIn("9876500002", "parent1");
        // Opens parent 201's profile, which lists the family.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudentProfileActivity.class).putExtra("user_id", "201");
        StudentProfileActivity activity = Robolectric.buildActivity(StudentProfileActivity.class, intent).setup().get();
        RecyclerView family = activity.findViewById(R.id.profileItemList);
        // Row 1 of the family list is expected to be the child.
        waitFor(() -> family.isShown() && family.findViewHolderForAdapterPosition(1) != null);
        View child = family.findViewHolderForAdapterPosition(1).itemView;
        Home.reach(child.findViewById(R.id.imageView));  // the row has no id of its own
        child.performClick();
        waitFor(() -> shows(activity, "Anya Shah"));
        Home.tap(activity.findViewById(R.id.profile_image));
        // Request code 22, the same one the gallery request is checked for inside pickFromGallery.
        activity.onActivityResult(22, Activity.RESULT_OK, ProfileActivityTest.pickFromGallery(activity, "anya.png"));
        waitFor(() -> store.user("301").has("profilepicpath"));
        assertTrue(store.user("301").get("profilepicpath").getAsString().startsWith("https://media.storage.example/users/301/"));
        // The photo must be stored on the child only, never on the parent who set it.
        assertFalse(store.user("201").has("profilepicpath"));
    }

    /** The parent's drawer opens his child's ID card with Profile; each of its Back controls closes the card. */
    @Test
    public void backClosesCard() {
        logIn("9876500002", "parent1");
        // The intent the drawer would start is reused to build a separate screen for each Back
        // control.
        Intent intent = Home.openFromDrawer(Home.open(), "Profile");
        assertEquals(StudentProfileActivity.class.getName(), intent.getComponent().getClassName());
        for (int back : new int[] {R.id.back_button, R.id.student_profile_back}) {
            // A fresh screen for each control, so that the first one finishing does not affect the
            // check of the second.
            StudentProfileActivity activity = Robolectric.buildActivity(StudentProfileActivity.class, intent).setup().get();
            Home.tap(activity.findViewById(back));
            assertTrue(activity.isFinishing());
        }
    }

    /** Picks 9 April 2017 in the date-of-birth picker and gives the request that goes out. */
    private static JSONObject pickDateOfBirth(StudentProfileActivity activity) throws Exception {
        Requests requests = new Requests();
        EventBus.getDefault().register(requests);
        try {
            Home.tap(activity.findViewById(R.id.dob));
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // Month 3 is zero-based, meaning April.
            picker.updateDate(2017, 3, 9);
            Home.tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
            // Idles the main looper so that the request is posted before unregister.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            EventBus.getDefault().unregister(requests);
        }
        // The last request is taken, skipping any posted earlier; with none collected, get throws.
        return new JSONObject(requests.sent.get(requests.sent.size() - 1));
    }
}
