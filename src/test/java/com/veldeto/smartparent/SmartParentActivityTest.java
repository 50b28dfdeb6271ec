package com.veldeto.smartparent;

import static com.drarobex.notes.ui.Home.logIn;
import static com.drarobex.notes.ui.Home.shows;
import static com.drarobex.notes.ui.Home.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.model.Nutrition;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.login.ui.login.LoginMainActivity;
import com.drarobex.notes.testing.StandInServer;
import com.drarobex.notes.ui.Home;
import com.veldeto.smartparent.calendar.CustomCalendarActivity;
import com.veldeto.smartparent.edairy.NutritionView;
import com.veldeto.smartparent.networkresource.LiveTrackingThread;
import com.veldeto.smartparent.smartparent.SmartParentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Date;

/** SP-1..SP-3: the Nurture hub, opened from the home's drawer by a logged-in parent. */
@RunWith(RobolectricTestRunner.class)
public class SmartParentActivityTest {
    private final List<ActivityController<SmartParentActivity>> opened = new ArrayList<>();

    private SmartParentActivity openHub() {
        return openHub(null);
    }

    /** Logs the parent in and opens the hub from the home drawer's Nurture, as a user does. */
    private SmartParentActivity openHub(String token) {
        logIn("9876500002", "parent1");
        Intent intent = Home.openFromDrawer(Home.open(), "Nurture");
        if (token != null) {
            UserRepository users = new UserRepository(RuntimeEnvironment.getApplication());
            User parent = users.getUserById("201");
            parent.authtoken = token;
            users.updateUser(parent);
        }
        ActivityController<SmartParentActivity> hub = Robolectric.buildActivity(SmartParentActivity.class, intent).setup();
        opened.add(hub);
        return hub.get();
    }

    /** Closes the hubs as leaving them does: the tracking tab's pause stops its live tracking thread. */
    @After
    public void closeHubs() throws InterruptedException {
        for (ActivityController<SmartParentActivity> hub : opened) {
            hub.pause().stop().destroy();
        }
        Home.settle();  // routes that arrive after the pause still start a tracking thread
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof LiveTrackingThread) {
                ((LiveTrackingThread) thread).stopRunning();
                thread.join(5000);
            }
        }
    }

    /** Today's meals of the child come from the server into the e-diary tab. */
    @Test
    public void hubShowsTodaysMealsAndTheChild() {
        SmartParentActivity hub = openHub();
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), hub.getSelectedDate());
        waitFor(() -> shows(hub, "Breakfast") && shows(hub, "Idli"));
        assertTrue(shows(hub, "Lunch"));
        tab(hub, "Nutrition");
        View pager = hub.findViewById(R.id.pager);
        waitFor(() -> {  // the page slides in, a step per drawn frame
            pager.computeScroll();
            return pager.getScrollX() == pager.getWidth();
        });
        ViewGroup meals = hub.findViewById(R.id.dummy_nutrition_linearlayout);
        assertEquals(2, meals.getChildCount());
        for (int i = 0; i < 2; i++) Home.reach(meals.getChildAt(i).findViewById(R.id.textView_itemname));  // each meal's foods in reach
    }

    /** A food's quantity in tenths shows as it is: 1.2 bowls read "1.2", not "1". */
    @Test
    public void quantityInTenthsShowsAsItIs() {
        NutritionView lunch = new NutritionView(RuntimeEnvironment.getApplication(), "Lunch",
                Collections.singletonList(new Nutrition("Dal", 1.2, "bowl")));
        ListView foods = (ListView) lunch.getChildAt(1);
        View row = foods.getAdapter().getView(0, null, foods);
        assertEquals("1.2", ((TextView) row.findViewById(R.id.textView2)).getText().toString());
    }

    /** A token the server refuses gives no meals: the e-diary says none arrived yet. */
    @Test
    public void refusedTokenShowsNoMeals() {
        SmartParentActivity hub = openHub("expired");
        waitFor(() -> shows(hub, "Yet To Receive Data..."));
        assertTrue(!shows(hub, "Breakfast"));
    }

    /** The date bar opens the calendar; a picked date becomes the hub's date. */
    @Test
    public void calendarPicksTheDate() {
        SmartParentActivity hub = openHub();
        Home.tap(hub.findViewById(R.id.tool_bar_layout_for_nav_drawer));
        Intent started = shadowOf(hub).getNextStartedActivity();
        assertEquals(CustomCalendarActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(CustomCalendarActivity.class, started).setup();
        hub.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("day", 5).putExtra("month", 0).putExtra("year", 2025));
        assertEquals("2025-01-05", hub.getSelectedDate());
        assertTrue(shows(hub, "5 January, 2025"));
    }

    /** Drawer: Settings (position 4) opens the settings screen; Notes (0) closes the hub with -42. */
    @Test
    public void drawerItems() {
        SmartParentActivity hub = openHub();
        ListView list = findList(hub.getWindow().getDecorView());
        list.performItemClick(null, list.getHeaderViewsCount() + 4, 4);
        assertEquals("com.drarobex.notes.ui.settings.SettingsActivity", shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertTrue(hub.isFinishing());
        assertEquals(-42, shadowOf(hub).getResultCode());
    }

    /** SP-4: the hub's tracking tab tracks today's subscribed bus route live: its points reach the map; another date has none. */
    @Test
    public void liveBusTracking() {
        SmartParentActivity hub = openHub();
        tab(hub, "Tracking");
        waitFor(() -> hub.findViewById(R.id.route1_layout_id).getVisibility() == View.VISIBLE);

        hub.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("day", 5).putExtra("month", 0).putExtra("year", 2025));
        tab(hub, "Attendance");
        tab(hub, "Tracking");
        assertTrue(shows(hub, "No Live tracking for selected date."));
    }

    /** Without a logged-in user the hub sends the user to log in and closes. */
    @Test
    public void notLoggedInGoesToLogIn() {
        StandInServer.start();
        SmartParentActivity hub = Robolectric.buildActivity(SmartParentActivity.class).create().get();  // finish() in onCreate: no onResume
        assertEquals(LoginMainActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        assertTrue(hub.isFinishing());
    }

    /** Taps the hub's tab whose title (its word image) is the text. */
    private static void tab(Activity hub, String title) {
        ViewGroup strip = (ViewGroup) ((ViewGroup) hub.findViewById(R.id.tabs)).getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (shows(strip.getChildAt(i), title)) Home.tap(strip.getChildAt(i));
        }
    }

    private static ListView findList(android.view.View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }
}
