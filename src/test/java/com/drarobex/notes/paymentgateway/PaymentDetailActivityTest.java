/*
 * Logs in a parent and opens the detail screen with a collection id and a user id. It then waits
 * for the child's name and class, which arrive from the server.
 */
package com.drarobex.notes.paymentgateway;

import static com.drarobex.notes.ui.Home.logIn;
import static com.drarobex.notes.ui.Home.shows;
import static com.drarobex.notes.ui.Home.waitFor;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.drarobex.notes.paymentgateway.paymentdetail.PaymentDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The payment breakdown of one of a child's dues, loaded from the server for the logged-in parent. */
@RunWith(RobolectricTestRunner.class)
public class PaymentDetailActivityTest {
    @Test
    public void showsTheChildAndTheDueOfTheCollection() {
        // The due is loaded for whoever is logged in, so a parent must be logged in before the
        // screen is built.
        logIn("9876500002", "parent1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentDetailActivity.class)
                .putExtra(PaymentDetailActivity.EXTRA_COLLECTION_ID, "col1")
                .putExtra(PaymentDetailActivity.EXTRA_USER_ID, "301");
        PaymentDetailActivity screen = Robolectric.buildActivity(PaymentDetailActivity.class, intent).setup().get();
        // The screen shows the data only after the server answers, so the test polls instead of
        // asserting at once.
        waitFor(() -> shows(screen, "Anya Shah"));
        assertTrue(shows(screen, "Class 3 A,"));
    }
}
