package com.drarobex.notes.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.Service;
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

import de.greenrobot.event.FreshEventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test support for the home part: log in against the stand-in server, wait, read the screen. */
public final class Home {
    private static Intent started;
    private static final List<ServiceController<?>> services = new ArrayList<>();

    private Home() {
    }

    /** Starts the stand-in server and logs in through the log-in screen, which stores the user's data; the bus starts empty. */
    public static Store logIn(String username, String password) {
        FreshEventBus.reset();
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
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
                // the log-in's start of the home is taken here
            }
            Activity home = Robolectric.buildActivity(type, started).setup().get();
            waitFor(() -> shows(home, "Inbox"));
            runServices();
            return home;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the services the screens asked for (Robolectric only records the requests), e.g. the home's sync. */
    @SuppressWarnings("unchecked")
    public static void runServices() {
        try {
            for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                services.add(Robolectric.buildService(type, intent).create().startCommand(0, 1));
            }
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Stops the services run and empties the bus, so the next test starts clean. */
    public static void close() {
        for (ServiceController<?> service : services) {
            service.destroy();
        }
        services.clear();
        FreshEventBus.reset();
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
        assertTrue("timed out" + (ShadowToast.getLatestToast() == null ? "" : "; last toast: " + ShadowToast.getTextOfLatestToast()),
                done.getAsBoolean());
    }

    /** True when some TextView in the activity's window shows text containing the given text. */
    public static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    /** Clicks the nearest clickable view around the first TextView showing the given text. */
    public static void click(View root, String text) {
        View view = find(root, text);
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        assertTrue("nothing to click: " + text, view != null);
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static boolean shows(View view, String text) {
        return find(view, text) != null;
    }
}
