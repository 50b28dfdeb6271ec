package com.drarobex.notes.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.drarobex.notes.commons.R;
import com.drarobex.notes.commons.login.ui.login.LoginMainActivity;
import com.drarobex.notes.testing.StandInServer;
import com.drarobex.standin.Store;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test support for the home part: log in against the stand-in server, wait, read the screen. */
public final class Home {
    private static Intent started;

    private Home() {
    }

    /** Starts the stand-in server and logs in through the log-in screen, which stores the user's data. */
    public static Store logIn(String username, String password) {
        Store store = StandInServer.start();
        LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        Fragment fragment = login.getFragmentManager().findFragmentByTag("LOGIN_FRAGMENT");
        View screen = fragment.getView();
        ((EditText) screen.findViewById(R.id.username_edittext)).setText(username);
        ((EditText) screen.findViewById(R.id.password_edittext)).setText(password);
        screen.findViewById(R.id.login_circular_button).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        started = shadowOf(login).peekNextStartedActivity();
        return store;
    }

    /** Opens the screen the last log-in started (the home), as the program does, and waits for its tabs. */
    @SuppressWarnings("unchecked")
    public static Activity open() {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
            Activity home = Robolectric.buildActivity(type, started).setup().get();
            waitFor(() -> shows(home, "Inbox"));
            return home;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until done, at most ~20 s. */
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** True when some TextView in the activity's window shows text containing the given text. */
    public static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    public static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
