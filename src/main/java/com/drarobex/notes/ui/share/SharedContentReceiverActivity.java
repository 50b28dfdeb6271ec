/*
 * Takes content shared from other apps, or an intent carrying its own extras, and sends it into a
 * note-creation screen for a channel that the user picks. onCreate loads fonts and starts
 * SharedContentReceiverPresenterImpl, which calls back into setLayout, showChannels,
 * showEmptyState or redirectToLogin. When a channel is tapped, openNoteCreator picks the target
 * activity from a "notetype" extra or the presenter's suggested type. It copies stream or path
 * extras, adds channel, user, text and subject, starts the target and finishes this activity.
 */
package com.drarobex.notes.ui.share;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.R;
import com.drarobex.notes.BaseActivity;
import com.drarobex.notes.commons.database.model.Channel;
import com.drarobex.notes.commons.login.ui.login.LoginMainActivity;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.notechannel.NoteChannelRecyclerAdapter;
import com.drarobex.notes.ui.createnote.CreateAttachmentActivity;
import com.drarobex.notes.ui.createnote.CreateCheckListViewGroupActivity;
import com.drarobex.notes.ui.createnote.CreateImageNoteActivity;
import com.drarobex.notes.ui.createnote.CreateNoteActivity;
import com.drarobex.notes.ui.createnote.CreateRSVPNoteActivity;
import com.drarobex.notes.ui.createnote.CreateVoiceNoteActivity;
import com.drarobex.notes.utils.SpaceItemDecoration;
import com.drarobex.notes.views.CustomLinearLayoutManager;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.animators.OvershootInRightAnimator;

/**
 * Common activity to receive text and image notes sent through external apps
 */
public class SharedContentReceiverActivity extends BaseActivity implements SharedContentReceiverView {

    private SharedContentReceiverPresenter presenter;
    private Typeface boldFont, lightFont;
    private RecyclerView recyclerView;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fonts must be loaded before presenter.onCreate, because that call can reach setLayout,
        // where initViews and setupToolbar apply them.
        boldFont = Typeface.createFromAsset(getAssets(), "fonts/Dosis/Dosis-Bold.ttf");
        lightFont = Typeface.createFromAsset(getAssets(), "fonts/Dosis/Dosis-Light.ttf");
        presenter = new SharedContentReceiverPresenterImpl(this, getApplicationContext());
        presenter.onCreate(savedInstanceState);

    }

    /**
     * set up the toolbar
     */
    private void setupToolbar() {
        // Without a toolbar in the layout, the title typefaces and the support action bar are
        // skipped.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            ((TextView) toolbar.findViewById(com.veldeto.smartparent.R.id.toolbar_title_textview))
                    .setTypeface(boldFont);
            ((TextView) toolbar.findViewById(com.veldeto.smartparent.R.id.toolbar_subtitle_textview))
                    .setTypeface(lightFont);
            // The title is blanked before setSupportActionBar, so the text is left to the two
            // custom title views styled above.
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
        }
    }


    @Override
    public void openNoteCreator(Channel channel, int noteType) {
        String intentAction = getIntent().getAction();
        Intent intent = getIntent();
        Intent newIntent = null;

        int preferredNoteType;
        // An explicit "notetype" extra overrides the presenter's choice; for example, an extra of
        // 6 with noteType 3 opens CreateVoiceNoteActivity.
        if (intent.hasExtra("notetype")) {
            preferredNoteType = intent.getIntExtra("notetype", 1);
        } else {
            preferredNoteType = noteType;
        }

        // Types 1 and unknown values go to CreateNoteActivity, 2 to the checklist screen, 3 to
        // images, 4 to RSVP, 6 to voice, and 7 or 10 to attachments.
        switch (preferredNoteType) {
            case 1:
                newIntent = new Intent(this, CreateNoteActivity.class);
                break;

            case 2:
                newIntent = new Intent(this, CreateCheckListViewGroupActivity.class);
                break;

            case 4:
                newIntent = new Intent(this, CreateRSVPNoteActivity.class);
                break;

            case 3:
                newIntent = new Intent(this, CreateImageNoteActivity.class);
                // With no action, the intent is handled as ACTION_SEND, and that substituted
                // action is also forwarded at the end.
                if (intentAction == null) {
                    intentAction = Intent.ACTION_SEND;
                }
                if (intentAction.equals(Intent.ACTION_SEND)) {
                    Parcelable imageUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                    newIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    newIntent.putExtra("haswm", getIntent().getBooleanExtra("haswm", false));
                } else if (intentAction.equals(Intent.ACTION_SEND_MULTIPLE)) {
                    ArrayList<Uri> imageUris = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                    newIntent.putExtra(Intent.EXTRA_STREAM, imageUris);
                }
                break;

            case 6:

                newIntent = new Intent(this, CreateVoiceNoteActivity.class);

                // Voice and attachment notes read "mmpath_local" through getExtras, so these types
                // are only reached with an intent that carries extras.
                newIntent.putExtra("mmpath_local", intent.getExtras().getString("mmpath_local"));
                break;

            case 7:
            case 10:

                newIntent = new Intent(this, CreateAttachmentActivity.class);
                newIntent.putExtra("mmpath_local", intent.getExtras().getString("mmpath_local"));
                break;
            default:
                newIntent = new Intent(this, CreateNoteActivity.class);
                break;
        }

        // The action is set on every target, so the creator sees the same action as this activity,
        // or ACTION_SEND if case 3 filled it in.
        newIntent.setAction(intentAction);
        newIntent.putExtra("channel_id", channel.id);
        newIntent.putExtra("user_id", presenter.getUserId());
        // Text and subject are forwarded even when absent, in which case the extras hold null.
        newIntent.putExtra("message", getSharedText());
        newIntent.putExtra("title", getSharedSubject());
        UoloLogger.info("TextReceiverActivity", "user_id " + presenter.getUserId());
        startActivity(newIntent);
        // Finishing removes this picker from the back stack once the creator has started.
        finish();
    }


    @Override
    public boolean showChannels(final NoteChannelRecyclerAdapter adapter) {
        // Returns false when setLayout has not created the list yet; the presenter calls this from
        // a worker thread, so the adapter is set on the UI thread.
        boolean showStatus = (recyclerView != null);
        if (showStatus) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recyclerView.setAdapter(adapter);
                }
            });
        }
        return showStatus;
    }


    @Override
    public String getSharedUserId() {
        return getIntent().getStringExtra("user_id");
    }


    @Override
    public void redirectToLogin() {
        // The Handler binds to the calling thread's Looper, and the login screen opens 310 ms
        // later, then this activity finishes.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(SharedContentReceiverActivity.this, LoginMainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, 310);
    }


    @Override
    public void setLayout(int res_id) {
        // The order matters: the content view must exist before initViews and setupToolbar look up
        // their views.
        setContentView(res_id);
        initViews();
        setupToolbar();
    }

    /**
     * initializing the Views from the layout
     */
    private void initViews() {
        emptyView = (TextView) findViewById(com.veldeto.smartparent.R.id.empty_view);
        emptyView.setTypeface(boldFont);
        emptyView.setVisibility(View.GONE);
        recyclerView = (RecyclerView) findViewById(com.veldeto.smartparent.R.id.recycler_view);
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(this));
        recyclerView.setItemAnimator(new OvershootInRightAnimator());
        // Items are spaced by the channel_recycler_separator_height dimension.
        recyclerView.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelOffset(com.veldeto.smartparent.R.dimen.channel_recycler_separator_height)));

    }

    public String getSharedText() {
        return getIntent().getStringExtra(Intent.EXTRA_TEXT);
    }


    public String getSharedSubject() {
        return getIntent().getStringExtra(Intent.EXTRA_SUBJECT);
    }


    @Override
    public String getSharedMimeType() {
        return getIntent().getType();
    }


    @Override
    public void showEmptyState() {
        // This relies on initViews having run, because both views are only assigned there.
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }
}
