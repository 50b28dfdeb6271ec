/*
 * Checks that the home screen, rebuilt from its own intent with from_login set to false, starts
 * WelcomeScreenActivity. That welcome screen must start MediaUploaderService and then finish by
 * itself. tearDown calls Home.close after each test.
 */
package com.drarobex.notes.ui.welcomescreen;

import static com.drarobex.notes.ui.Home.logIn;
import static com.drarobex.notes.ui.Home.open;
import static com.drarobex.notes.ui.Home.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.drarobex.notes.services.MediaUploaderService;
import com.drarobex.notes.ui.Home;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeScreenActivityTest {

    @After
    public void tearDown() {
        Home.close();
    }

    /** The home opened again (not from log-in) shows the school welcome screen, which starts the uploader and closes after 4 s. */
    @Test
    public void showsOnReopenAndCloses() {
        logIn("9876500002", "parent1");
        Activity first = open();
        // Copying the first intent keeps all of its other extras. Only from_login is overridden,
        // and it becomes false.
        Intent again = new Intent(first.getIntent()).putExtra("from_login", false);
        Activity home = Robolectric.buildActivity(first.getClass(), again).setup().get();
        // getNextStartedActivity returns and removes the oldest intent this activity started, so
        // this is the first screen the rebuilt home asked for.
        Intent welcome = shadowOf(home).getNextStartedActivity();
        assertEquals(WelcomeScreenActivity.class.getName(), welcome.getComponent().getClassName());
        WelcomeScreenActivity screen = Robolectric.buildActivity(WelcomeScreenActivity.class, welcome).setup().get();
        // The welcome screen is built from the intent the home produced, so it gets exactly the
        // extras the home put there.
        assertEquals(MediaUploaderService.class.getName(), shadowOf(screen).getNextStartedService().getComponent().getClassName());
        assertFalse(screen.isFinishing());
        // The screen starts out unfinished. waitFor then advances time until it finishes without
        // any input.
        waitFor(screen::isFinishing);
    }
}
