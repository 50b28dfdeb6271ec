/*
 * Shows one channel's notes in a pull-to-refresh list, with a message box and a floating menu of
 * note composers, and acts as the ChannelView for a ChannelPresenter. onCreate reads the
 * scheduled_notes flag, builds the presenter and wires every view through inflateLayout. Only then
 * does it hand the intent extras to presenter.loadArguments, and the presenter calls back through
 * the overridden view methods to set the adapter, titles, counts, dialogs and first-run tooltips.
 * User actions flow the other way: the send button and onDatePicked pass text to
 * presenter.updateSchedule, composer buttons open create screens for request code 1, and
 * onActivityResult routes results back to the presenter. Opening the floating menu plays a
 * circular reveal over the list, and in scheduled mode the header actions, message input and
 * floating menu are never set up.
 */
package com.drarobex.notes.ui.channel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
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
import com.veldeto.smartparent.R;
import com.veldeto.smartparent.utils.CircularImageView;
import com.drarobex.notes.App;
import com.drarobex.notes.BaseActivity;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.inhouse.supertooltips.Tooltip;
import com.drarobex.notes.inhouse.supertooltips.TooltipLayout;
import com.drarobex.notes.noteobject.NoteObjectRecycleAdapter;
import com.drarobex.notes.ui.createnote.CreateAttachmentActivity;
import com.drarobex.notes.ui.createnote.CreateCheckListViewGroupActivity;
import com.drarobex.notes.ui.createnote.CreateImageNoteActivity;
import com.drarobex.notes.ui.createnote.CreateNoteActivity;
import com.drarobex.notes.ui.createnote.CreateRSVPNoteActivity;
import com.drarobex.notes.ui.createnote.CreateVoiceNoteActivity;
import com.drarobex.notes.ui.imageviewer.PreviewActivity;
import com.drarobex.notes.ui.notedetail.NoteDetailsActivity;
import com.drarobex.notes.ui.quiz.QuizActivity;
import com.drarobex.notes.ui.schedulednotes.ScheduledNotesActivity;
import com.drarobex.notes.ui.tagfilter.TagFilterActivity;
import com.drarobex.notes.utils.DatePickerUtils;
import com.drarobex.notes.utils.FTUEPrefUtils;
import com.drarobex.notes.utils.NotetypeUtils;
import com.drarobex.notes.utils.ScrollAnimatorHelper;
import com.drarobex.notes.utils.SpaceItemDecoration;
import com.drarobex.notes.utils.TooltipUtils;
import com.drarobex.notes.utils.TypefaceUtils;
import com.drarobex.notes.vidcomprnupload.ui.CreateVideoNoteActivity;
import com.drarobex.notes.views.CustomLinearLayoutManager;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

import java.util.ArrayList;
import java.util.Calendar;

import jp.wasabeef.recyclerview.animators.FadeInDownAnimator;

/**
 * Implements AfterDatePicked so the schedule button can pass this activity itself as the date
 * picker's callback, and the chosen time arrives in onDatePicked.
 */
public class ChannelActivity extends BaseActivity
        implements ChannelView, DatePickerUtils.AfterDatePicked {
    private static final String LOG_TAG = "ChannelActivity";

    /**
     * Created on the main thread in onCreate, so the delayed work that showTutorial and
     * dismissTutorial post through it runs on the UI thread.
     */
    private Handler handler;

    /**
     * Every snackbar shown by setTitle is attached here; it is looked up in inflateLayout, so
     * setTitle only works once the layout is built.
     */
    private LinearLayout snackBarAnchor;
    /**
     * Loaded in onCreate before inflateLayout runs, because the view setup applies them to each
     * label as soon as it finds it.
     */
    private Typeface regularTypeface, boldTypeface, mediumTypeface;

    private SwipeRefreshLayout swipeRefresh;

    /**
     * @brief The RecyclerView that is the base for this class.
     */
    private RecyclerView recyclerView;
    /**
     * Holds the message box and its buttons; it is hidden in scheduled mode and by showEmpty, and
     * otherwise slid in and out through inputScrollHelper.
     */
    private FrameLayout inputContainer;
    /**
     * Assigned only in initHeaderViews, so it stays null in scheduled mode; setLoading shows or
     * hides it.
     */
    private RelativeLayout quickActionsLayout;

    private Toolbar toolbar;
    private TextView headerText;

    /**
     * Banner with the number of scheduled notes; showTimestamp fills it, and the FAB callbacks
     * hide it while the menu is open.
     */
    private LinearLayout scheduledContainer;
    private TextView scheduledLabel;
    private TextView scheduledCountText;

    /**
     * Assigned only outside scheduled mode; getChannelId guards against the null case, while
     * setName does not.
     */
    private EditText messageInput;
    private TextView charCountText;
    private ImageView sendButton;

    /**
     * Hidden until the message box holds non-blank text; tapping it opens the date picker.
     */
    private ImageView scheduleButton;

    /**
     * @brief FAB Menu.
     */
    private FloatingActionsMenu fabMenu;

    /**
     * Status line and its action label, both driven only by showStatus.
     */
    private TextView statusText;
    private TextView statusAction;

    /**
     * Receives lifecycle and user events from this activity and calls back through the ChannelView
     * methods.
     */
    private ChannelPresenter presenter;

    /**
     * Dimming view behind the expanded FAB menu; tapping it collapses the menu.
     */
    private View overlayView;

    private View separatorView;

    private boolean isBusy = false;

    /**
     * Toolbar avatar, handed out by getAvatar and wired to the presenter's action listener in
     * initToolbar.
     */
    private CircularImageView avatarView;


    private TextView toolbarTitle;
    private TextView toolbarSubtitle;

    /**
     * Container that shows the first-run tooltips; while it has any child, the FAB menu refuses to
     * expand.
     */
    private TooltipLayout tooltipLayout;

    /**
     * Each tooltip is built on the first request and reused afterwards, so text passed in later
     * requests is not applied.
     */
    private Tooltip groupTooltip;
    private Tooltip addNoteTooltip;
    private Tooltip questionTooltip;
    private Tooltip upvoteTooltip;

    private ImageView pickerButton;
    private ImageView galleryButton;
    private ImageView deleteButton;
    /**
     * Holds the view with id quickCameraButton, and is what setQuickCameraVisible toggles.
     */
    private ImageView rsvpButton;
    private TextView quickLabel;
    /**
     * Last value passed to showTimestamp; the FAB callbacks hide the banner on expand and restore
     * it on collapse only when this is above zero.
     */
    long scheduledCount = 0;

    /**
     * Written by the menu's expand and collapse callbacks to track whether the FAB menu is open.
     */
    private boolean isMenuCollapsed = true;
    /**
     * Pixel height filled by loadActionBarSize; inflateLayout uses it for the swipe refresh
     * spinner offsets, so it must be loaded first.
     */
    private int actionBarHeight;
    /**
     * Set when a child screen returns result 93; the next back press then forwards 93 to this
     * screen's caller.
     */
    private boolean returnToList = false;
    /**
     * When true, initHeaderViews and the input part of initSearchViews are skipped, leaving those
     * fields null.
     */
    boolean isScheduledMode = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter's construction, the typefaces and the scheduled flag must all be ready
        // before inflateLayout, because the layout setup uses each of them.
        handler = new Handler();
        regularTypeface = TypefaceUtils.getTypeface(this, 1);
        boldTypeface = TypefaceUtils.getTypeface(this, 5);
        mediumTypeface = TypefaceUtils.getTypeface(this, 3);
        // getExtras() is dereferenced directly, so the launching intent must carry an extras
        // bundle; the flag defaults to false when the key is absent.
        isScheduledMode = getIntent().getExtras().getBoolean("scheduled_notes", false);
        UoloLogger.info(LOG_TAG, "showScheduledNotes " + isScheduledMode);

        // Built before the layout, since inflateLayout and initToolbar already ask the presenter
        // for hasChanges, isLoading, isEditable and its click and refresh listeners.
        presenter = new ChannelPresenterImpl(this, this);

        inflateLayout(R.layout.activity_channel);

        statusText = (TextView)findViewById(R.id.statusText);
        statusAction = (TextView)findViewById(R.id.statusAction);

        statusText.setTypeface(boldTypeface);
        statusAction.setTypeface(boldTypeface);


        // Arguments reach the presenter only after all views exist, so any view callbacks it
        // triggers while loading find their targets.
        presenter.loadArguments(getIntent().getExtras());
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.pause();
        UoloLogger.info(LOG_TAG, "pause called");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            // stop() runs at once, while the refresh is posted 200 ms later on a new main-thread
            // Handler rather than the shared field, so the reload runs after onResume has
            // returned.
            presenter.stop();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    presenter.refresh();
                }
            }, 200);
        }
        UoloLogger.info(LOG_TAG, "resume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UoloLogger.info(LOG_TAG, "onDestroy Called");
        presenter.onResume();
    }

    /**
     * Composer entries of the FAB menu; each starts its create screen with the presenter's
     * getTitle() as user_id and getSubtitle() as channel_id.
     */
    LinearLayout textNoteButton;
    LinearLayout imageNoteButton;
    LinearLayout rsvpNoteButton;
    LinearLayout checkListButton;
    LinearLayout attachmentButton;
    LinearLayout videoButton;
    LinearLayout voiceButton;

    TextView videoLabel;
    TextView imageLabel;
    TextView checkListLabel;
    TextView rsvpLabel;
    TextView voiceLabel;
    TextView attachmentLabel;
    TextView textLabel;

    /**
     * Circle that the reveal animation grows over the list when the FAB menu opens, and that is
     * hidden again when it closes.
     */
    View overlayBackground;
    FrameLayout previewPanel;
    /**
     * When this panel is visible, the back key closes it before it closes the screen.
     */
    FrameLayout attachmentPanel;

    /**
     * Sets the content view and wires every view. The order matters: initToolbar loads
     * actionBarHeight, which the swipe refresh offsets below depend on.
     */
    private void inflateLayout(int resId) {

        setContentView(resId);
        initToolbar();
        // Header quick actions exist only outside scheduled mode; initSearchViews handles the
        // input area for both modes itself.
        if (!isScheduledMode) {
            initHeaderViews();
        }
        initSearchViews();

        videoLabel = (TextView) findViewById(R.id.videoLabel);
        videoLabel.setTypeface(regularTypeface);
        textLabel = (TextView) findViewById(R.id.textNoteLabel);
        textLabel.setTypeface(regularTypeface);
        voiceLabel = (TextView) findViewById(R.id.voiceLabel);
        voiceLabel.setTypeface(regularTypeface);
        attachmentLabel = (TextView) findViewById(R.id.attachmentLabel);
        attachmentLabel.setTypeface(regularTypeface);
        attachmentLabel.setText(NotetypeUtils.getAttachmentLabel());
        imageLabel = (TextView) findViewById(R.id.imageLabel);
        imageLabel.setTypeface(regularTypeface);
        checkListLabel = (TextView) findViewById(R.id.checkListLabel);
        checkListLabel.setTypeface(regularTypeface);
        rsvpLabel = (TextView) findViewById(R.id.rsvpLabel);
        rsvpLabel.setTypeface(regularTypeface);

        // Composer buttons start INVISIBLE so they keep their space until showActions zooms them
        // in; voice starts GONE and is shown only under the rule below.
        textNoteButton = (LinearLayout) findViewById(R.id.textNoteButton);
        textNoteButton.setVisibility(View.INVISIBLE);
        imageNoteButton = (LinearLayout) findViewById(R.id.imageNoteButton);
        imageNoteButton.setVisibility(View.INVISIBLE);
        checkListButton = (LinearLayout) findViewById(R.id.checkListButton);
        checkListButton.setVisibility(View.INVISIBLE);
        rsvpNoteButton = (LinearLayout) findViewById(R.id.rsvpNoteButton);
        rsvpNoteButton.setVisibility(View.INVISIBLE);
        videoButton = (LinearLayout) findViewById(R.id.videoButton);
        videoButton.setVisibility(View.INVISIBLE);
        voiceButton = (LinearLayout) findViewById(R.id.voiceButton);
        voiceButton.setVisibility(View.GONE);
        attachmentButton = (LinearLayout) findViewById(R.id.attachmentButton);
        attachmentButton.setVisibility(View.INVISIBLE);

        // Attachment is taken out of the layout when the presenter reports no changes; showActions
        // brings it back only if hasChanges() later returns true.
        if (!presenter.hasChanges()) {
            attachmentButton.setVisibility(View.GONE);
        }

        // Video is offered only when presenter.isLoading() is true; otherwise voice is shown when
        // isEditable() is true. showActions and hideActions repeat this rule, so all three places
        // must change together.
        UoloLogger.info(LOG_TAG, "is video enabled :: " + presenter.isLoading());
        if (!presenter.isLoading()) {
            videoButton.setVisibility(View.GONE);

           UoloLogger.info(LOG_TAG, "is audio enabled :: " + presenter.isEditable());
            if (presenter.isEditable()) {
                voiceButton.setVisibility(View.VISIBLE);
            }
        }

        // Each composer click opens its create screen for request code 1, whose OK result is
        // handled in onActivityResult, and then collapses the FAB menu.
        textNoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent createNoteIntent = new Intent(ChannelActivity.this, CreateNoteActivity.class);
                createNoteIntent.putExtra("user_id", presenter.getTitle());
                createNoteIntent.putExtra("channel_id", presenter.getSubtitle());
                startActivityForResult(createNoteIntent, 1);
                fabMenu.collapse();
            }
        });

        imageNoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent imageNoteIntent = new Intent(ChannelActivity.this, CreateImageNoteActivity.class);
                imageNoteIntent.putExtra("user_id", presenter.getTitle());
                imageNoteIntent.putExtra("channel_id", presenter.getSubtitle());
                startActivityForResult(imageNoteIntent, 1);
                fabMenu.collapse();
            }
        });

        checkListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent checkListIntent = new Intent(ChannelActivity.this, CreateCheckListViewGroupActivity.class);
                checkListIntent.putExtra("user_id", presenter.getTitle());
                checkListIntent.putExtra("channel_id", presenter.getSubtitle());
                startActivityForResult(checkListIntent, 1);
                fabMenu.collapse();
            }
        });

        rsvpNoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent rsvpNoteIntent = new Intent(ChannelActivity.this,CreateRSVPNoteActivity.class);
                rsvpNoteIntent.putExtra("user_id", presenter.getTitle());
                rsvpNoteIntent.putExtra("channel_id", presenter.getSubtitle());
                startActivityForResult(rsvpNoteIntent, 1);
                fabMenu.collapse();
            }
        });

        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The upload count is read from the app_pref preferences on each click; at 2 or
                // more only a snackbar appears and the menu stays open, while at 0 or 1 the video
                // screen opens.
                SharedPreferences sharedPrefs = getSharedPreferences(
                        "app_pref",
                        Context.MODE_PRIVATE);
                int uploadCount = sharedPrefs.getInt("UploadCnt", 0);

                if (uploadCount >=  2) {
                    setTitle("You can upload max 2 videos at a time");
                } else {
                    UoloLogger.info(LOG_TAG, "upload count :: " + uploadCount);
                    Intent videoNoteIntent = new Intent(ChannelActivity.this, CreateVideoNoteActivity.class);
                    videoNoteIntent.putExtra("user_id", presenter.getTitle());
                    videoNoteIntent.putExtra("channel_id", presenter.getSubtitle());
                    startActivityForResult(videoNoteIntent, 1);
                    fabMenu.collapse();
                }
            }
        });

        attachmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent attachmentIntent = new Intent(ChannelActivity.this, CreateAttachmentActivity.class);
                attachmentIntent.putExtra("user_id", presenter.getTitle());
                attachmentIntent.putExtra("channel_id", presenter.getSubtitle());
                startActivityForResult(attachmentIntent, 1);
                fabMenu.collapse();
            }
        });

        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent voiceIntent = new Intent(ChannelActivity.this, CreateVoiceNoteActivity.class);
                voiceIntent.putExtra("user_id", presenter.getTitle());
                voiceIntent.putExtra("channel_id", presenter.getSubtitle());
                startActivityForResult(voiceIntent, 1);
                fabMenu.collapse();
            }
        });

        snackBarAnchor = (LinearLayout) findViewById(R.id.snackBarAnchor);

        headerText = (TextView)findViewById(R.id.headerText);
        headerText.setTypeface(regularTypeface);
        headerText.setVisibility(View.GONE);

        // Count and label start hidden; showTimestamp reveals them once a positive count arrives.
        scheduledContainer = (LinearLayout) findViewById(R.id.scheduledNote);
        scheduledLabel = (TextView)findViewById(R.id.scheduledNoteLabel);
        scheduledLabel.setVisibility(View.GONE);
        scheduledCountText = (TextView)findViewById(R.id.scheduledNoteCount);
        scheduledCountText.setTypeface(regularTypeface);
        scheduledCountText.setVisibility(View.GONE);
        if (scheduledCountText != null) {
            // Opens the scheduled notes list for this channel without asking for a result; coming
            // back runs onResume, which refreshes through the presenter.
            scheduledContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle extras = new Bundle();
                    extras.putString("channel_id", presenter.getSubtitle());
                    extras.putString("user_id", presenter.getTitle());
                    Intent intent = new Intent(ChannelActivity.this, ScheduledNotesActivity.class);
                    intent.putExtras(extras);
                    startActivity(intent);
                }
            });
        }

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        // Spinner offsets follow the action bar height: with 120 px the spinner starts at 130 px
        // and ends at 240 px.
        swipeRefresh.setProgressViewOffset(false, actionBarHeight + 10, actionBarHeight * 2);
        swipeRefresh.setProgressBackgroundColorSchemeColor(getResources().getColor(com.drarobex.notes.commons.R.color.green_primary));
        swipeRefresh.setColorSchemeColors(getResources().getColor(com.drarobex.notes.commons.R.color.white), getResources().getColor(R.color.color_accent));

        overlayBackground = findViewById(R.id.overlayBackground);
        if (overlayBackground != null) {
            overlayBackground.setVisibility(View.INVISIBLE);
        }

        previewPanel = (FrameLayout)findViewById(R.id.previewPanel);
        previewPanel.setVisibility(View.GONE);
        attachmentPanel = (FrameLayout)findViewById(R.id.attachementPanel);
        attachmentPanel.setVisibility(View.GONE);

        // Pull-to-refresh is handled entirely by the presenter's listener.
        swipeRefresh.setOnRefreshListener(presenter.getRefreshListener());

        recyclerView = (RecyclerView) findViewById(R.id.itemList);
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(this));
        UoloLogger.info(LOG_TAG, "layout manager added");
        // The list stays GONE until the first setAdapter call, which uses that state to add its
        // decoration and animator just once.
        recyclerView.setVisibility(View.GONE);

        tooltipLayout = (TooltipLayout) findViewById(R.id.ftue_layout);
        separatorView = findViewById(R.id.separatorView);
    }

    /**
     * Casts the adapter to NoteObjectRecycleAdapter, so any other adapter type throws
     * ClassCastException.
     */
    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        NoteObjectRecycleAdapter noteAdapter = (NoteObjectRecycleAdapter)adapter;
        // The GONE check limits the decoration and animator setup to the first call; without it,
        // each later adapter swap would stack another SpaceItemDecoration and widen the gaps.
        if (recyclerView.getVisibility() == View.GONE) {
            recyclerView.setVisibility(View.VISIBLE);
         int pady = getResources().getDimensionPixelSize(R.dimen.separator_height);
         recyclerView.addItemDecoration(new SpaceItemDecoration(pady));
         UoloLogger.info(LOG_TAG, "itemdecoration added");

            // All four kinds of item animation (add, change, move, remove) run for 700 ms.
            recyclerView.setItemAnimator(new FadeInDownAnimator());
            recyclerView.getItemAnimator().setAddDuration(700L);
            recyclerView.getItemAnimator().setChangeDuration(700L);
            recyclerView.getItemAnimator().setMoveDuration(700L);
            recyclerView.getItemAnimator().setRemoveDuration(700L);

            // Whenever the adapter reports a toggle, change animations are switched off if the
            // animator is a SimpleItemAnimator; the enabled flag is not consulted.
            noteAdapter.setAnimatorListener(new NoteObjectRecycleAdapter.ItemAnimatorDisableListener() {
                @Override
                public void onAnimatorToggled(boolean enabled) {
                    RecyclerView.ItemAnimator animator= recyclerView.getItemAnimator();
                    if(animator instanceof SimpleItemAnimator){
                        ((SimpleItemAnimator)animator).setSupportsChangeAnimations(false);
                    }
                }
            });
        }
        recyclerView.setAdapter(noteAdapter);
    }

    /**
     * Resolves the theme's actionBarSize attribute to pixels, falling back to 120 px when it is
     * absent, and recycles the TypedArray afterwards as the API requires.
     */
    private void loadActionBarSize() {
        int[] attrs = {com.google.android.material.R.attr.actionBarSize};
        TypedValue typedValue = new TypedValue();
        TypedArray a = obtainStyledAttributes(typedValue.data, attrs);
        actionBarHeight = a.getDimensionPixelSize(0, 120);
        a.recycle();
    }

    /**
     * In scheduled mode only the container is looked up and hidden, so messageInput, sendButton,
     * scheduleButton and fabMenu stay null.
     */
    private void initSearchViews() {
        inputContainer = (FrameLayout)findViewById(R.id.inputContainer);
        if (isScheduledMode) {
            inputContainer.setVisibility(View.GONE);
        } else {
            messageInput = (EditText) findViewById(R.id.msgTextBox);
            charCountText = (TextView) findViewById(R.id.charTextCount);
            messageInput.setTypeface(boldTypeface);
            charCountText.setTypeface(boldTypeface);
            // The counter starts at the 160-character budget and counts down as text is typed.
            charCountText.setText("160");
            sendButton = (ImageView)findViewById(R.id.sendButton);
            scheduleButton = (ImageView)findViewById(R.id.scheduleButton);
            // initFabMenu builds its scroll helper from inputContainer, which is assigned at the
            // top of this method.
            initFabMenu();

            messageInput.addTextChangedListener(new TextWatcher() {
                // Per-watcher flag, so the send and schedule entrance animation plays once each
                // time the text turns from blank to non-blank, not on every keystroke.
                boolean animated = false;
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    String str = messageInput.getText().toString();
                    if (!str.isEmpty()) {
                        sendButton.setImageResource(R.drawable.ic_note_save);
                        fabMenu.collapse();
                    }
                    // Remaining characters are 160 minus the raw length: "hello" leaves 155;
                    // nothing here caps the input, so 165 characters shows -5.
                    charCountText.setText(String.valueOf(160 - str.length()));
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String s = editable.toString();
                    // The text is trimmed, so whitespace-only text counts as blank; onTextChanged
                    // may already have set the save icon for it, and the blank branch below resets
                    // the icon.
                    if (!TextUtils.isEmpty(s.trim())) {
                        UoloLogger.error(LOG_TAG, "not empty field...");
                        if (!animated) {
                            sendButton.setImageResource(R.drawable.ic_note_save);
                            zoomIn(sendButton);
                            animateInFromRight(sendButton);
                            (new Handler()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The schedule button slides in 250 ms after the send button.
                                    animateInFromRight(scheduleButton);
                                    scheduleButton.setVisibility(View.VISIBLE);
                                }
                            }, 250);
                            animated = true;
                        }
                    } else {
                        animated = false;
                        scheduleButton.setVisibility(View.GONE);
                        // With blank text the send icon shows "add" when the presenter reports
                        // editable and "save" otherwise, and it slides in from the left on every
                        // blank edit.
                        if (presenter.isEditable()) {
                            sendButton.setImageResource(R.drawable.ic_note_add);
                        } else {
                            sendButton.setImageResource(R.drawable.ic_note_save);
                        }
                        animateInFromLeft(sendButton);
                    }
                }
            });

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the trimmed text with a null calendar, unlike onDatePicked, which
                    // passes the chosen time.
                    presenter.updateSchedule(messageInput.getText().toString().trim(), null);
                }
            });

            scheduleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This activity is both the context and the AfterDatePicked callback, so the
                    // picked date comes back through onDatePicked.
                    DatePickerUtils datePickerUtils = new DatePickerUtils(ChannelActivity.this, ChannelActivity.this, "Schedule");
                    datePickerUtils.show();
                }
            });
        }
    }

    /**
     * Slides inputContainer in and out; it is set once in initFabMenu and cleared by showEmpty,
     * after which showLoading and hideInput do nothing.
     */
    private ScrollAnimatorHelper inputScrollHelper;

    /**
     * Ties the FAB menu's expand and collapse to a circular reveal of overlayBackground and to the
     * zoom animations of the composer buttons.
     */
    private void initFabMenu() {
        fabMenu = (FloatingActionsMenu)findViewById(R.id.multiple_actions);
        inputScrollHelper = new ScrollAnimatorHelper(inputContainer);

        overlayView = findViewById(R.id.overlaybg);

        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                UoloLogger.info(LOG_TAG,"Scheduled Notes onMenuExpanded" + (scheduledCount >0) );
                // An open first-run tooltip blocks the menu: it is collapsed again at once, and a
                // snackbar asks the user to confirm the tooltip first.
                if (tooltipLayout.getChildCount() > 0) {
                    fabMenu.collapse();
                    setTitle("Please click \"Got it\",To go further");
                } else {
                    overlayView.setVisibility(View.VISIBLE);
                    isMenuCollapsed = false;
                    // hideRetry moves the toolbar, header and banner back into place before the
                    // overlay covers the list.
                    hideRetry();
                    if (scheduledCount > 0) {
                        scheduledContainer.setVisibility(View.GONE);
                    }
                    int left = overlayBackground.getLeft();
                    int right = overlayBackground.getRight();
                    int top = overlayBackground.getTop();
                    // The reveal centre is x = left + right and y = top of the overlay. For an
                    // overlay at left 0 and right 1080, that is x 1080 at its top; the radius is
                    // the larger side, for example 1920 for a 1080 by 1920 overlay.
                    int cx = left + right;
                    int cy = top;
                    int radius = Math.max(overlayBackground.getWidth(), overlayBackground.getHeight());

                    // Below API 21 the reveal comes from the support reveal library's
                    // SupportAnimator with a 300 ms ease-in-out; from API 21 the framework reveal
                    // runs with its default duration.
                    if (Build.VERSION.SDK_INT < 21) {
                        SupportAnimator animator =
                                ViewAnimationUtils.createCircularReveal(overlayBackground, cx, cy, 0, radius);
                        animator.setInterpolator(new AccelerateDecelerateInterpolator());
                        animator.setDuration(300);

                        // Buttons are zoomed in and the overlay made visible before the reveal
                        // starts, so the circle grows over content already on screen.
                        showActions();

                        overlayBackground.setVisibility(View.VISIBLE);

                        animator.start();
                    } else {
                        Animator anim = android.view.ViewAnimationUtils.createCircularReveal(overlayBackground, cx, cy, 0, radius);
                        showActions();
                        overlayBackground.setVisibility(View.VISIBLE);

                        anim.start();
                        // overlayReady is cleared only on this branch; it is set back when the
                        // collapse finishes or the overlay is tapped.
                        overlayReady = false;
                    }
                }
            }

            @Override
            public void onMenuCollapsed() {

                UoloLogger.info(LOG_TAG,"Scheduled Notes onMenuCollapsed" + scheduledCount);
                // The scheduled banner hidden on expand is restored when there is at least one
                // scheduled note.
                if (scheduledCount > 0) {
                    scheduledContainer.setVisibility(View.VISIBLE);
                }
                isMenuCollapsed = true;
                int left =overlayBackground.getLeft();
                int right = overlayBackground.getRight();
                int top = overlayBackground.getTop();
                int cx = left + right;
                int cy = top;
                int radius = Math.max(overlayBackground.getWidth(), overlayBackground.getHeight());

                if (Build.VERSION.SDK_INT < 21) {
                    SupportAnimator animator =
                            ViewAnimationUtils.createCircularReveal(overlayBackground, cx, cy, 0, radius);
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.setDuration(300);
                    // Below API 21 the closing animation is the reverse of a fresh opening reveal;
                    // if reverse() yields null, the cleanup runs at once without animation.
                    SupportAnimator animator_reverse = animator.reverse();
                    if (animator_reverse != null) {
                        animator_reverse.addListener(new SupportAnimator.AnimatorListener() {
                            @Override
                            public void onAnimationStart() {

                            }

                            @Override
                            public void onAnimationEnd() {
                                // Buttons and overlay are hidden only after the shrinking circle
                                // has finished.
                                hideActions();
                                overlayBackground.setVisibility(View.INVISIBLE);
                                overlayView.setVisibility(View.GONE);
                                overlayReady = true;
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
                        hideActions();
                        overlayBackground.setVisibility(View.INVISIBLE);
                        overlayView.setVisibility(View.GONE);
                        overlayReady = true;
                    }
                } else {
                    // From API 21 the circle shrinks from the full radius to 0; the buttons zoom
                    // out right away, while the overlay is hidden in onAnimationEnd.
                    Animator anim = android.view.ViewAnimationUtils.createCircularReveal(overlayBackground, cx, cy, radius, 0);

                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            overlayBackground.setVisibility(View.INVISIBLE);
                            overlayView.setVisibility(View.GONE);
                            overlayReady = true;
                        }
                    });
                    hideActions();
                    anim.start();
                }

                // The dimming view is removed immediately on every path, so it is already gone
                // while the circle is still shrinking.
                overlayView.setVisibility(View.GONE);
            }
        });

        // Tapping the dimmed area collapses the menu and hides the circle at once, instead of
        // waiting for the animation to end.
        overlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabMenu.collapse();
                overlayReady = true;
                overlayBackground.setVisibility(View.INVISIBLE);
            }
        });
    }


    @Override
    public void showEmpty() {
        // The scroll helper is hidden and then dropped. showLoading and hideInput check for
        // null because of this and do nothing once the empty state has been shown.
        inputScrollHelper.hide(false);
        inputScrollHelper = null;
        inputContainer.setVisibility(View.GONE);

        // swipeRefresh must have RelativeLayout params; its bottom margin is set to zero so the
        // list extends down into the space the hidden input leaves.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)swipeRefresh.getLayoutParams();
        params.bottomMargin = 0;
        swipeRefresh.setLayoutParams(params);
    }

    /**
     * Only the container comes back; inputScrollHelper stays null, so showLoading and hideInput
     * remain no-ops.
     */
    @Override
    public void hideEmpty() {
        inputContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Puts the given text into the message box, which is null in scheduled mode.
     */
    @Override
    public void setName(CharSequence title) {
        messageInput.setText(title);
    }

    /**
     * Returns the message box text, or an empty string in scheduled mode, where the box was never
     * looked up.
     */
    @Override
    public String getChannelId() {
        return messageInput != null ? messageInput.getText().toString() : "";
    }

    /**
     * @brief Initializes the {@link Toolbar} for this {@link android.app.Activity}.
     */
    private void initToolbar() {
        // actionBarHeight is loaded here so it is ready when inflateLayout configures the swipe
        // refresh offsets after this method returns.
        loadActionBarSize();
        toolbar = (Toolbar) findViewById(com.google.android.gms.R.id.toolbar);

        avatarView = (CircularImageView) toolbar.findViewById(R.id.avatarView);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbarTitle);
        toolbarTitle.setTypeface(regularTypeface);

        toolbarSubtitle = (TextView) toolbar.findViewById(R.id.toolbarSubtitle);
        toolbarSubtitle.setTypeface(mediumTypeface);

        LinearLayout toolbarBackground = (LinearLayout)toolbar.findViewById(R.id.toolbarInfo);
        // On API 21 and above the info block gets its background drawable and zero elevation.
        if (Build.VERSION.SDK_INT >= 21) {
            toolbarBackground.setBackgroundResource(R.drawable.toolbar_background);
            toolbarBackground.setElevation(0);
        }
        // The info block and the avatar share the presenter's action listener, so tapping either
        // reaches the same handling.
        toolbarBackground.setOnClickListener(presenter.getActionListener());
        avatarView.setOnClickListener(presenter.getActionListener());


        // An empty title keeps the action bar from drawing its own title text beside the custom
        // title views.
        toolbar.setTitle("");

        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        // The up arrow's press reaches onOptionsItemSelected as android.R.id.home.
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
    }

    /**
     * Runs only outside scheduled mode; setLoading, setFooter and setQuickCameraVisible
     * dereference the fields set here, so they rely on it having run.
     */
    private void initHeaderViews() {
        quickActionsLayout = (RelativeLayout)findViewById(R.id.quickLayout);
        // An empty click listener makes the bar clickable, so taps on it are consumed instead of
        // reaching the list below.
        quickActionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        pickerButton = (ImageView)findViewById(R.id.quickBackgroundView);
        // Each quick action forwards straight to the presenter; no view state changes here.
        pickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.refreshList();
            }
        });
        rsvpButton = (ImageView)findViewById(R.id.quickCameraButton);
        rsvpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.reset();
            }
        });
        galleryButton = (ImageView)findViewById(R.id.quickEditButton);
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.retry();
            }
        });
        deleteButton = (ImageView)findViewById(R.id.quickDeleteButton);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onAddClicked();
            }
        });
        quickLabel = (TextView) findViewById(R.id.quickLabel);
        quickLabel.setTypeface(boldTypeface);
        quickActionsLayout.setVisibility(View.GONE);
    }


    /**
     * Writes the main toolbar title view, while setHint writes the smaller subtitle view.
     */
    @Override
    public void setSubtitle(CharSequence title) {
        toolbarTitle.setText(title);
    }

    @Override
    public void setHint(CharSequence hint) {
        toolbarSubtitle.setText(hint);
    }

    /**
     * @param item
     * @brief Handles a selected options menu item.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        boolean handled = true;

        final int id = item.getItemId();
        if (id == R.id.action_settings) {
            // the settings item is consumed without any action
        } else if (id == android.R.id.home) {
            // Up navigation goes through onBackPressed, so it follows the same result and panel
            // rules as the back key.
            onBackPressed();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        // The selection is cleared on every back press, including one that only closes the
        // attachment panel.
        presenter.clearSelection();
        // returnToList was set by a 93 result in onActivityResult; 93 is passed on to the caller
        // together with the original intent.
        if (returnToList) {
            setResult(93, getIntent());
            finish();
        } else if (attachmentPanel.getVisibility() == View.VISIBLE) {
            // An open attachment panel is closed, and the screen stays.
            attachmentPanel.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        UoloLogger.info(LOG_TAG, "onActivityResult");
        if (presenter != null) {
            // presenter.onPause runs for every result that arrives, before any result code is
            // checked.
            presenter.onPause();
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    // Request 1 is used by all composer screens and by openPicker. A single
                    // note_uid goes to setChannelName, otherwise a note_ids list goes to
                    // updateMemberIds, and with neither extra nothing happens.
                    case 1:
                        if (data.hasExtra("note_uid")) {
                            String noteUID = data.getStringExtra("note_uid");
                            presenter.setChannelName(noteUID);
                        } else if (data.hasExtra("note_ids")) {
                            ArrayList<String> uids =
                                    data.getStringArrayListExtra("note_ids");
                            presenter.updateMemberIds(uids);
                        }

                }
            } else if (resultCode == 21) {
                // Result 21 is forwarded to this screen's caller, and the screen closes.
                UoloLogger.info(LOG_TAG, "setting result for group delete");
                setResult(21, getIntent());
                finish();
            } else if (resultCode == 93) {
                // Result 93 is passed to presenter.onDestroy and remembered, so the next back
                // press forwards it.
                presenter.onDestroy();
                returnToList = true;
            }
            // Request 11 comes from openDetail; loadMore runs for it whatever the result code,
            // even after a 21 result has started finishing the screen.
            if (requestCode == 11) {
                UoloLogger.info(LOG_TAG, "check for create note help");
                presenter.loadMore();
            }
        }
    }

    /**
     * Each call adds one more listener; none are removed here.
     */
    @Override
    public void addScrollListener(RecyclerViewScrollListener scrollListener) {
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Treats the integer as an adapter position and scrolls the list smoothly to it.
     */
    @Override
    public void showMessageRes(int resource) {
        recyclerView.smoothScrollToPosition(resource);
    }

    /**
     * Slides the toolbar, header and banner up by the toolbar's height. ViewPropertyAnimator
     * starts on its own, so no start() is needed, and nothing moves when toolbar is null because
     * the other two checks sit inside that one.
     */
    @Override
    public void showRetry() {
        if (toolbar != null) {
            toolbar.animate().translationY(-toolbar.getHeight()).setInterpolator(new AccelerateInterpolator(2));
            if (headerText != null) {
                headerText.animate().translationY(-toolbar.getHeight()).setInterpolator(new AccelerateInterpolator(2));
            }
            if (scheduledContainer != null) {
                scheduledContainer.animate().translationY(-toolbar.getHeight()).setInterpolator(new AccelerateInterpolator(2));
            }
        }
    }

    /**
     * Moves the same three views back to zero translation; unlike showRetry, each view is checked
     * separately.
     */
    @Override
    public void hideRetry() {
        if (toolbar != null) {
            toolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
        }
        if (headerText != null) {
            headerText.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
        }
        if (scheduledContainer != null) {
            scheduledContainer.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
        }
    }

    /**
     * Slides the input in with animation, unless showEmpty has already dropped the helper.
     */
    @Override
    public void showLoading() {
        if (inputScrollHelper != null) {
            inputScrollHelper.show(true);
        }
    }

    @Override
    public void hideInput() {
        if (inputScrollHelper != null) {
            inputScrollHelper.hide(true);
        }
    }

    /**
     * Request code 11 makes onActivityResult call presenter.loadMore when the detail screen
     * returns.
     */
    @Override
    public void openDetail(Bundle args) {
        final Intent intent = new Intent(this, GroupChannelDetailActivity.class);
        intent.putExtras(args);
        startActivityForResult(intent, 11);
    }

    /**
     * Opens the preview screen with the given arguments and expects no result.
     */
    @Override
    public void openEditor(Bundle args) {
        final Intent intent = new Intent(this, PreviewActivity.class);
        intent.putExtras(args);
        startActivity(intent);
    }

    /**
     * A failing show() is logged locally and reported to Crashlytics instead of propagating to the
     * caller.
     */
    @Override
    public void presentDialog(MaterialDialog dialog) {
        try {
            dialog.show();
        } catch(Exception e){
            UoloLogger.logException(LOG_TAG,"exception in dialog box", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e ,"Exception in dialog box" ).toString()));
        }
    }

    /**
     * Only stops a running pull-to-refresh spinner, one second later through the shared handler;
     * when no refresh is running, nothing happens.
     */
    @Override
    public void showTutorial() {
        if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(false);
                }
            }, 1000);
        }
    }

    /**
     * Opens the quiz for the given note id and mode, without asking for a result.
     */
    @Override
    public void showMessage(String uid, int quizMode) {
        Intent intent = new Intent(this, QuizActivity.class);
        intent.putExtra("noteid", uid);
        intent.putExtra("quizmode", quizMode);
        startActivity(intent);
    }

    /**
     * Wrapped in runOnUiThread, so the presenter may call it from any thread.
     */
    @Override
    public void showStatus(final boolean error, final int resource, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (error) {
                    // resource goes to setTextColor, so it is used as a colour value, not looked
                    // up as a resource id.
                    statusText.setTextColor(resource);
                    statusText.setText(message);
                    statusText.setVisibility(View.VISIBLE);
                    String actionText = getString(R.string.action_upgrade);
                    // The action label is made visible only when the message differs from the
                    // upgrade action text; this branch does not hide it, so it keeps any earlier
                    // visibility.
                    if (message.compareTo(actionText) != 0) {
                        statusAction.setVisibility(View.VISIBLE);
                    }
                } else {
                    statusText.setVisibility(View.GONE);
                    statusAction.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Opens the tag filter screen with the given arguments.
     */
    @Override
    public void openSettings(Bundle args) {
        final Intent intent = new Intent(this, TagFilterActivity.class);
        intent.putExtras(args);
        startActivity(intent);
    }

    /**
     * Shows the text as an info snackbar at snackBarAnchor instead of changing a title; this
     * screen's own messages, such as the upload limit and the scheduling errors, go through it.
     */
    @Override
    public void setTitle(String title) {
        new SnackBar.Builder(this, snackBarAnchor)
                .withMessage(title)
                .withStyle(SnackBar.Style.INFO)
                .show();

    }

    /**
     * Builds an insert-event intent for the calendar provider carrying the given extras.
     */
    @Override
    public void openShare(Bundle args) {
        try {
            Intent intent = new Intent(Intent.ACTION_INSERT);
            intent.setData(CalendarContract.Events.CONTENT_URI);
            intent.putExtras(args);
            // The intent starts only if some activity resolves it, and otherwise nothing happens;
            // exceptions are logged, reported and shown as a snackbar.
            boolean safeToStartActivity = (intent.resolveActivityInfo(getPackageManager(), 0) != null);
            if (safeToStartActivity) {
                startActivity(intent);
            }
        } catch(Exception e) {
            UoloLogger.error(LOG_TAG,"Exception" + e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e ,null ).toString()));
            setTitle("Unable to find Calendar app on your phone");
        }

    }

    /**
     * Opens the note details screen with the given arguments.
     */
    @Override
    public void openProfile(Bundle args) {
        final Intent intent = new Intent(this, NoteDetailsActivity.class);
        intent.putExtras(args);
        startActivity(intent);
    }

    /**
     * Toggles the header text, writing visibility only when it actually changes.
     */
    @Override
    public void setActionsVisible(boolean enabled) {
        if (enabled) {
            if (headerText.getVisibility() == View.GONE) {
                headerText.setVisibility(View.VISIBLE);
            }
        } else {
            if (headerText.getVisibility() == View.VISIBLE) {
                headerText.setVisibility(View.GONE);
            }
        }
    }


    /**
     * The value is treated as a count of scheduled notes: it is stored for the FAB callbacks and
     * printed with a plural "s" above one, so 1 gives "1 Scheduled Note" and 3 gives "3 Scheduled
     * Notes".
     */
    @Override
    public void showTimestamp(long timestamp) {
            scheduledCount = timestamp;
            UoloLogger.info(LOG_TAG,"Scheduled Notes " + scheduledCount);
            scheduledCountText.setText(timestamp + " Scheduled Note" + (timestamp > 1 ? "s" : ""));
        // Zero or a negative count hides the label and the banner.
        if (timestamp <= 0) {
            scheduledLabel.setVisibility(View.GONE);
            scheduledContainer.setVisibility(View.GONE);
        } else {
            // The count text, label and banner are shown together, and only when the banner is
            // currently GONE.
            if (scheduledContainer.getVisibility() == View.GONE) {
                scheduledCountText.setVisibility(View.VISIBLE);
                scheduledLabel.setVisibility(View.VISIBLE);
                scheduledContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows a generic error toast and closes the screen one second later through the shared
     * handler.
     */
    @Override
    public void dismissTutorial() {
        Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }

    /**
     * Closes with result 99 and the original intent as data.
     */
    @Override
    public void finishScreen() {
        setResult(99, getIntent());
        finish();
    }

    @Override
    public ImageView getAvatar() {
        return avatarView;
    }


    /**
     * The group tooltip is built once, below the toolbar with the title "Group Details"; later
     * calls ignore new text and only queue it in tooltipLayout again when it is not showing.
     */
    @Override
    public void setEnabledLabel(boolean enabled, CharSequence profileTooltip) {
         if (groupTooltip == null) {
             groupTooltip = TooltipUtils.showFtueTooltip(this,toolbar, Gravity.BOTTOM,"Group Details", profileTooltip, enabled);
         }
        if (groupTooltip.isShowing()) {

        } else {
            tooltipLayout.showTooltip(groupTooltip);
        }
    }

    /**
     * Dismisses the group tooltip without animation if it is on screen.
     */
    @Override
    public void refreshView() {
        if (groupTooltip != null && groupTooltip.isShowing()) {
            groupTooltip.dismiss(false);
        }
    }

    /**
     * The create-note tooltip is built once, above the message box; dismissing it calls
     * presenter.onError, and it is queued again only when not showing.
     */
    @Override
    public void setStatus(boolean enabled, CharSequence addTooltip) {
        if (addNoteTooltip == null) {
            addNoteTooltip = TooltipUtils.showFtueTooltip(this, messageInput, Gravity.TOP,"Create Note", addTooltip, enabled);
            addNoteTooltip.setOnDismissCallback(new Tooltip.onDismissCallback() {
                @Override
                public void onDismiss() {
                    presenter.onError();
                }
            });
        }
        if (addNoteTooltip.isShowing()) {

        } else {
            tooltipLayout.showTooltip(addNoteTooltip);
        }
    }

    /**
     * Dismisses the create-note tooltip with animation if it is on screen.
     */
    @Override
    public void clearList() {
        if (addNoteTooltip != null && addNoteTooltip.isShowing()) {
            addNoteTooltip.dismissAnimated();
        }
    }
    /**
     * Hides the soft keyboard using the focused view's window token; with no focused view it only
     * logs.
     */
    @Override
    public void notifyChanged() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view == null) {
            UoloLogger.error(LOG_TAG,"focusedview is null");
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Uses request code 1, so the result goes through the same note_uid and note_ids handling as
     * the composer buttons.
     */
    @Override
    public void openPicker(Bundle bundle) {
        final Intent intent = new Intent(this, CreateVoiceNoteActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }

    /**
     * Closes the attachment panel, the same panel that onBackPressed closes before finishing.
     */
    public void hideLayoutOverlay() {
        attachmentPanel.setVisibility(View.GONE);
    }

    /**
     * Shows the channel again once a composer panel over it has closed.
     */
    public void showChannels() {
        hideLayoutOverlay();
    }

    /**
     * The confirm dialog cannot be cancelled, so only a button closes it: the positive button
     * calls presenter.openCamera and the negative one presenter.refreshList.
     */
    @Override
    public void setHeader(CharSequence title, CharSequence body) {
        new MaterialDialog.Builder(this)
                .title(title)
                .content(body)
                .positiveText("Delete")
                .negativeText("No, Keep")
                .typeface(regularTypeface,boldTypeface)
                .cancelable(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        presenter.openCamera();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        presenter.refreshList();
                    }
                }).show();
    }

    /**
     * Same dialog shape as setHeader, but its "Delete All" button calls presenter.openGallery;
     * declining calls refreshList.
     */
    @Override
    public void setDetails(CharSequence title, CharSequence body) {
        new MaterialDialog.Builder(this)
                .title(title)
                .content(body)
                .positiveText("Delete All")
                .negativeText("No, Keep")
                .typeface(regularTypeface,boldTypeface)
                .cancelable(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        presenter.openGallery();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        presenter.refreshList();
                    }
                }).show();
    }


    /**
     * Shows or hides the quick actions bar set up in initHeaderViews.
     */
    @Override
    public void setLoading(boolean enabled) {
        if (enabled) {
            quickActionsLayout.setVisibility(View.VISIBLE);
        } else {
            quickActionsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the text of the quick actions bar's label.
     */
    @Override
    public void setFooter(CharSequence message) {
        quickLabel.setText(message);
    }

    /**
     * Anchors the question tooltip to the row at adapter position presenter.getCount(). It needs
     * laid-out rows, a count of at least 1 and a bound holder with a questionView, and it only
     * logs when any of these is missing.
     */
    @Override
    public void setEnabledLabels(boolean enabled, CharSequence text, CharSequence deletetooltip) {
        if (recyclerView.getChildCount() == 0) {
            UoloLogger.error(LOG_TAG,"getChildCount is Zero");
        } else {
            if (presenter.getCount() >= 1) {
                // findViewHolderForAdapterPosition returns null for a row that is not laid out,
                // which the next check handles.
                NoteObjectRecycleAdapter.BaseNoteHolder holder = (NoteObjectRecycleAdapter.BaseNoteHolder) recyclerView.findViewHolderForAdapterPosition(presenter.getCount());
                if (holder == null) {
                    UoloLogger.error(LOG_TAG,"Holder in NULL");
                } else  {
                    if (holder.questionView == null) {
                        UoloLogger.error(LOG_TAG,"QuestionView in NULL");
                    } else {
                        if (questionTooltip == null) {
                            // Built once, to the left of the question view, with deletetooltip
                            // passed fourth and text fifth.
                            questionTooltip = TooltipUtils.showFtueTooltip(this, holder.questionView, Gravity.LEFT,deletetooltip, text,enabled);
                            questionTooltip.setOnDismissCallback(new Tooltip.onDismissCallback() {
                                @Override
                                public void onDismiss() {
                                    UoloLogger.error(LOG_TAG,"FTUEPrefUtils SHOW_QUESTION_FTUE DISABLED ");
                                    // Dismissing records show_question_ftue as false in
                                    // FTUEPrefUtils.
                                    FTUEPrefUtils.getInstance().putBoolean("show_question_ftue", false);
                                }
                            });
                        }
                        if (questionTooltip.isShowing()) {
                        } else {
                            tooltipLayout.showTooltip(questionTooltip);
                        }
                    }

                }
            }
        }
    }

    /**
     * Dismisses the question tooltip with animation if it is on screen.
     */
    @Override
    public void closeView() {
        if(questionTooltip != null && questionTooltip.isShowing()) {
            questionTooltip.dismissAnimated();
        }
    }

    /**
     * Same row lookup as setEnabledLabels, but it anchors the upvote tooltip below upvoteView,
     * with message passed fourth and title fifth.
     */
    @Override
    public void setStatusPair(boolean enabled, CharSequence title, CharSequence message) {
        if (recyclerView.getChildCount() == 0) {
            UoloLogger.error(LOG_TAG,"getChildCount is Zero");
        } else {
            if (presenter.getCount() >= 1) {
                NoteObjectRecycleAdapter.BaseNoteHolder holder = (NoteObjectRecycleAdapter.BaseNoteHolder) recyclerView.findViewHolderForAdapterPosition(presenter.getCount());
                if (holder == null) {
                    UoloLogger.error(LOG_TAG,"Holder in NULL");
                } else {
                    if (holder.upvoteView == null) {
                        UoloLogger.error(LOG_TAG,"upvoteView in NULL");
                    } else {
                        if (upvoteTooltip == null) {
                            upvoteTooltip = TooltipUtils.showFtueTooltip(this, holder.upvoteView, Gravity.BOTTOM, message, title, enabled);
                            upvoteTooltip.setOnDismissCallback(new Tooltip.onDismissCallback() {
                                @Override
                                public void onDismiss() {
                                    UoloLogger.error(LOG_TAG,"FTUEPrefUtils SHOW_UPVOTE_FTUE DISABLED ");
                                    // Dismissing records show_upvote_ftue as false and then lets
                                    // the presenter dismiss its dialogs.
                                    FTUEPrefUtils.getInstance().putBoolean("show_upvote_ftue", false);
                                    presenter.dismissDialogs();
                                }
                            });
                        }
                        if (upvoteTooltip.isShowing()) {
                        } else {
                            tooltipLayout.showTooltip(upvoteTooltip);
                        }
                    }
                }
            }
        }
    }

    /**
     * Dismisses the upvote tooltip with animation if it is on screen.
     */
    @Override
    public void showConfirm() {
        if (upvoteTooltip != null && upvoteTooltip.isShowing()) {
            upvoteTooltip.dismissAnimated();
        }
    }

    /**
     * Switches the quickCameraButton view, held in rsvpButton, between VISIBLE and GONE.
     */
    @Override
    public void setQuickCameraVisible(boolean visible) {
        if (visible) {
            rsvpButton.setVisibility(View.VISIBLE);
        } else {
            rsvpButton.setVisibility(View.GONE);
        }
    }

    /**
     * Plays a view animation loaded from anim_zoom_in; it does not change visibility, which the
     * callers set themselves.
     */
    public void zoomIn(View view) {
        Animation zoomInAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_zoom_in);
        view.startAnimation(zoomInAnimation);
    }

    public void zoomOut(View view) {
        Animation zoomOutAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_zoom_out);
        view.startAnimation(zoomOutAnimation);
    }

    /**
     * All seven buttons get the zoom animation, including any left GONE below, which are not
     * drawn.
     */
    public void showActions() {
        zoomIn(textNoteButton);
        zoomIn(imageNoteButton);
        zoomIn(videoButton);
        zoomIn(rsvpNoteButton);
        zoomIn(checkListButton);
        zoomIn(attachmentButton);
        zoomIn(voiceButton);

        textNoteButton.setVisibility(View.VISIBLE);
        imageNoteButton.setVisibility(View.VISIBLE);
        rsvpNoteButton.setVisibility(View.VISIBLE);
        UoloLogger.info(LOG_TAG, "is video enabled :: " + presenter.isLoading());
        // Same visibility rule as in inflateLayout, applied again each time the menu opens.
        if (!presenter.isLoading()) {
            videoButton.setVisibility(View.GONE);

            UoloLogger.info(LOG_TAG, "is audio enabled :: " + presenter.isEditable());
            if (presenter.isEditable()) {
                voiceButton.setVisibility(View.VISIBLE);
            }
        } else {
            videoButton.setVisibility(View.VISIBLE);
        }

        // Attachment appears only when hasChanges() is true; otherwise it keeps the GONE state
        // from inflateLayout.
        if (presenter.hasChanges()) {
            attachmentButton.setVisibility(View.VISIBLE);
        }
        checkListButton.setVisibility(View.VISIBLE);
    }

    /**
     * Buttons go INVISIBLE rather than GONE so the menu keeps its layout for the next expansion.
     * Video goes GONE when isLoading() is false, and voice and attachment change only under the
     * same flags that showed them.
     */
    public void hideActions() {
        zoomOut(textNoteButton);
        zoomOut(imageNoteButton);
        zoomOut(videoButton);
        zoomOut(voiceButton);

        zoomOut(rsvpNoteButton);
        zoomOut(checkListButton);
        zoomOut(attachmentButton);

        textNoteButton.setVisibility(View.INVISIBLE);
        imageNoteButton.setVisibility(View.INVISIBLE);

        UoloLogger.info(LOG_TAG, "is video enabled :: " + presenter.isLoading());
        if (!presenter.isLoading()) {
            videoButton.setVisibility(View.GONE);

            UoloLogger.info(LOG_TAG, "is audio enabled :: " + presenter.isEditable());
            if (presenter.isEditable()) {
                voiceButton.setVisibility(View.INVISIBLE);
            }
        } else {
            videoButton.setVisibility(View.INVISIBLE);
        }

        rsvpNoteButton.setVisibility(View.INVISIBLE);
        checkListButton.setVisibility(View.INVISIBLE);
        if (presenter.hasChanges()) {
            attachmentButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Cleared when the API 21+ reveal starts, and set again after the menu closes or the overlay
     * is tapped.
     */
    boolean overlayReady = true;

    /**
     * Cancels any running slide first so two animations don't fight over the view, then fades it
     * in from 100 px to the right over 500 ms; the animator starts on the next frame.
     */
    private void animateInFromRight(View view) {
        try {
            view.animate().cancel();
            view.setTranslationX(100);
            view.setAlpha(0F);
            view.animate()
                    .alpha(1.0F)
                    .translationX(0)
                    .setDuration(500);
        } catch (Exception e) {
            UoloLogger.info(LOG_TAG, "Animation Exception :: " + e.toString());
        }
    }

    /**
     * Shorter variant of the slide: it starts 30 px to the left and lasts 300 ms.
     */
    private void animateInFromLeft(View view) {
        try {
            view.animate().cancel();
            view.setTranslationX(-30);
            view.setAlpha(0F);
            view.animate()
                    .alpha(1.0F)
                    .translationX(0)
                    .setDuration(300);
        } catch (Exception e) {
            UoloLogger.info(LOG_TAG, "Animation Exception :: " + e.toString());
        }
    }

    /**
     * Checks the gap in milliseconds between the chosen time and now before anything is scheduled.
     */
    @Override
    public void onDatePicked(Calendar selectedCalendar) {
        long now = Calendar.getInstance().getTimeInMillis();
        long selected = selectedCalendar.getTimeInMillis();
        UoloLogger.info(LOG_TAG, "gap " + (selected - now) + " 7776000000");
        // A negative gap means the chosen time has already passed.
        if ((selected - now) < 0) {
            setTitle("Your can't schedule in the past.");
        } else if ((selected - now) < 60000L){
            setTitle("Please select the time to be greater than one minute from now.");
        } else if ((selected - now) > 7776000000L){
        setTitle("Your schedule time is more than 90 days.");
        } else {
            // Accepted times go to the presenter with the trimmed message text, the same call the
            // send button makes with a null calendar.
            presenter.updateSchedule(messageInput.getText().toString().trim(), selectedCalendar);
        }
    }
}
