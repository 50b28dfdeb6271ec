/*
 * Drives asking a question through the community screens under Robolectric. A logged-in parent
 * opens the bookmarks screen and waits for its feed, expands the floating menu to start the ask
 * screen, and picks the first community. The question is then either filled from a template or
 * given a picked document, and saved. Each hand-off between screens works the same way: pop the
 * intent the shadow recorded, build the target activity from it, and feed its result back with
 * receiveResult. A test passes when the ask screen finishes with RESULT_OK and the new text or
 * attachment name later shows.
 */
package com.drarobex.notes.ui.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.R;
import com.drarobex.notes.ui.Home;
import com.drarobex.notes.ui.community.Bookmark.BookmarkActivity;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Knit: "My Questions" shows the feed; a question asked from its button reaches the server and shows in the feed. */
@RunWith(RobolectricTestRunner.class)
public class AskQuestionActivityTest {

    /**
     * Runs before each test so the repositories CommunityUtils holds statically are rebuilt
     * against this test's fresh database.
     */
    @org.junit.Before
    public void freshRepositories() {
        KnitTesting.reset();
    }

    @Test
    public void askedQuestionShowsInFeed() {
        Home.logIn("9876500002", "parent1");
        // The controller is kept, not just the activity, so the bookmarks screen can later be
        // driven through its lifecycle.
        ActivityController<BookmarkActivity> host = Robolectric.buildActivity(BookmarkActivity.class).setup();
        BookmarkActivity bookmarks = host.get();

        AskQuestionActivity ask = askInParenting(bookmarks);
        Home.tap(ask.findViewById(R.id.template_select_text));  // a template from the list fills the question
        // Robolectric does not start activities itself; the template picker's intent is only
        // recorded, so it is popped here and built by hand.
        Intent templateIntent = shadowOf(ask).getNextStartedActivity();
        TemplateSelectActivity templates = Robolectric.buildActivity(TemplateSelectActivity.class, templateIntent).setup().get();
        // Tapping the first template row sets the picker's result, which the next line delivers to
        // the ask screen by hand.
        Home.tap(((RecyclerView) templates.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.layout));
        shadowOf(ask).receiveResult(templateIntent, shadowOf(templates).getResultCode(), shadowOf(templates).getResultIntent());
        // Pins the first template's text as the question's starting text.
        assertEquals("What should I know about ...?", ((EditText) ask.findViewById(R.id.question_txt_input)).getText().toString());

        Home.type(ask.findViewById(R.id.question_txt_input), "Which books suit a seven year old?");
        // clickMenuItem runs the screen's options-item handler for save, which posts the question.
        shadowOf(ask).clickMenuItem(R.id.action_save);
        // Saving is asynchronous; the screen closes itself only after it completes, so its
        // finishing state is polled.
        Home.waitFor(ask::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(ask).getResultCode());

        // Replays the lifecycle of returning from the ask screen, so whatever the bookmarks screen
        // does on restart and resume runs before the feed is checked.
        host.pause().stop().restart().start().resume();
        Home.waitFor(() -> Home.shows(bookmarks, "Which books suit a seven year old?"));
    }

    /** A PDF picked from the gallery (a content uri) goes up with the question and shows under it. */
    @Test
    public void galleryDocumentIsAttached() {
        Home.logIn("9876500002", "parent1");
        BookmarkActivity bookmarks = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        AskQuestionActivity ask = askInParenting(bookmarks);
        Home.type(ask.findViewById(R.id.question_txt_input), "Is this reading list right?");
        // Registers a provider and an input stream for the document's content uri; the uri is what
        // the gallery result carries.
        Uri document = KnitTesting.pickedDocument(ask);
        shadowOf(ask).clickMenuItem(R.id.open_gal);
        Intent picked = new Intent().setData(document);
        // The recorded picker intent is passed back so the result matches the request the screen
        // made.
        shadowOf(ask).receiveResult(shadowOf(ask).getNextStartedActivity(), Activity.RESULT_OK, picked);
        shadowOf(ask).clickMenuItem(R.id.action_save);
        Home.waitFor(ask::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(ask).getResultCode());

        // The saved question's id comes back in the result's "discussionid" extra; the question
        // screen opened with it should list the attachment under the provider's display name.
        Intent question = new Intent(ask, ViewQuestionActivity.class)
                .putExtra("discussionid", shadowOf(ask).getResultIntent().getStringExtra("discussionid"));
        ViewQuestionActivity view = Robolectric.buildActivity(ViewQuestionActivity.class, question).setup().get();
        Home.waitFor(() -> Home.shows(view, "reading-list.pdf"));
    }

    /** From "My Questions", the ask button opens the ask screen once the feed (and its communities) has loaded; the first community (Parenting) is chosen there. */
    private static AskQuestionActivity askInParenting(BookmarkActivity bookmarks) {
        // A question already in the feed marks that loading is done; the ask button is pressed
        // only after that.
        Home.waitFor(() -> Home.shows(bookmarks, "How can I help my child read more at home?"));
        ((FloatingActionsMenu) bookmarks.findViewById(R.id.fab_button)).expand();
        Intent askIntent = shadowOf(bookmarks).getNextStartedActivity();
        // Expanding the menu starts the ask screen straight away; the component check confirms
        // which screen was started.
        assertEquals(AskQuestionActivity.class.getName(), askIntent.getComponent().getClassName());
        AskQuestionActivity ask = Robolectric.buildActivity(AskQuestionActivity.class, askIntent).setup().get();

        // The community field opens the selector; its result is delivered back the same way as the
        // template picker's.
        Home.tap(ask.findViewById(R.id.community_select_text));
        Intent selectIntent = shadowOf(ask).getNextStartedActivity();
        CommunitySelectActivity select = Robolectric.buildActivity(CommunitySelectActivity.class, selectIntent).setup().get();
        RecyclerView list = select.findViewById(R.id.recycler_view_communities);
        // findViewHolderForAdapterPosition returns null for positions the list has not laid out,
        // so this relies on the selector's list already being laid out.
        Home.tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout));
        shadowOf(ask).receiveResult(selectIntent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertTrue(Home.shows(ask, "Parenting"));
        return ask;
    }
}
