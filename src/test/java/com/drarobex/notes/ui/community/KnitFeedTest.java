package com.drarobex.notes.ui.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.drarobex.notes.R;
import com.drarobex.notes.ui.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** From log-in: the home's Knit tab shows the community feed; its Fuze tab loads the stories page with the session. */
@RunWith(RobolectricTestRunner.class)
public class KnitFeedTest {

    @org.junit.Before
    public void freshRepositories() {
        KnitTesting.reset();
    }

    private static void settle(RecyclerView list) {
        Home.settle();
        Home.waitFor(() -> !list.isLayoutRequested() && !list.isAnimating());
    }

    @Test
    public void homeTabsShowFeedAndStories() {
        Home.logIn("9876500002", "parent1");
        Activity home = Home.open();
        showTab(home, "Knit");
        Home.waitFor(() -> Home.shows(home, "How can I help my child read more at home?"));
        RecyclerView list = home.findViewById(R.id.question_list);  // each load binds its rows anew (the first page asks for
        settle(list);                                                // the next at once): take the row when all have landed
        Home.tap(list.getChildAt(0).findViewById(R.id.followLayout));  // follow the question from its row
        settle(list);
        assertTrue(Home.shows(list, "Following"));
        Home.tap(list.getChildAt(0).findViewById(R.id.moreLayout));  // the row's menu opens the subscribe panel; a tap beside it closes it
        Home.tap(home.findViewById(R.id.subscribe_backdrop));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.subscribe_panel).getVisibility());

        showTab(home, "Fuze");
        Home.waitFor(() -> {
            WebView web = home.findViewById(R.id.content_web_view);
            String url = web == null ? null : shadowOf(web).getLastLoadedUrl();
            return url != null && url.contains("getStories?") && url.contains("login_id=");
        });
    }

    static void showTab(Activity home, String title) {
        ViewPager pager = home.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (title.contentEquals(pager.getAdapter().getPageTitle(i))) {
                pager.setCurrentItem(i, false);
                return;
            }
        }
        throw new AssertionError("no tab " + title);
    }
}
