/*
 * Drives the log-in activity end to end under Robolectric against StandInServer, whose Store each
 * test edits before acting to steer the server's answers. Each test types into the fragment tagged
 * LOGIN_FRAGMENT, or into the sign-up or change-password fragments, taps a button, then waits with
 * waitFor for a message, a fragment or a started activity. Success is read from two sides: the
 * intent that opens NoteListActivity, whose user_id extra names the account, and the repositories
 * or Store records written along the way. logIn only types and taps, so every caller has to wait
 * for the outcome itself.
 */
package com.drarobex.notes.commons.login.ui.login;

import static com.drarobex.notes.commons.login.ui.login.Screens.screen;
import static com.drarobex.notes.commons.login.ui.login.Screens.shows;
import static com.drarobex.notes.commons.login.ui.login.Screens.type;
import static com.drarobex.notes.commons.login.ui.login.Screens.waitFor;
import static com.drarobex.notes.ui.Home.reach;
import static com.drarobex.notes.ui.Home.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.drarobex.notes.commons.R;
import com.drarobex.notes.commons.database.Data.ChannelRepository;
import com.drarobex.notes.commons.database.Data.LoginDetailsRepository;
import com.drarobex.notes.commons.database.Data.StudentRepository;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.testing.StandInServer;
import com.drarobex.standin.Store;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginMainActivityTest {
    /**
     * Reassigned from StandInServer.start() before every test; tests change its records to shape
     * what the server answers.
     */
    private Store store;
    /**
     * Kept beside the activity so tests can pause and resume it through its lifecycle.
     */
    private ActivityController<LoginMainActivity> controller;
    private LoginMainActivity activity;

    @Before
    public void setUp() {
        store = StandInServer.start();
        // setup() carries the activity through create, start and resume, so the log-in fragment
        // exists and is visible before any test types.
        controller = Robolectric.buildActivity(LoginMainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Types into both fields and taps without waiting; the answer is handled only once a caller's
     * waitFor runs the main looper.
     */
    private void logIn(String username, String password) {
        View login = screen(activity, "LOGIN_FRAGMENT");
        type(login, R.id.username_edittext, username);
        type(login, R.id.password_edittext, password);
        tap(login.findViewById(R.id.login_circular_button));
    }

    private Intent notesOpened() {
        // peek leaves the intent queued so the wait can poll it; the get call below then takes it
        // off.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The class is compared by its name string, as no class reference to it is imported here.
        assertEquals("com.drarobex.notes.ui.notelist.NoteListActivity", next.getComponent().getClassName());
        return next;
    }

    /** Log in, store the user, students and log-in details, first sync, open the notes. */
    @Test
    public void logInSyncsAndOpensNotes() {
        logIn("9876500002", "parent1");
        // Account 201 is the one behind the number 9876500002, as the user lookup below confirms
        // through its username.
        assertEquals("201", notesOpened().getStringExtra("user_id"));
        assertEquals("9876500002", new UserRepository(activity).getUserById("201").username);
        // Student 301, the token and channel 502 show that the sync stored each part before the
        // notes opened.
        assertNotNull(new StudentRepository(activity).getStudentById("301"));
        assertNotNull(new LoginDetailsRepository(activity).getDetails().token);
        assertNotNull(new ChannelRepository(activity).getChannelById("502"));
    }

    @Test
    public void wrongPasswordShowsTheMessage() {
        logIn("9876500002", "wrongpass");
        // Tapping show-password on the same screen must leave no transformation method, so the
        // password reads as plain text.
        tap(screen(activity, "LOGIN_FRAGMENT").findViewById(R.id.show_password_checkbox));
        assertNull(((TextView) screen(activity, "LOGIN_FRAGMENT").findViewById(R.id.password_edittext)).getTransformationMethod());
        waitFor(() -> shows(activity, "Unable to Log in. Invalid username or password"));
    }

    /** The server fails the groups request: the log-in stops with a message, and a second try, once it answers, syncs. */
    @Test
    public void failedSyncStopsTheLoginAndATryAgainSyncs() {
        // Dropping the group's admins field is what makes the groups request fail; the removed
        // value is kept so it can be put back.
        JsonElement admins = store.group("502").remove("admins");
        logIn("9876500002", "parent1");
        waitFor(() -> shows(activity, "Something went wrong. Try Again"));
        store.group("502").add("admins", admins);
        // The fields still hold the typed number and password, so one tap repeats the whole
        // log-in.
        tap(screen(activity, "LOGIN_FRAGMENT").findViewById(R.id.login_circular_button));
        assertEquals("201", notesOpened().getStringExtra("user_id"));
    }

    /** A forced password change: chngpwd=1 on log-in asks a new password, sent with the token, then the sync goes on. */
    @Test
    public void forcedPasswordChangeThenSync() {
        // The flag goes on the server record before the log-in so that the log-in answer carries
        // it.
        store.user("101").addProperty("chngpwd", 1);
        logIn("9876500001", "teacher1");
        waitFor(() -> screen(activity, "CHANGE_PASSWORD_FRAGMENT") != null);
        View change = screen(activity, "CHANGE_PASSWORD_FRAGMENT");
        type(change, R.id.password_edittext, "newpass1");
        type(change, R.id.confirm_password_edittext, "newpass1");
        tap(change.findViewById(R.id.change_password_circular_button));
        assertEquals("101", notesOpened().getStringExtra("user_id"));
        // The new password reached the server record, not only the screen.
        assertEquals("newpass1", store.user("101").get("password").getAsString());
    }

    /** A forced password change answered while the screen is paused: shown on return, and not again after leaving it. */
    @Test
    public void forcedPasswordChangeWhilePausedShowsOnce() {
        store.user("101").addProperty("chngpwd", 1);
        // Paused before the tap so that the log-in answer arrives while the activity is not
        // resumed.
        controller.pause();
        logIn("9876500001", "teacher1");
        // The stored user shows the answer was handled while paused, before resume is called.
        waitFor(() -> new UserRepository(activity).getUserById("101") != null);
        controller.resume();
        waitFor(() -> screen(activity, "CHANGE_PASSWORD_FRAGMENT") != null);
        // Two back presses leave the change-password screen and return to log-in, which the next
        // wait checks.
        activity.onBackPressed();
        activity.onBackPressed();
        waitFor(() -> screen(activity, "LOGIN_FRAGMENT") != null);
        // A second pause and resume, with the looper idled, gives any pending screen change its
        // chance to show; none may.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen(activity, "CHANGE_PASSWORD_FRAGMENT"));
    }

    /** Help dialog, Sign Up, then the form filled with the name, number and password. */
    private View signUpForm(String name, String contact) {
        TextView help = screen(activity, "LOGIN_FRAGMENT").findViewById(R.id.not_registered_textview);
        Spanned text = (Spanned) help.getText();
        // The help text's first clickable span opens the dialog; calling its onClick directly
        // avoids locating a tap on the text.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(reach(help));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The positive button is the one that leads to the sign-up form.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> screen(activity, "SIGNUP_FRAGMENT") != null);
        View form = screen(activity, "SIGNUP_FRAGMENT");
        type(form, R.id.name_edittext, name);
        type(form, R.id.contact_edittext, contact);
        // Both password fields take the same value so the form's match check passes.
        type(form, R.id.password_edittext, "meera12");
        type(form, R.id.confirm_password_edittext, "meera12");
        return form;
    }

    /** Help dialog, Sign Up, fill the form as a teacher, sign up, then logged in with the new number. */
    @Test
    public void signUpThenLogsIn() {
        View form = signUpForm("Meera Iyer", "9876500077");
        // Choosing teacher is what gives the new account roleid 7, read back from the Store below.
        tap(form.findViewById(R.id.teacher_button));
        tap(form.findViewById(R.id.signup_circular_button));
        // The user id is assigned by the server, so the Store record is looked up by whatever id
        // the intent carries.
        String userId = notesOpened().getStringExtra("user_id");
        assertEquals("Meera Iyer", store.user(userId).get("fname").getAsString());
        assertEquals(7, store.user(userId).get("roleid").getAsInt());
    }

    /** Sign-up as a student: the class spinner shows, a class is picked, sign up, then logged in as a student. */
    @Test
    public void studentSignsUpWithAClass() {
        View form = signUpForm("Ravi Kumar", "9876500078");
        // Choosing student shows the class spinner; a class is selected at position 5 before the
        // sign-up tap, and the account comes back with roleid 8.
        tap(form.findViewById(R.id.student_button));
        reach((Spinner) form.findViewById(R.id.class_order)).setSelection(5);
        tap(form.findViewById(R.id.signup_circular_button));
        String userId = notesOpened().getStringExtra("user_id");
        assertEquals(8, store.user(userId).get("roleid").getAsInt());
    }
}
