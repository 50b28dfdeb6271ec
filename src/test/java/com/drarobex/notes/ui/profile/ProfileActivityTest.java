package com.drarobex.notes.ui.profile;

import static com.drarobex.notes.ui.Home.logIn;
import static com.drarobex.notes.ui.Home.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarobex.notes.R;
import com.drarobex.standin.Store;
import com.dd.CircularProgressButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    private static void type(View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private ProfileActivity changePassword(String oldPassword) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("user_id", "201");
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        assertEquals("Vikram Shah", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        activity.findViewById(R.id.changePassword).performClick();
        waitFor(() -> activity.findViewById(R.id.change_password_circular_button) != null);
        View screen = activity.findViewById(R.id.fragment_container);
        type(screen, R.id.old_password_edittext, oldPassword);
        type(screen, R.id.password_edittext, "parent22");
        type(screen, R.id.confirm_password_edittext, "parent22");
        screen.findViewById(R.id.change_password_circular_button).performClick();
        return activity;
    }

    /** J29: the parent's profile shows his name; changing the password reaches the server. */
    @Test
    public void changePassword() {
        Store store = logIn("9876500002", "parent1");
        changePassword("parent1");
        waitFor(() -> "parent22".equals(store.user("201").get("password").getAsString()));
    }

    /** A wrong current password is refused by the server: the button shows the failure, the password stays. */
    @Test
    public void wrongOldPassword() {
        Store store = logIn("9876500002", "parent1");
        ProfileActivity activity = changePassword("nope123");
        CircularProgressButton button = activity.findViewById(R.id.change_password_circular_button);
        waitFor(() -> button.getProgress() == -1);
        assertEquals("parent1", store.user("201").get("password").getAsString());
    }
}
