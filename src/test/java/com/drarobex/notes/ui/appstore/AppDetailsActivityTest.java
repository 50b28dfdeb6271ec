/*
 * Builds AppDetailsActivity from an intent carrying every extra it reads, with no login or server.
 * It checks that each text lands in its view, that the tag list becomes child views in order, and
 * that the floating button starts a view intent for the given link.
 */
package com.drarobex.notes.ui.appstore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppDetailsActivityTest {

    /** The screen shows the app's details from its extras; the FAB opens the app's link. */
    @Test
    public void showsDetailsAndFabOpensApp() {
        // The extra keys must match the keys the activity reads; a mistyped key leaves its view
        // empty and fails the matching assert.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppDetailsActivity.class)
                .putExtra("app_small_img_url", "http://127.0.0.1:1/icon.png")
                .putExtra("toolbar_title", "App store")
                .putExtra("app_title", "Maths Fun")
                .putExtra("price", "Free")
                .putExtra("developer", "Drarobex")
                .putExtra("app_long_desc", "Practice sums")
                .putStringArrayListExtra("app_tags", new ArrayList<>(Arrays.asList("maths", "kids")))
                .putExtra("app_link", "https://play.example/maths");
        AppDetailsActivity activity = Robolectric.buildActivity(AppDetailsActivity.class, intent).setup().get();

        // The action bar title comes from the toolbar_title extra, not from app_title.
        assertEquals("App store", activity.getSupportActionBar().getTitle().toString());
        assertEquals("Maths Fun", text(activity, R.id.title_view));
        assertEquals("Free", text(activity, R.id.price_view));
        assertEquals("Drarobex", text(activity, R.id.product_developer_view));
        assertEquals("Practice sums", text(activity, R.id.description_view));
        // Two tags go in, so two children are expected. Checking index 1 for the second tag
        // confirms that the views keep the list's order.
        ViewGroup tags = activity.findViewById(R.id.tag_container);
        assertEquals(2, tags.getChildCount());
        assertEquals("kids", ((TextView) tags.getChildAt(1)).getText().toString());

        activity.findViewById(R.id.fab).performClick();
        // Robolectric records the started intent instead of opening anything, so its action and
        // data show where the button leads.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://play.example/maths", started.getDataString());
    }

    /**
     * The id must name a TextView, or the cast fails.
     */
    private static String text(AppDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
