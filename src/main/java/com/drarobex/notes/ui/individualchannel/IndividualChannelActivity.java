/*
 * Shows one channel's notes in a RecyclerView and acts as the passive view for an
 * IndividualChannelPresenter. onCreate binds every widget first, then creates the presenter and
 * hands it the launching Intent's extras; the presenter then updates the screen through the
 * IndividualChannelView callbacks in the second half of the class. User actions flow back the
 * other way: toolbar taps, selection-overlay buttons, swipe-to-refresh, scrolling to the end, the
 * send button and dialog buttons all call presenter methods. A floating action menu opens a panel
 * of note-type tiles with a circular reveal, and each tile starts a creation activity with request
 * code 1, whose result returns to the presenter in onActivityResult.
 */
package com.drarobex.notes.ui.individualchannel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.github.mrengineer13.snackbar.SnackBar;
import com.google.android.gms.R;
import com.veldeto.smartparent.utils.CircularImageView;
import com.drarobex.notes.App;
import com.drarobex.notes.BaseActivity;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.noteobject.IndividualNoteObjectRecyclerAdapter;
import com.drarobex.notes.ui.channel.RecyclerViewScrollListener;
import com.drarobex.notes.ui.createnote.CreateAttachmentActivity;
import com.drarobex.notes.ui.createnote.CreateCheckListViewGroupActivity;
import com.drarobex.notes.ui.createnote.CreateImageNoteActivity;
import com.drarobex.notes.ui.createnote.CreateNoteActivity;
import com.drarobex.notes.ui.createnote.CreateRSVPNoteActivity;
import com.drarobex.notes.ui.createnote.CreateVoiceNoteActivity;
import com.drarobex.notes.ui.imageviewer.PreviewActivity;
import com.drarobex.notes.ui.quiz.QuizActivity;
import com.drarobex.notes.ui.tagfilter.TagFilterActivity;
import com.drarobex.notes.ui.userprofile.UserProfileActivity;
import com.drarobex.notes.utils.NotetypeUtils;
import com.drarobex.notes.utils.TypefaceUtils;
import com.drarobex.notes.views.CustomLinearLayoutManager;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.animators.FadeInDownAnimator;

public class IndividualChannelActivity extends BaseActivity implements IndividualChannelView {

    /**
     * Tag passed to every UoloLogger call in this activity.
     */
    private static final String LOG_TAG = "IndieChannelActivity";
    private TextView titleText, subtitleText, footerText, charCountText;
    private ImageView closeButton, sendButton, dismissButton, menuButton, deleteAllButton;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout overlayLayout;
    private CircularImageView avatarView;
    private FrameLayout inputContainer;
    private EditText inputField;
    /**
     * Set false only by the Lollipop-and-later expand path, and set true whenever the reveal panel
     * is hidden by a collapse or by a tap on the FAB overlay.
     */
    boolean overlayHidden = true;
    private TextView statusText;

    LinearLayout attachmentNoteView;
    LinearLayout attachmentImageView;
    LinearLayout rsvpView;
    LinearLayout checkListView;
    LinearLayout voiceNoteView;
    LinearLayout attachmentFileView;
    TextView headerLabel;
    TextView dateLabel;
    TextView timeLabel;
    TextView categoryLabel;
    TextView nameLabel;
    TextView notetypeLabel;

    private View placeholderView, revealView, fabOverlay;

    /**
     * Mirrors the FAB menu state; the expand callback sets it false and the collapse callback sets
     * it true.
     */
    private boolean fabCollapsed = true;
    private FloatingActionsMenu fabMenu;
    private Typeface fontPrimary, fontSecondary;
    private Toolbar toolbar;
    /**
     * Main-thread handler created in onCreate; clearInput uses it to delay stopping the refresh
     * spinner.
     */
    private Handler handler;
    /**
     * Assigned only after all views are bound, so code that can run earlier (the scroll listener,
     * onResume, onActivityResult) checks it for null.
     */
    private IndividualChannelPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_individual_channel);
        // The fonts must be loaded before the init methods run, because those methods read both
        // fields to style labels.
        fontPrimary = TypefaceUtils.getTypeface(getApplicationContext(), 1);
        fontSecondary = TypefaceUtils.getTypeface(getApplicationContext(), 5);
        handler = new Handler();

        initToolbar();
        initButtons();
        initViews();
        // The presenter is created only after the views are bound, so any view callback it makes
        // from its own onCreate finds the fields already set.
        presenter = new IndividualChannelPresenterImpl(this, this);
        presenter.onCreate(getIntent().getExtras());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        presenter.stopAudio();

        if (overlayLayout.getVisibility() == View.VISIBLE) {
            presenter.clearSelection();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Binds the custom toolbar views. The avatar, the title and the subtitle all open the profile
     * through the presenter.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        avatarView = (CircularImageView) toolbar.findViewById(R.id.image_user);
        titleText = (TextView) toolbar.findViewById(R.id.text_title);
        titleText.setTypeface(fontPrimary);
        subtitleText = (TextView) toolbar.findViewById(R.id.text_subtitle);
        subtitleText.setTypeface(fontSecondary);
        subtitleText.setText("Tap here for user info");
        // The built-in toolbar title is blanked so that only the custom titleText shows a title.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Not null here, because setSupportActionBar has just been called with the toolbar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.openProfile();
            }
        });

        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.openProfile();
            }
        });

        subtitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.openProfile();
            }
        });
    }

    /**
     * Binds the selection overlay and its buttons. The close button clears the selection, the view
     * named deleteAllButton copies the selected message, dismissButton asks to delete the selected
     * notes, and menuButton asks to delete every note.
     */
    private void initButtons() {
        overlayLayout = (RelativeLayout) findViewById(R.id.layout_overlay);
        // An empty listener makes the overlay consume taps, so they do not reach the list
        // underneath while it is shown.
        overlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stop the clicks
            }
        });


        closeButton = (ImageView) findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.clearSelection();
            }
        });

        deleteAllButton = (ImageView) findViewById(R.id.delete_button);
        deleteAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.copySelectedMessage();
            }
        });

        dismissButton = (ImageView) findViewById(R.id.dismiss_button);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.confirmDeleteSelected();
            }
        });

        menuButton = (ImageView) findViewById(R.id.menu_button);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.confirmDeleteAll();
            }
        });

        statusText = (TextView) findViewById(R.id.text_status);
        statusText.setTypeface(fontSecondary);

        // The overlay starts hidden; setRefreshing(true) shows it.
        overlayLayout.setVisibility(View.GONE);
    }

    private void initViews() {
        // Reads the theme's action bar height in pixels and falls back to 120 px if the attribute
        // is missing. The TypedArray must be recycled after the read.
        final TypedArray styledAttributes = obtainStyledAttributes(new TypedValue().data,
                new int[]{com.google.android.material.R.attr.actionBarSize});
        int mActionBarSize = styledAttributes.getDimensionPixelSize(0, 120);
        styledAttributes.recycle();

        revealView = findViewById(R.id.reveal_items);
        // INVISIBLE rather than GONE keeps the panel laid out, because the reveal animation reads
        // its left, top, width and height for the center and radius.
        revealView.setVisibility(View.INVISIBLE);

        headerLabel = (TextView) findViewById(R.id.header_add);
        headerLabel.setTypeface(fontPrimary);

        nameLabel = (TextView) findViewById(R.id.attachment_label);
        nameLabel.setTypeface(fontPrimary);

        notetypeLabel = (TextView) findViewById(R.id.notetype_label);
        notetypeLabel.setText(NotetypeUtils.getAttachmentLabel());
        notetypeLabel.setTypeface(fontPrimary);

        dateLabel = (TextView) findViewById(R.id.date_label);
        dateLabel.setTypeface(fontPrimary);

        timeLabel = (TextView) findViewById(R.id.time_label);
        timeLabel.setTypeface(fontPrimary);

        categoryLabel = (TextView) findViewById(R.id.category_label);
        categoryLabel.setTypeface(fontPrimary);

        // The tiles start invisible and appear only when the FAB menu expands.
        attachmentNoteView = (LinearLayout) findViewById(R.id.note_attachment);
        attachmentNoteView.setVisibility(View.INVISIBLE);

        attachmentImageView = (LinearLayout) findViewById(R.id.image_attachment);
        attachmentImageView.setVisibility(View.INVISIBLE);

        checkListView = (LinearLayout) findViewById(R.id.checklist_attachment);
        checkListView.setVisibility(View.INVISIBLE);

        rsvpView = (LinearLayout) findViewById(R.id.rsvp_attachment);
        rsvpView.setVisibility(View.INVISIBLE);

        // The voice and file tiles start GONE so they take no space. showAttachmentOptions shows
        // them only when the presenter enables those features.
        voiceNoteView = (LinearLayout) findViewById(R.id.voice_attachment);
        voiceNoteView.setVisibility(View.GONE);

        attachmentFileView = (LinearLayout) findViewById(R.id.file_attachment);
        attachmentFileView.setVisibility(View.GONE);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        // The spinner travels from just below the action bar down to twice its height. Example:
        // with a 168 px action bar it starts at 178 px and ends at 336 px.
        refreshLayout.setProgressViewOffset(false, mActionBarSize + 10, mActionBarSize * 2);
        refreshLayout.setProgressBackgroundColorSchemeColor(
                getResources().getColor(com.drarobex.notes.commons.R.color.green_primary));
        refreshLayout.setColorSchemeColors(getResources().getColor(com.drarobex.notes.commons.R.color.white),
                getResources().getColor(com.veldeto.smartparent.R.color.color_accent));
        // A pull starts presenter.refresh(); the spinner is stopped later through clearInput.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.refresh();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Scrolling is watched so that reaching the end can ask the presenter for more notes.
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(this));
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setItemAnimator(new FadeInDownAnimator());
        // Every item animation (add, change, move, remove) runs for 700 ms.
        recyclerView.getItemAnimator().setAddDuration(700);
        recyclerView.getItemAnimator().setChangeDuration(700);
        recyclerView.getItemAnimator().setMoveDuration(700);
        recyclerView.getItemAnimator().setRemoveDuration(700);

        footerText = (TextView) findViewById(R.id.label_footer);
        footerText.setTypeface(fontPrimary);

        placeholderView = findViewById(R.id.layout_no_output);

        initInputField();
        initFabMenu();
    }

    /**
     * This field initializer runs before onCreate, so loadMore checks presenter for null before
     * asking it for the next page of notes. showControls and hideControls do nothing.
     */
    RecyclerViewScrollListener scrollListener = new RecyclerViewScrollListener() {
        @Override
        public void showControls() {
        }

        @Override
        public void hideControls() {

        }

        @Override
        public void loadMore() {
            UoloLogger.info(LOG_TAG, "onLoadMore");
            if (presenter != null) {
                presenter.loadMoreNotes();
            }
        }
    };

    /**
     * Sets up the message box, its countdown counter and the send button. The counter starts at
     * 160 and shows 160 minus the current length.
     */
    private void initInputField() {
        inputContainer = (FrameLayout) findViewById(R.id.container_input);
        inputField = (EditText) findViewById(R.id.input_field);
        charCountText = (TextView) findViewById(R.id.text_char);

        inputField.setTypeface(fontSecondary);
        charCountText.setTypeface(fontSecondary);
        charCountText.setText("160");

        sendButton = (ImageView) findViewById(R.id.send_button);
        initFabMenu();

        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = inputField.getText().toString();
                if (!text.isEmpty()) {
                    fabMenu.collapse();
                }
                int len = 160;
                charCountText.setText(String.valueOf(len - text.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {
                String trimmedText = s.toString().trim();
                int resId;

                if (!TextUtils.isEmpty(trimmedText)) {
                    resId = R.drawable.ic_send_green_24dp;
                    UoloLogger.debug(LOG_TAG, "not empty field...");
                } else {
                    if (presenter.isVoiceChatEnabled()) {
                        resId = R.drawable.ic_mic_white_24dp;
                    } else {
                        resId = R.drawable.ic_send_green_24dp;
                    }
                }
                sendButton.setImageResource(resId);

            }
        });

        // Sending is left to the presenter, which reads the text back through getChannelCode.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.sendNote();
            }
        });
    }


    /**
     * Wires the FAB menu to the reveal panel. Expanding shows the dim overlay and grows the panel
     * in a circle; collapsing shrinks it and hides the overlay. Devices before Lollipop use the
     * codetail SupportAnimator, later ones use the framework animator.
     */
    private void initFabMenu() {
        fabMenu = (FloatingActionsMenu) findViewById(R.id.album_fab);
        fabOverlay = findViewById(R.id.fab_overlay);

        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                fabOverlay.setVisibility(View.VISIBLE);
                fabCollapsed = false;

                // Both callbacks compute the same geometry from the panel's current bounds. The
                // radius is the larger side, so a 300x500 panel gets a radius of 500.
                int cx = revealView.getLeft() + revealView.getRight();
                int cy = revealView.getTop();
                int radius = Math.max(revealView.getWidth(), revealView.getHeight());

                // Before Lollipop a 300 ms eased reveal is built. The tiles zoom in and the panel
                // is made visible before the animator starts, so the animation has visible
                // content.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    SupportAnimator animator =
                            ViewAnimationUtils.createCircularReveal(revealView, cx, cy, 0, radius);
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.setDuration(300);
                    animator.reverse();
                    showAttachmentOptions();
                    revealView.setVisibility(View.VISIBLE);
                    animator.start();
                } else {
                    // From Lollipop on, the circle grows from 0 to the radius. This is the only
                    // place overlayHidden becomes false.
                    Animator anim = android.view.ViewAnimationUtils.createCircularReveal(revealView, cx, cy, 0, radius);
                    showAttachmentOptions();
                    revealView.setVisibility(View.VISIBLE);
                    anim.start();
                    overlayHidden = false;
                }
            }

            @Override
            public void onMenuCollapsed() {
                fabCollapsed = true;

                int cx = revealView.getLeft() + revealView.getRight();
                int cy = revealView.getTop();
                int radius = Math.max(revealView.getWidth(), revealView.getHeight());

                // Before Lollipop, reversing a 0-to-radius reveal gives a shrinking circle, and
                // the tiles and panel are hidden when it ends. If reverse() returns null, the same
                // hiding happens at once without animation.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    SupportAnimator animator =
                            ViewAnimationUtils.createCircularReveal(revealView, cx, cy, 0, radius);
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.setDuration(300);
                    SupportAnimator animator_reverse = animator.reverse();
                    if (animator_reverse != null) {
                        animator_reverse.addListener(new SupportAnimator.AnimatorListener() {
                            @Override
                            public void onAnimationStart() {

                            }

                            @Override
                            public void onAnimationEnd() {
                                hideAttachmentOptions();
                                revealView.setVisibility(View.INVISIBLE);
                                fabOverlay.setVisibility(View.GONE);
                                overlayHidden = true;
                            }

                            @Override
                            public void onAnimationCancel() {

                            }

                            @Override
                            public void onAnimationRepeat() {

                            }
                        });
                        animator_reverse.start();
                    } else {
                        hideAttachmentOptions();
                        revealView.setVisibility(View.INVISIBLE);
                        fabOverlay.setVisibility(View.GONE);
                        overlayHidden = true;
                    }
                } else {
                    // From Lollipop on, the circle shrinks from the radius to 0. The tiles zoom
                    // out immediately, and the panel is hidden only when the animation ends so the
                    // shrink stays visible.
                    Animator anim = android.view.ViewAnimationUtils.createCircularReveal(revealView, cx, cy, radius, 0);
                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            revealView.setVisibility(View.INVISIBLE);
                            fabOverlay.setVisibility(View.GONE);
                            overlayHidden = true;

                        }
                    });
                    hideAttachmentOptions();
                    anim.start();
                }
                // The dim overlay is hidden at once in every branch; the end listeners hide it
                // again later, which has no further effect.
                fabOverlay.setVisibility(View.GONE);
            }
        });

        // A tap on the dim overlay collapses the menu, which runs onMenuCollapsed, and also hides
        // the panel right away without waiting for the animation.
        fabOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabMenu.collapse();
                overlayHidden = true;
                revealView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * The view must be a LinearLayout or the cast throws. Plays the zoom_in animation on it.
     */
    public void zoomIn(View v) {
        LinearLayout linearLayout = (LinearLayout) v;
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
        linearLayout.startAnimation(animation);
    }

    /**
     * Same cast requirement as zoomIn; plays the zoom_out animation.
     */
    public void zoomOut(View v) {
        LinearLayout linearLayout = (LinearLayout) v;
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.zoom_out);
        linearLayout.startAnimation(animation);
    }

    /**
     * The zoom animation is started on all six tiles, but the voice and file tiles become visible
     * only when the presenter enables them; otherwise they stay GONE. The click listeners are set
     * again on each expand and replace the earlier ones.
     */
    public void showAttachmentOptions() {
        zoomIn(attachmentNoteView);
        zoomIn(attachmentImageView);
        zoomIn(voiceNoteView);
        zoomIn(rsvpView);
        zoomIn(checkListView);
        zoomIn(attachmentFileView);
        attachmentNoteView.setVisibility(View.VISIBLE);
        attachmentImageView.setVisibility(View.VISIBLE);
        rsvpView.setVisibility(View.VISIBLE);
        if (presenter.isVoiceChatEnabled()) {
            voiceNoteView.setVisibility(View.VISIBLE);
        }
        if (presenter.isPdfAttachmentEnabled()) {
            attachmentFileView.setVisibility(View.VISIBLE);
        }
        checkListView.setVisibility(View.VISIBLE);


        attachmentNoteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UoloLogger.info(LOG_TAG, "click on attachmentNoteView");

                // Each tile opens its creation screen with the user and channel ids and request
                // code 1, which onActivityResult expects, then collapses the menu.
                Intent i = new Intent(IndividualChannelActivity.this, CreateNoteActivity.class);
                i.putExtra("user_id", presenter.getUserId());
                i.putExtra("channel_id", presenter.getChannelId());
                startActivityForResult(i, 1);
                fabMenu.collapse();
            }
        });

        attachmentImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UoloLogger.info(LOG_TAG, "click on attachmentImageView");

                Intent i = new Intent(IndividualChannelActivity.this, CreateImageNoteActivity.class);
                i.putExtra("user_id", presenter.getUserId());
                i.putExtra("channel_id", presenter.getChannelId());
                startActivityForResult(i, 1);
                fabMenu.collapse();

            }
        });

        checkListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(IndividualChannelActivity.this, CreateCheckListViewGroupActivity.class);
                i.putExtra("user_id", presenter.getUserId());
                i.putExtra("channel_id", presenter.getChannelId());
                startActivityForResult(i, 1);
                fabMenu.collapse();

            }
        });

        rsvpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(IndividualChannelActivity.this, CreateRSVPNoteActivity.class);
                i.putExtra("user_id", presenter.getUserId());
                i.putExtra("channel_id", presenter.getChannelId());
                startActivityForResult(i, 1);
                fabMenu.collapse();

            }
        });

        voiceNoteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(IndividualChannelActivity.this, CreateVoiceNoteActivity.class);
                i.putExtra("user_id", presenter.getUserId());
                i.putExtra("channel_id", presenter.getChannelId());
                startActivityForResult(i, 1);
                fabMenu.collapse();

            }
        });

        attachmentFileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(IndividualChannelActivity.this, CreateAttachmentActivity.class);
                i.putExtra("user_id", presenter.getUserId());
                i.putExtra("channel_id", presenter.getChannelId());
                startActivityForResult(i, 1);
                fabMenu.collapse();

            }
        });
    }

    /**
     * Voice and file tiles are made INVISIBLE only when enabled, so disabled ones keep the GONE
     * they got in initViews and take no space.
     */
    public void hideAttachmentOptions() {
        zoomOut(attachmentNoteView);
        zoomOut(attachmentImageView);
        zoomOut(voiceNoteView);
        zoomOut(rsvpView);
        zoomOut(checkListView);
        zoomOut(attachmentFileView);

        attachmentNoteView.setVisibility(View.INVISIBLE);
        attachmentImageView.setVisibility(View.INVISIBLE);
        if (presenter.isVoiceChatEnabled()) {
            voiceNoteView.setVisibility(View.INVISIBLE);
        }
        rsvpView.setVisibility(View.INVISIBLE);
        checkListView.setVisibility(View.INVISIBLE);
        if (presenter.isPdfAttachmentEnabled()) {
            attachmentFileView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onStart() {
        // The presenter's event bus stays registered only between onStart and onStop.
        super.onStart();
        presenter.registerEventBus();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.unregisterEventBus();
    }

    @Override
    protected void onResume() {
        // On each return to the screen the selection is cleared first, then the notes are reloaded
        // 200 ms later on the main thread through a fresh Handler.
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
            presenter.clearSelection();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    presenter.reloadNotes();
                }
            }, 200);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }

    @Override
    public ImageView getHeaderImage() {
        return avatarView;
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
        ((IndividualNoteObjectRecyclerAdapter) adapter).setAnimatorListener(new IndividualNoteObjectRecyclerAdapter.ItemAnimatorDisableListener() {
            @Override
            public void onAnimatorToggled(boolean isAnimating) {
                RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();

                if (animator instanceof SimpleItemAnimator) {
                    ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
                }
            }
        });
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    public void hideKeyboard() {
        Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void showDialog(MaterialDialog dialog) {
        dialog.show();
    }

    @Override
    public void clearInput() {
        if (refreshLayout != null) {
            if (refreshLayout.isRefreshing()) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                }, 1000);
            }
        }
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        new SnackBar.Builder(this).withMessage(subtitle.toString()).show();
    }

    @Override
    public String getChannelCode() {
        return inputField.getText().toString();
    }

    @Override
    public void showEmptyState() {
        int result = 99;
        Intent intent = getIntent();
        setResult(result, intent);
        finish();
    }

    @Override
    public void setIconResId(int id) {
        recyclerView.smoothScrollToPosition(id);
    }

    @Override
    public void setTitleResId(int id) {
        UoloLogger.info(LOG_TAG, "setting result: " + id);
        Intent intent = getIntent();
        setResult(id, intent);
    }

    @Override
    public void showChannelDetails(Bundle data) {
        Intent intent = new Intent(this, PreviewActivity.class);
        //Transfer bundled data to the PreviewActivity
        intent.putExtras(data);
        startActivity(intent);
    }

    @Override
    public void showChannelMembers(Bundle data) {
        Intent intent = new Intent(this, UserProfileActivity.class);
        intent.putExtras(data);
        startActivity(intent);
    }

    @Override
    public void setTitleAndMessage(CharSequence title, CharSequence message) {
        new MaterialDialog.Builder(this)
                .title(title)
                .content(message)
                .positiveText("Delete")
                .negativeText("No, Keep")
                .typeface(fontPrimary, fontSecondary)
                .cancelable(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        presenter.deleteSelectedNotes();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        presenter.clearSelection();
                    }
                })
                .show();
    }

    @Override
    public void showConfirmation(CharSequence title, CharSequence message) {
        new MaterialDialog.Builder(this)
                .title(title)
                .content(message)
                .positiveText("Delete All")
                .negativeText("No, Keep")
                .typeface(fontPrimary, fontSecondary)
                .cancelable(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        presenter.deleteAllNotes();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        presenter.clearSelection();
                    }
                })
                .show();
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            overlayLayout.setVisibility(View.VISIBLE);
        } else {
            overlayLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setHint(CharSequence hint) {
        statusText.setText(hint);
    }

    @Override
    public void setSwipeEnabled(boolean enabled) {
        if (enabled) {
            deleteAllButton.setVisibility(View.VISIBLE);
        } else {
            deleteAllButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UoloLogger.info(LOG_TAG, "onActivityResult");
        if (presenter != null) {
            presenter.resetReloadState();
            if (resultCode == RESULT_OK && requestCode == 1) {
                if (data.hasExtra("note_uid")) {
                    String noteUid = data.getStringExtra("note_uid");
                    presenter.addNote(noteUid);
                    recyclerView.invalidate();
                } else if (data.hasExtra("note_ids")) {
                    ArrayList<String> noteUids = data.getStringArrayListExtra("note_ids");
                    presenter.addNewNotes(noteUids);
                    recyclerView.invalidate();
                }
            }
        }
    }

    @Override
    public void hideEmptyState() {
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        if (view != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void setEmptyText(CharSequence loading) {
        inputField.setText(loading);
    }

    @Override
    public void setButtonEnabled(boolean enabled) {
        if (enabled) {
            inputContainer.setVisibility(View.VISIBLE);
        } else {
            inputContainer.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) refreshLayout.getLayoutParams();
            lp.bottomMargin = 0;
            refreshLayout.setLayoutParams(lp);
        }
    }

    @Override
    public void setLoading(boolean visible) {
        if (visible) {
            footerText.setVisibility(View.VISIBLE);
        } else {
            footerText.setVisibility(View.GONE);
        }
    }

    @Override
    public void setFooterText(CharSequence securityInfo) {
        footerText.setText(securityInfo);
    }

    @Override
    public void showSnackBar(String message) {
        new SnackBar.Builder(this).withMessage(message).show();
    }

    @Override
    public void showChannelPosts(Bundle data) {
        Intent intent = new Intent(this, CreateVoiceNoteActivity.class);
        intent.putExtras(data);
        startActivityForResult(intent, 1);
    }

    @Override
    public void showChannelSettings(Bundle data) {
        Intent intent = new Intent(this, TagFilterActivity.class);
        intent.putExtras(data);
        startActivity(intent);
    }

    @Override
    public void showChannelFiles(Bundle data) {
        try {
            Intent intent = new Intent(Intent.ACTION_INSERT);
            intent.setData(CalendarContract.Events.CONTENT_URI);
            intent.putExtras(data);
            boolean safeToStart = intent.resolveActivityInfo(getPackageManager(), 0) != null;
            if (safeToStart) {
                startActivity(intent);
            }

        } catch (Exception e) {
            UoloLogger.debug(LOG_TAG, "" + e.toString());
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
            showSnackBar("Unable to find Calendar app on your phone");
        }

    }

    @Override
    public void showNotice(String noteUtilityId, int quizMode) {
        Intent intent = new Intent(this, QuizActivity.class);
        intent.putExtra("noteid", noteUtilityId);
        intent.putExtra("quizmode", quizMode);
        startActivity(intent);
    }
}
