/*
 * Hosts the community fragment under a My Questions toolbar and receives its callbacks, turning
 * most of them into screen launches. Each launch uses its own request code: profile and
 * leaderboard use 2, asking a question 15, replying 1, viewing a question 7 and opening a
 * community 9. onFilterChanged instead shows its message in a dialog, and onRefresh clears
 * notifications. onCreate loads the typefaces that dialog uses and sets up the toolbar before
 * adding the fragment.
 */
package com.drarobex.notes.ui.community.Bookmark;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.drarobex.notes.App;
import com.drarobex.notes.BaseActivity;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.community.models.Question;
import com.drarobex.notes.ui.community.AskQuestionActivity;
import com.drarobex.notes.ui.community.AskReplyActivity;
import com.drarobex.notes.ui.community.CommunityFragment;
import com.drarobex.notes.ui.community.CommunityViewActivity;
import com.drarobex.notes.commons.database.model.community.Community;
import com.drarobex.notes.utils.CommunityUtils;
import com.drarobex.notes.ui.community.CommunityNoteListCommunicationView;
import com.drarobex.notes.ui.community.KnitLeaderboardActivity;
import com.drarobex.notes.ui.community.KnitProfileActivity;
import com.drarobex.notes.ui.community.ViewQuestionActivity;
import com.drarobex.notes.utils.TypefaceUtils;

import java.util.List;

public class BookmarkActivity extends BaseActivity implements CommunityNoteListCommunicationView {

    private Toolbar toolbar;
    private Typeface mediumTypeface;
    private Typeface regularTypeface;

    @Override
    public void onLoadFailed() {
        // Sends the user to the profile screen, sharing request code 2 with the leaderboard
        // launch.
        startActivityForResult(new Intent(this, KnitProfileActivity.class), 2);
    }

    /**
     * Shows the given text in a dialog with a single Close button; if showing it throws, the error
     * is logged and recorded to Crashlytics instead of escaping.
     */
    @Override
    public void onFilterChanged(String message) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title("Message");
        builder.content(message);
        builder.typeface(regularTypeface, mediumTypeface);
        builder.positiveText("Close");

        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                dialog.dismiss();
            }
        });

        MaterialDialog dialog = builder.build();
        try {
            dialog.show();
        } catch (Exception e) {
            UoloLogger.logError("BOOKMARK", "exception", e);
            FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
        }
    }

    @Override
    public void onLoadFinished() {
        startActivityForResult(new Intent(this, KnitLeaderboardActivity.class), 2);
    }

    @Override
    public void onLoadStarted() {
        startActivityForResult(new Intent(this, AskQuestionActivity.class), 15);
    }

    /**
     * Titles and styles the toolbar, makes it the action bar, and routes its back arrow to
     * onBackPressed.
     */
    public void initToolbar() {
        toolbar = findViewById(R.id.community_toolbar);
        if (toolbar != null) {
            TextView toolbarTitle = findViewById(R.id.toolbar_title_textview);
            toolbarTitle.setText("My Questions");
            toolbar.setBackgroundColor(Color.parseColor("#FFFFFF"));
            setSupportActionBar(toolbar);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_new_grey);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark);

        regularTypeface = TypefaceUtils.getTypeface(this, 1);
        mediumTypeface = TypefaceUtils.getTypeface(this, 5);
        TypefaceUtils.getTypeface(this, 3);


        initToolbar();

        // The fragment is created with this activity passed in and fills the blankFragment
        // container through the framework fragment manager.
        CommunityFragment communityFragment = CommunityFragment.newInstance(this);
        getFragmentManager().beginTransaction().replace(R.id.blankFragment, communityFragment).commit();


    }

    @Override
    public void onQuestionUpdated(Question question) {
        // Opens the question view keyed by the question id under the discussionid extra.
        Intent intent = new Intent(this, ViewQuestionActivity.class);
        intent.putExtra("discussionid", question.getId());
        startActivityForResult(intent, 7);
    }

    @Override
    public void onQuestionSelected(Question question) {
        // Opens the reply screen with the whole question plus its attachment ids copied into a
        // String array under ATTACHMENT; three ids give a three-element array and none give an
        // empty one.
        Intent intent = new Intent(this, AskReplyActivity.class);
        List<String> attachmentlist = question.getAttachmentIds();
        String[] s = new String[attachmentlist.size()];
        for (int j = 0; j < attachmentlist.size(); j++) {
            s[j] = attachmentlist.get(j);
        }
        intent.putExtra("discussion", question);
        intent.putExtra("ATTACHMENT", s);
        startActivityForResult(intent, 1);
    }

    public void onListEmpty() {
    }

    /**
     * Refreshing only clears notifications; the list itself is left to the fragment.
     */
    @Override
    public void onRefresh() {
        CommunityUtils.clearNotifications();
    }

    @Override
    public void onCommunitySelected(Community community) {
        startActivityForResult(new Intent(this, CommunityViewActivity.class).putExtra("community", community), 9);
    }
}
