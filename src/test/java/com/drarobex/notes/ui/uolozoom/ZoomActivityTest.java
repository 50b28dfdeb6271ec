package com.drarobex.notes.ui.uolozoom;

import static com.drarobex.notes.ui.Home.logIn;
import static com.drarobex.notes.ui.Home.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;

import com.drarobex.notes.commons.utils.CustomDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZoomActivityTest {

    private ZoomActivity open(String meetingId) {
        logIn("9876500002", "parent1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZoomActivity.class)
                .putExtra("zoom_url", "https://app.notes.example/class?userId=301&meetingId=" + meetingId);
        return Robolectric.buildActivity(ZoomActivity.class, intent).setup().get();
    }

    /** The class link is resolved by the server; the Zoom SDK (not available) fails, so the retry dialog offers the browser. */
    @Test
    public void openClassFallsBackToRetryDialog() {
        open("m501");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(true, dialog.isShowing());
    }

    /** A class that has not started shows the server's message and closes. */
    @Test
    public void closedClassShowsMessage() {
        ZoomActivity activity = open("m502");
        waitFor(activity::isFinishing);
        assertEquals("The class has not started yet", ShadowToast.getTextOfLatestToast());
    }

    /** A class link whose path happens to hold "rc" is still resolved as a class link. */
    @Test
    public void classLinkWithRcInPathIsJoined() {
        logIn("9876500002", "parent1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZoomActivity.class)
                .putExtra("zoom_url", "https://app.notes.example/march-class?userId=301&meetingId=m502");
        ZoomActivity activity = Robolectric.buildActivity(ZoomActivity.class, intent).setup().get();
        waitFor(activity::isFinishing);
        assertEquals("The class has not started yet", ShadowToast.getTextOfLatestToast());
    }
}
