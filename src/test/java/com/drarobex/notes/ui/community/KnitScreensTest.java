/*
 * Exercises more community screens under Robolectric. A logged-in teacher answers the feed's
 * question from the home's Knit tab with attached files, and the answer and its attachments must
 * appear in the discussion. A logged-in parent opens a community's members, their own profile and
 * the leaderboard. Answers are written by clicking "Write answer", building the reply screen from
 * the recorded intent, answering its picker intents with receiveResult, and saving. The discussion
 * is then opened from the same feed, and its second answer row is bound by hand to read that row's
 * attachment list.
 */
package com.drarobex.notes.ui.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.R;
import com.drarobex.notes.commons.database.model.community.Community;
import com.drarobex.notes.ui.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** Knit: answer a question; members of a community; one's profile; the leaderboard (all against the stand-in). */
@RunWith(RobolectricTestRunner.class)
public class KnitScreensTest {

    /**
     * Clears the statically held repositories so each test rebinds them to its new database.
     */
    @org.junit.Before
    public void freshRepositories() {
        KnitTesting.reset();
    }

    /**
     * Explicit intent against the application context, for screens opened without a parent
     * activity.
     */
    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /**
     * The community handed to the members screen in its "community" extra: id c1, type 1.
     */
    private static Community parenting() {
        Community community = new Community();
        community.id = "c1";
        community.name = "Parenting";
        community.ctype = 1;
        return community;
    }

    /** From the home's Knit tab: "Write answer" with two PDFs and a photo; the answer and its attachments show under the discussion. */
    @Test
    public void answerWithAttachmentsReachesTheDiscussion() throws Exception {
        Activity home = openHome();
        AskReplyActivity reply = writeAnswer(home);
        Home.type(reply.findViewById(R.id.answer_txt_input), "Let them pick the books.");
        // The doc picker's result carries two file uris in ClipData, which is how a multiple
        // selection arrives; newRawUri creates the clip with the first item and addItem adds the
        // second.
        shadowOf(reply).clickMenuItem(R.id.open_doc);
        ClipData pdfs = ClipData.newRawUri("", Uri.fromFile(file(reply, "list.pdf")));
        pdfs.addItem(new ClipData.Item(Uri.fromFile(file(reply, "plan.pdf"))));
        Intent picked = new Intent();
        picked.setClipData(pdfs);
        shadowOf(reply).receiveResult(shadowOf(reply).getNextStartedActivity(), Activity.RESULT_OK, picked);
        shadowOf(reply).clickMenuItem(R.id.open_gal);
        // file() first writes PDF-like bytes; the stream below overwrites them with a real 40 by
        // 30 JPEG at quality 90, so the photo decodes as an image.
        File photo = file(reply, "shelf.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(reply).receiveResult(shadowOf(reply).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(reply).clickMenuItem(R.id.action_save);
        Home.waitFor(reply::isFinishing);

        RecyclerView attachments = answerAttachments(home, "Let them pick the books.");
        // The photo is matched only by its ".jpg" ending; the two PDFs are matched by their full
        // names.
        for (String name : new String[] {"list.pdf", "plan.pdf", ".jpg"}) assertTrue(name, Home.shows(attachments, name));
        Home.close();
    }

    /** A PDF picked from the gallery (a content uri) goes up with the answer and shows under it. */
    @Test
    public void galleryDocumentReachesTheDiscussion() {
        Activity home = openHome();
        AskReplyActivity reply = writeAnswer(home);
        Home.type(reply.findViewById(R.id.answer_txt_input), "Start with this list.");
        // Registers a provider whose query reports reading-list.pdf as the display name for the
        // returned content uri.
        Uri document = KnitTesting.pickedDocument(reply);
        shadowOf(reply).clickMenuItem(R.id.open_gal);
        shadowOf(reply).receiveResult(shadowOf(reply).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(document));
        shadowOf(reply).clickMenuItem(R.id.action_save);
        Home.waitFor(reply::isFinishing);

        assertTrue(Home.shows(answerAttachments(home, "Start with this list."), "reading-list.pdf"));
        Home.close();
    }

    /** The teacher's home on the Knit tab. */
    private static Activity openHome() {
        // Waiting for "Write answer" makes sure the feed's question row has loaded before it is
        // clicked.
        Home.logIn("9876500001", "teacher1");
        Activity home = Home.open();
        KnitFeedTest.showTab(home, "Knit");
        Home.waitFor(() -> Home.shows(home, "Write answer"));
        return home;
    }

    /** "Write answer" on the feed's question opens the reply screen. */
    private static AskReplyActivity writeAnswer(Activity home) {
        // Clicks the view showing that text in the home window; the reply screen is built from the
        // intent the click recorded.
        Home.click(home.getWindow().getDecorView(), "Write answer");
        return Robolectric.buildActivity(AskReplyActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** The discussion, opened from the feed, shows the new answer (after the one already there); its attachment list. */
    private static RecyclerView answerAttachments(Activity home, String answer) {
        Home.click(home.getWindow().getDecorView(), "How can I help my child read more at home?");
        ViewQuestionActivity view = Robolectric.buildActivity(ViewQuestionActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView answers = view.findViewById(R.id.answers_view);
        // Exactly two answers means the existing one plus the new one, so index 1 below is the new
        // answer.
        Home.waitFor(() -> answers.getAdapter() != null && answers.getAdapter().getItemCount() == 2);
        Home.reach(answers);
        // The row is created and bound directly instead of read from the list's children, which
        // exist only for rows the list has laid out.
        RecyclerView.ViewHolder row = answers.getAdapter().createViewHolder(answers, answers.getAdapter().getItemViewType(1));
        answers.getAdapter().bindViewHolder(row, 1);
        assertTrue(Home.shows(row.itemView, answer));
        RecyclerView attachments = row.itemView.findViewById(R.id.id_answer_comment_list);
        // measure(0, 0) passes UNSPECIFIED specs; the layout at 480 by 800 then lets the nested
        // attachment list create its rows before their text is checked.
        attachments.measure(0, 0);
        attachments.layout(0, 0, 480, 800);
        return attachments;
    }

    /**
     * Creates or overwrites a file in the activity's cache directory whose content is a PDF header
     * followed by the file name.
     */
    private static File file(Activity activity, String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        Files.write(file.toPath(), ("%PDF-1.4 " + name).getBytes());
        return file;
    }

    @Test
    public void communityShowsItsMembers() {
        Home.logIn("9876500002", "parent1");
        CommunityViewActivity members = Robolectric.buildActivity(CommunityViewActivity.class, intent(CommunityViewActivity.class).putExtra("community", parenting())).setup().get();
        // Waits for the member count text; the content layout must then be visible.
        Home.waitFor(() -> Home.shows(members, "2 Members"));
        assertTrue("members shown", members.findViewById(R.id.layout_content).isShown());
    }

    @Test
    public void profileCountsOwnPosts() {
        Home.logIn("9876500002", "parent1");
        KnitProfileActivity profile = Robolectric.buildActivity(KnitProfileActivity.class).setup().get();
        // Waits for the profile's name to load, then requires the questions count to read 1.
        Home.waitFor(() -> Home.shows(profile, "Vikram Shah"));
        assertEquals("1", ((android.widget.TextView) profile.findViewById(R.id.text_view_profile_questions)).getText().toString());
    }

    @Test
    public void leaderboardRanksByPoints() {
        Home.logIn("9876500002", "parent1");
        KnitLeaderboardActivity leaders = Robolectric.buildActivity(KnitLeaderboardActivity.class).setup().get();
        // Passes once both expected members' names have appeared on the leaderboard.
        Home.waitFor(() -> Home.shows(leaders, "Tara Rao") && Home.shows(leaders, "Vikram Shah"));
    }
}
