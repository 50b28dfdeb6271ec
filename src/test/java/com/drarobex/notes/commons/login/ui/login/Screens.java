package com.drarobex.notes.commons.login.ui.login;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.drarobex.notes.ui.Home;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test support: drive the log-in screens and wait for the stand-in server's answers. */
final class Screens {
    private Screens() {
    }

    /** Runs the main looper (Retrofit callbacks, posted UI work) until done, at most ~20 s. */
    static void waitFor(BooleanSupplier done) {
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

    /** The view of the fragment now shown under the tag. */
    static View screen(Activity activity, String tag) {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : fragment.getView();
    }

    /** Types into a field that has room on the screen (Home.type: scrolled into sight, not hidden nor 0 px). */
    static void type(View screen, int id, String text) {
        Home.type((EditText) screen.findViewById(id), text);
    }

    /** True when some TextView on the activity's window shows the text (a snack bar, a field...). */
    static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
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
