package com.drarobex.notes.ui.splashscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.drarobex.notes.ui.Home.shows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.drarobex.notes.commons.login.ui.login.LoginMainActivity;
import com.veldeto.smartparent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    /** The splash pager shows five pages, the first with its title; Enter opens the log-in and leaves the splash. */
    @Test
    public void enterOpensLogIn() {
        SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(5, pager.getAdapter().getCount());
        assertTrue(shows(pager, "Never miss a note") && !shows(pager, "Title channel"));  // first page: words, not resource names
        activity.findViewById(R.id.splash_button).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** After a rotation the restored pages keep their own texts: the second page is not the first again. */
    @Test
    public void restoredPagesKeepTheirTexts() {
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        controller.recreate();
        ViewPager pager = controller.get().findViewById(R.id.view_pager);
        assertTrue(shows(pager, "Join your groups"));
    }
}
