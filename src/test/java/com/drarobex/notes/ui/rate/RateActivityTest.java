/*
 * Tests the rating screen. A helper clears the shared rating state, opens the screen, waits for
 * its five-star grid and taps the star for the given count. Five stars lead to a review dialog
 * whose positive button opens the review page, while two stars show only a thanks message.
 */
package com.drarobex.notes.ui.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.GridView;
import android.widget.TextView;

import com.drarobex.notes.R;
import com.drarobex.notes.ui.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RateActivityTest {

    /**
     * stars runs from 1 to 5 and picks child stars - 1, so rate(5) taps the last star. A value
     * outside that range asks getChildAt for an index the grid does not hold.
     */
    private RateActivity rate(int stars) {
        // RateAppUtils is a process-wide singleton: start from no rating.
        if (com.drarobex.notes.utils.RateAppUtils.getInstance() != null) {
            com.drarobex.notes.utils.RateAppUtils.getInstance().clear();
        }
        RateActivity activity = Robolectric.buildActivity(RateActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.rating_gridview);
        // The grid's children are polled for after setup, so the tap waits until all five exist.
        Home.waitFor(() -> grid.getChildCount() == 5);
        Home.tap(grid.getChildAt(stars - 1).findViewById(R.id.rating_image));
        return activity;
    }

    /** Five stars ask for a review; "Write Review" opens the review page. */
    @Test
    public void goodRatingOpensReviewPage() {
        RateActivity activity = rate(5);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's click handler start the review page before the started
        // intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("http://notes-app.example/review", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** A rating of 3 or less only thanks the user: no review dialog. */
    @Test
    public void lowRatingAsksNothing() {
        RateActivity activity = rate(2);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Thanks for the response. Would you like to change your rating?",
                ((TextView) activity.findViewById(R.id.rate_message)).getText().toString());
    }
}
