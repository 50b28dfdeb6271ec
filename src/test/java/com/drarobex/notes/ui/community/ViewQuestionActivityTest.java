/*
 * Opens the discussion screen directly for discussion d1 as a logged-in parent, and waits for the
 * question text before interacting because loading is asynchronous. One test checks that the first
 * answer renders, and that following survives into a new screen instance built from the same
 * intent. The other submits an answer from the screen's own input and waits for it to appear in
 * the answer list.
 */
package com.drarobex.notes.ui.community;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.R;
import com.drarobex.notes.ui.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Knit: a discussion opened by its id shows the question and its answer from the server; Follow follows it. */
@RunWith(RobolectricTestRunner.class)
public class ViewQuestionActivityTest {

    @org.junit.Before
    public void freshRepositories() {
        KnitTesting.reset();
    }

    @Test
    public void showsDiscussionWithAnswers() {
        Home.logIn("9876500002", "parent1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewQuestionActivity.class)
                .putExtra("discussionid", "d1");
        ViewQuestionActivity activity = Robolectric.buildActivity(ViewQuestionActivity.class, intent).setup().get();
        Home.waitFor(() -> Home.shows(activity, "How can I help my child read more at home?"));

        // The first answer row is created and bound by hand rather than taken from laid-out
        // children.
        RecyclerView answers = Home.reach(activity.findViewById(R.id.answers_view));
        RecyclerView.Adapter adapter = answers.getAdapter();
        assertTrue(adapter.getItemCount() >= 1);
        RecyclerView.ViewHolder row = adapter.createViewHolder(answers, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        assertTrue(Home.shows(row.itemView, "Read together for fifteen minutes every night."));

        // The label changes on tap. settle lets the follow request complete before a second
        // instance loads the discussion anew, which must show Following from loaded data.
        Home.tap(activity.findViewById(R.id.follow_layout));
        assertTrue(Home.shows(activity, "Following"));
        Home.settle();
        ViewQuestionActivity again = Robolectric.buildActivity(ViewQuestionActivity.class, intent).setup().get();
        Home.waitFor(() -> Home.shows(again, "Following"));
    }

    @Test
    public void postsAnAnswer() {
        Home.logIn("9876500002", "parent1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewQuestionActivity.class)
                .putExtra("discussionid", "d1");
        ViewQuestionActivity activity = Robolectric.buildActivity(ViewQuestionActivity.class, intent).setup().get();
        Home.waitFor(() -> Home.shows(activity, "How can I help my child read more at home?"));

        Home.type(activity.findViewById(R.id.answer_edittext), "Visit the library every weekend.");
        // The submitted text must show up in the answer list, not just in the input box.
        Home.tap(activity.findViewById(R.id.submit_imageview));
        Home.waitFor(() -> Home.shows(activity.findViewById(R.id.answers_view), "Visit the library every weekend."));
    }
}
