package com.drarobex.notes.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.Service;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarobex.notes.commons.R;
import com.drarobex.notes.commons.login.ui.login.LoginMainActivity;
import com.drarobex.notes.testing.StandInServer;
import com.drarobex.standin.Store;

import de.greenrobot.event.FreshEventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Test support for the home part: log in against the stand-in server, wait, read the screen. */
public final class Home {
    private static Intent started;
    private static final List<ServiceController<?>> services = new ArrayList<>();
    private static final List<ActivityController<?>> screens = new ArrayList<>();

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
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, started).setup();
            screens.add(screen);
            Activity home = screen.get();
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

    /** Stops the services run, lets the loads still running end here and empties the bus, so the next test starts clean. */
    public static void close() {
        for (ActivityController<?> screen : screens) {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();  // as leaving the app does: its tabs stop their loads
            }
        }
        screens.clear();
        for (ServiceController<?> service : services) {
            service.destroy();
        }
        services.clear();
        settle();
        FreshEventBus.reset();
    }

    /**
     * Waits (at most ~5 s) until no other thread runs the app's or its HTTP libraries' code, running the replies they post
     * to the main looper, so no reply of this test lands in the next test's (new) database.
     */
    public static void settle() {
        for (int i = 0, quiet = 0; i < 500 && quiet < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = busy().isEmpty() ? quiet + 1 : 0;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (Thread thread : busy()) {
            System.err.println("Home.settle: still running after the test: " + thread.getName() + " " + Arrays.toString(thread.getStackTrace()));
        }
    }

    private static List<Thread> busy() {
        List<Thread> busy = new ArrayList<>();
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] stack = thread.getValue();
            if (thread.getKey() == Thread.currentThread() || thread.getKey().getName().startsWith("stand-in")
                    || stack.length > 0 && stack[0].getClassName().equals("java.lang.Thread") && stack[0].getMethodName().equals("sleep")) {
                continue;  // a poller sleeping between its polls is not a load in flight
            }
            for (StackTraceElement frame : stack) {
                String type = frame.getClassName();
                if (frame.getMethodName().equals("getTask") && type.equals("java.util.concurrent.ThreadPoolExecutor")
                        || frame.getMethodName().equals("next") && type.equals("android.os.MessageQueue")) {
                    break;  // a pool or looper thread waiting for work
                }
                if (type.startsWith("com.drarobex.notes.") || type.startsWith("com.drarobex.onboarding.") || type.startsWith("com.drarobex.quiz.")
                        || type.startsWith("com.veldeto.") || type.startsWith("retrofit.") || type.startsWith("retrofit2.") || type.startsWith("com.amazonaws.")) {
                    busy.add(thread.getKey());
                    break;
                }
            }
        }
        return busy;
    }

    /** Runs the main looper until done, at most 30 s (a loaded machine is slow). */
    public static void waitFor(BooleanSupplier done) {
        for (long end = System.nanoTime() + Duration.ofSeconds(30).toNanos(); !done.getAsBoolean() && System.nanoTime() < end; ) {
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

    /** The list of the home's drawer (the last child of the drawer layout that the drawer puts around the content). */
    public static ListView drawer(Activity home) {
        ViewGroup layout = (ViewGroup) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        return (ListView) ((ViewGroup) layout.getChildAt(layout.getChildCount() - 1)).getChildAt(0);
    }

    /** The drawer's row showing the text, or -1 (its list makes views only for the rows that fit on the screen). */
    public static int drawerRow(Activity home, String text) {
        ListView items = drawer(home);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (shows(items.getAdapter().getView(i, null, items), text)) return i;
        }
        return -1;
    }

    /** Taps the home drawer's row showing the text, once it is there; gives the intent of the screen it opens. */
    public static Intent openFromDrawer(Activity home, String text) {
        waitFor(() -> drawerRow(home, text) >= 0);
        int row = drawerRow(home, text);
        drawer(home).performItemClick(null, row, row);
        return shadowOf(home).getNextStartedActivity();
    }

    public static boolean shows(View view, String text) {
        return find(view, text) != null;
    }

    /**
     * Scrolls the view into sight where its screen scrolls, as a user swipes, and checks that it has room on the window
     * (shown, not cut to nothing by its parents); then a tap or typing there is what a user can do.
     */
    public static <V extends View> V reach(V view) {
        Rect shown = new Rect();
        for (int i = 0; i == 0 || i < 20 && !hasRoom(view, shown); i++) {  // a screen lays out on its next frames
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i == 0 ? 0 : 20));
        }
        if (!hasRoom(view, shown)) {
            throw new AssertionError("no room on the screen: " + (view.getId() == View.NO_ID ? view
                    : view.getResources().getResourceEntryName(view.getId())) + layoutPath(view));
        }
        return view;
    }

    /** The view and its parents with their visibility, place, size and scroll, for a failure's message. */
    private static String layoutPath(View view) {
        StringBuilder path = new StringBuilder();
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            Rect shown = new Rect();
            path.append("\n  ").append(v.getClass().getSimpleName())
                    .append(v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "")
                    .append(" visibility ").append(v.getVisibility()).append(" at ").append(v.getLeft()).append(',').append(v.getTop())
                    .append(' ').append(v.getWidth()).append('x').append(v.getHeight()).append(" scrolled ").append(v.getScrollY())
                    .append(v.getGlobalVisibleRect(shown) ? " shown " + shown : " not shown");
        }
        return path.toString();
    }

    private static boolean hasRoom(View view, Rect shown) {
        return view.isShown() && view.getGlobalVisibleRect(shown) && shown.width() > 0 && shown.height() > 0;
    }

    /** Taps the view once it has room on the screen ({@link #reach}). */
    public static void tap(View view) {
        reach(view).performClick();
    }

    /** Types into the field once it has room on the screen ({@link #reach}). */
    public static void type(EditText field, String text) {
        reach(field).setText(text);
    }
}
