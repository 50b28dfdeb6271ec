/*
 * Drives the profile screen for user 201 after logging in as parent1 and checks each outcome
 * either in the Store that logIn returns or in what the screen posts. The changePassword helper
 * fills and submits the change-password form without waiting, so each caller then waits for its
 * own result: the new password, or the button's failure state. pickFromGallery is also called from
 * StudentProfileActivityTest; it writes a real PNG and returns the intent that the test feeds to
 * onActivityResult with request code 22. Requests subscribes to EventBus only between register and
 * the unregister in finally, so events posted outside that window are not collected.
 */
package com.drarobex.notes.ui.profile;

import static com.drarobex.notes.ui.Home.logIn;
import static com.drarobex.notes.ui.Home.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.drarobex.notes.R;
import com.drarobex.notes.ui.Home;
import com.drarobex.standin.Store;
import com.dd.CircularProgressButton;

import com.drarobex.notes.commons.utils.WebSocketRequestEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /**
     * Looks the field up inside the given view, so fields of the form shown in the fragment
     * container can be reached.
     */
    private static void type(View screen, int id, String text) {
        Home.type(screen.findViewById(id), text);
    }

    private ProfileActivity changePassword(String oldPassword) {
        // User 201 is the record the tests later read from the Store as store.user("201").
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("user_id", "201");
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        assertEquals("Vikram Shah", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        Home.tap(activity.findViewById(R.id.changePassword));
        // The form appears some time after the tap, so its submit button is awaited before
        // anything is typed.
        waitFor(() -> activity.findViewById(R.id.change_password_circular_button) != null);
        View screen = activity.findViewById(R.id.fragment_container);
        type(screen, R.id.old_password_edittext, oldPassword);
        type(screen, R.id.password_edittext, "parent22");
        type(screen, R.id.confirm_password_edittext, "parent22");
        // Returns right after the submit tap; the outcome arrives asynchronously and each caller
        // waits for it.
        Home.tap(screen.findViewById(R.id.change_password_circular_button));
        return activity;
    }

    /** The parent's profile shows his name; changing the password reaches the server. */
    @Test
    public void changePassword() {
        Store store = logIn("9876500002", "parent1");
        changePassword("parent1");
        // Passes only once the server record holds the new password "parent22".
        waitFor(() -> "parent22".equals(store.user("201").get("password").getAsString()));
    }

    /**
     * In the photo picker that a photo control opened, taps the gallery option and waits until the gallery is asked for a
     * picture (request 22, the last screen started); gives the gallery's answer: a new picture of that name.
     */
    static Intent pickFromGallery(Activity activity, String name) throws IOException {
        // The picker's views appear only after the photo control's tap, so the gallery option is
        // awaited before it is tapped.
        waitFor(() -> activity.findViewById(R.id.layout_2) != null);
        Home.tap(activity.findViewById(R.id.layout_2));
        waitFor(() -> {
            ShadowActivity.IntentForResult started = shadowOf(activity).peekNextStartedActivityForResult();
            return started != null && started.requestCode == 22;
        });
        // The file name separates the pictures of different tests, for example "me.png" here and
        // "anya.png" for the child.
        File picture = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 40×40 ARGB bitmap compressed as PNG gives a small, non-empty image file.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent().setData(Uri.fromFile(picture));
    }

    /** A picture picked through the photo picker's gallery option is cropped and uploaded; the server keeps it and its address. */
    @Test
    public void avatarFromGallery() throws Exception {
        Store store = logIn("9876500002", "parent1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("user_id", "201");
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        Home.tap(activity.findViewById(R.id.editPhoto));
        // Called directly with request code 22 and RESULT_OK, as the gallery would answer, after
        // pickFromGallery has seen that request started.
        activity.onActivityResult(22, Activity.RESULT_OK, pickFromGallery(activity, "me.png"));
        waitFor(() -> store.user("201").has("profilepicpath"));
        String path = store.user("201").get("profilepicpath").getAsString();
        // The address must sit under the folder of user 201, the user whose photo was changed.
        assertTrue(path.startsWith("https://media.storage.example/users/201/"));
        // Downloads the stored picture to check that it holds bytes after the crop and upload.
        try (InputStream stored = new URL(path).openStream()) {
            assertTrue(stored.readAllBytes().length > 0);  // the picture cropped onto itself is not emptied
        }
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

    /** A second mobile number goes out as edit_profileinfo; the same number twice is refused. */
    @Test
    public void editMobiles() throws Exception {
        logIn("9876500002", "parent1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("user_id", "201");
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        Home.tap(activity.findViewById(R.id.editProfile));
        waitFor(() -> activity.findViewById(R.id.activity_event_submit_button) != null);
        Requests requests = new Requests();
        EventBus.getDefault().register(requests);
        try {
            // The same number as the logged-in parent's own, 9876500002, so submitting must post
            // no request.
            type(activity.findViewById(R.id.fragment_container), R.id.activity_event_mobile_field_2, "9876500002");
            Home.tap(activity.findViewById(R.id.activity_event_submit_button));
            assertEquals(0, requests.sent.size());
            // A number that differs from the parent's own; this becomes the only request, read
            // back at index 0.
            type(activity.findViewById(R.id.fragment_container), R.id.activity_event_mobile_field_2, "9876511111");
            Home.tap(activity.findViewById(R.id.activity_event_submit_button));
        } finally {
            EventBus.getDefault().unregister(requests);
        }
        // The request is JSON: its "request" field names the call and "data.mobile2" carries the
        // new number.
        JSONObject request = new JSONObject(requests.sent.get(0));
        assertEquals("edit_profileinfo", request.getString("request"));
        assertEquals("9876511111", request.getJSONObject("data").getString("mobile2"));
    }

    /** A wrong current password is refused by the server: the button shows the failure, the password stays. */
    @Test
    public void wrongOldPassword() {
        Store store = logIn("9876500002", "parent1");
        // "nope123" is not parent1's password, so the server must refuse the change.
        ProfileActivity activity = changePassword("nope123");
        CircularProgressButton button = activity.findViewById(R.id.change_password_circular_button);
        // A progress of -1 is the value the test waits for as the button's failure state.
        waitFor(() -> button.getProgress() == -1);
        assertEquals("parent1", store.user("201").get("password").getAsString());
    }
}
