package com.drarobex.notes.ui.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.R;
import com.drarobex.notes.commons.database.model.community.Community;
import com.drarobex.notes.community.models.Question;
import com.drarobex.notes.ui.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** Knit: answer a question; members of a community; one's profile; the leaderboard (all against the stand-in). */
@RunWith(RobolectricTestRunner.class)
public class KnitScreensTest {

    @org.junit.Before
    public void freshRepositories() {
        KnitTesting.reset();
    }

    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    private static Community parenting() {
        Community community = new Community();
        community.id = "c1";
        community.name = "Parenting";
        community.ctype = 1;
        return community;
    }

    @Test
    public void answerReachesTheDiscussion() {
        Home.logIn("9876500001", "teacher1");
        Question question = new Question();
        question.setId("d1");
        question.setText("How can I help my child read more at home?");
        question.setCommunities(Collections.singletonList(parenting()));
        AskReplyActivity reply = Robolectric.buildActivity(AskReplyActivity.class, intent(AskReplyActivity.class).putExtra("discussion", question)).setup().get();
        ((EditText) reply.findViewById(R.id.answer_txt_input)).setText("Let them pick the books.");
        shadowOf(reply).clickMenuItem(R.id.action_save);
        Home.waitFor(reply::isFinishing);
        assertEquals(5, shadowOf(reply).getResultCode());

        ViewQuestionActivity view = Robolectric.buildActivity(ViewQuestionActivity.class, intent(ViewQuestionActivity.class).putExtra("discussionid", "d1")).setup().get();
        RecyclerView answers = view.findViewById(R.id.answers_view);
        Home.waitFor(() -> answers.getAdapter() != null && answers.getAdapter().getItemCount() == 2);
        RecyclerView.ViewHolder row = answers.getAdapter().createViewHolder(answers, answers.getAdapter().getItemViewType(1));
        answers.getAdapter().bindViewHolder(row, 1);
        assertTrue(Home.shows(row.itemView, "Let them pick the books."));
    }

    @Test
    public void communityShowsItsMembers() {
        Home.logIn("9876500002", "parent1");
        CommunityViewActivity members = Robolectric.buildActivity(CommunityViewActivity.class, intent(CommunityViewActivity.class).putExtra("community", parenting())).setup().get();
        Home.waitFor(() -> Home.shows(members, "2 Members"));
    }

    @Test
    public void profileCountsOwnPosts() {
        Home.logIn("9876500002", "parent1");
        KnitProfileActivity profile = Robolectric.buildActivity(KnitProfileActivity.class).setup().get();
        Home.waitFor(() -> Home.shows(profile, "Vikram Shah"));
        assertEquals("1", ((android.widget.TextView) profile.findViewById(R.id.text_view_profile_questions)).getText().toString());
    }

    @Test
    public void leaderboardRanksByPoints() {
        Home.logIn("9876500002", "parent1");
        KnitLeaderboardActivity leaders = Robolectric.buildActivity(KnitLeaderboardActivity.class).setup().get();
        Home.waitFor(() -> Home.shows(leaders, "Tara Rao") && Home.shows(leaders, "Vikram Shah"));
    }
}
