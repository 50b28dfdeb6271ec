/*
 * Runs a group conversation screen: a toolbar that lists member first names and a member count, a
 * swipe-to-refresh list of notes, a message box with a 160-character counter, and a floating
 * action menu that reveals buttons for creating different kinds of note. The activity is the view
 * half of a presenter pair: lifecycle events and user actions are forwarded to
 * GroupChannelPresenter, and the presenter drives the screen back through the GroupChannelView
 * methods, such as setAdapter, setSelectionMode and showDialog. Every composer is started with
 * request code 1, and its result comes back through onActivityResult, which may close this screen
 * and pass the result up to its caller.
 */
package com.drarobex.notes.ui.groupChannel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import com.google.android.material.R;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;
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
import com.veldeto.smartparent.utils.CircularImageView;
import com.drarobex.notes.App;
import com.drarobex.notes.BaseActivity;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.ui.channel.RecyclerViewScrollListener;
import com.drarobex.notes.ui.createnote.CreateAttachmentActivity;
import com.drarobex.notes.ui.createnote.CreateCheckListViewGroupActivity;
import com.drarobex.notes.ui.createnote.CreateImageNoteActivity;
import com.drarobex.notes.ui.createnote.CreateNoteActivity;
import com.drarobex.notes.ui.createnote.CreateRSVPNoteActivity;
import com.drarobex.notes.ui.createnote.CreateVoiceNoteActivity;
import com.drarobex.notes.utils.NotetypeUtils;
import com.drarobex.notes.utils.TypefaceUtils;
import com.drarobex.notes.views.CustomLinearLayoutManager;

import io.codetail.animation.ViewAnimationUtils;

/**
 * Implements GroupChannelView so the presenter can change the screen without knowing about Android
 * widgets.
 */
public class GroupChannelActivity extends BaseActivity implements GroupChannelView {

    private Toolbar toolbar;
    private TextView titleView;
    private TextView subtitleView;
    private TextView childSelectorView;
    private CircularImageView avatarView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ImageView closeButton;
    private ImageView deleteButton;
    private TextView deleteTextView;
    private RelativeLayout overlayLayout;
    private FrameLayout inputContainer;
    private EditText messageEditText;
    private ImageView sendButton;
    private TextView charCountView;
    private Typeface boldTypeface;
    private Typeface lightTypeface;
    /**
     * Built in onCreate after all views exist, and receives every user action and lifecycle event
     * from here on.
     */
    private GroupChannelPresenter presenter;
    private Handler handler;
    TextView countView;
    private View separatorView;
    private FloatingActionsMenu fabMenu;
    private View fabOverlay;
    /**
     * True while the floating action menu is collapsed; it is set to false when the menu expands
     * and back to true when it collapses.
     */
    private boolean menuClosed = true;
    
    
    private View revealView;
    TextView noteLabel;
    TextView imageLabel;
    TextView voiceLabel;
    TextView checklistLabel;
    TextView attachmentLabel;
    TextView rsvpLabel;
    LinearLayout newNoteLayout;
    LinearLayout newRsvpLayout;
    LinearLayout newChecklistLayout;
    LinearLayout newImageLayout;
    LinearLayout newAttachmentLayout;
    LinearLayout newVoiceLayout;
    /**
     * The launching intent's extras; initToolbar and the presenter both read from them, so they
     * must be assigned before either runs.
     */
    Bundle extras;
    /**
     * Cleared when the reveal animation opens and set again when it closes or the overlay is
     * tapped.
     */
    boolean canReveal = true;
    /**
     * Set from the number of space-separated ids in the usersList extra and shown in countView.
     */
    int memberCount;
    String allContacts;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130968613);
        // A launch without extras leaves this null, and initToolbar then fails on its first read.
        extras = getIntent().getExtras();
        // Looked up before initToolbar, which styles it and writes the member count into it.
        countView = (TextView) findViewById(2131755244);
        // Both typefaces are loaded before any init method runs, because each one applies them to
        // its views.
        boldTypeface = TypefaceUtils.getTypeface(getApplicationContext(), 1);
        lightTypeface = TypefaceUtils.getTypeface(getApplicationContext(), 5);
        
        handler = new Handler();
        // Order matters: the toolbar reads extras and the typefaces, and initViews builds the
        // input and FAB widgets that later callbacks touch.
        initToolbar();
        initOverlayViews();
        initViews();
        // The presenter is created only after every view is bound, so any view method it calls
        // during initialize finds its widget in place.
        presenter = new GroupChannelPresenterImpl(this);
        presenter.initialize(extras);
        // Only stored here; it is read after the presenter has been initialized.
        allContacts = extras.getString("allContacts");
        UoloLogger.info("ppp -1 ", extras.getString("allContacts"));
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // The toolbar's up arrow goes through onBackPressed, so it follows the same
        // selection-first rule as the hardware back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    
    @Override
    public void onBackPressed() {
        // While the selection overlay is showing, back ends selection mode and keeps the screen
        // open; a second back press leaves.
        if (overlayLayout.getVisibility() == View.VISIBLE) {
            presenter.clearSelection();
        } else {
            hideInput();
            super.onBackPressed();
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so the presenter is registered only while the activity
        // is visible.
        presenter.register();
        
        // Closes any keyboard left open when the screen returns to the foreground.
        hideInput();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        presenter.unregister();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            // On each resume the presenter is told to pause and the selection is cleared, and then
            // loading more is posted after 200 ms.
            presenter.pause();
            presenter.clearSelection();
            // A new Handler made on the main thread, so loadMore runs on the UI thread once the
            // 200 ms delay has passed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    presenter.loadMore();
                }
            }, 200);
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        presenter.resume();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the presenter free what it holds once the activity is gone.
        presenter.release();
    }
    
    
    private void initToolbar() {
        // The usersList extra must be present: if it is null, split throws. Ids are separated by
        // single spaces, so "a b c" gives three ids and memberCount is 3.
        String memberFNames = extras.getString("usersList", null);
        String[] UserIds = memberFNames.split(" ");
        
        UserRepository userRepository = new UserRepository(getContext());
        memberCount = UserIds.length;
        
        String memberNamesAsList = "";
        
        // Builds a string such as "Ann,Bob,Cy," by looking up each id's first name; every id must
        // resolve to a user, or reading fname fails.
        for (int i = 0; i < UserIds.length; i++) {
            memberNamesAsList = memberNamesAsList + userRepository.getUserById(UserIds[i]).fname + ",";
        }
        // Removes the trailing comma, so "Ann,Bob,Cy," becomes "Ann,Bob,Cy". split always returns
        // at least one element, so the string is never empty at this point.
        memberNamesAsList = memberNamesAsList.substring(0, memberNamesAsList.length() - 1);
        
        toolbar = (Toolbar) findViewById(2131755239);
        avatarView = (CircularImageView) toolbar.findViewById(2131755240);
        titleView = (TextView) toolbar.findViewById(2131755242);
        titleView.setTypeface(boldTypeface);
        subtitleView = (TextView) toolbar.findViewById(2131755243);
        subtitleView.setTypeface(lightTypeface);
        subtitleView.setText(memberNamesAsList);
        // Blanks the built-in title so only the custom title and subtitle views inside the toolbar
        // are shown.
        toolbar.setTitle("");
        
        countView.setTypeface(boldTypeface);
        if (memberCount == 1) {
            countView.setText(memberCount + "");
        } else {
            countView.setText(memberCount + "");
        }
        // Installs the toolbar as the action bar so that the up arrow is enabled and its clicks
        // reach onOptionsItemSelected.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }
    
    private void initOverlayViews() {
        overlayLayout = (RelativeLayout) findViewById(2131755245);
        overlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //no-op to block click action from falling through..
            }
        });
        closeButton = (ImageView) findViewById(2131755246);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.clearSelection();
            }
        });
        deleteButton = (ImageView) findViewById(2131755247);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.confirmDelete();
            }
        });
        deleteTextView = (TextView) findViewById(2131755248);
        deleteTextView.setTypeface(lightTypeface);
        
        overlayLayout.setVisibility(View.GONE);
    }
    
    private void initViews() {
        int actionBarSize = 0;
        // Reads the theme's actionBarSize in pixels and falls back to 120 if the attribute does
        // not resolve; the TypedArray is recycled straight after the read.
        int[] attrs = new int[]{R.attr.actionBarSize};
        TypedValue val = new TypedValue();
        TypedArray ta = obtainStyledAttributes(val.data, attrs);
        actionBarSize = ta.getDimensionPixelSize(0, 120);
        ta.recycle();
        
        revealView = findViewById(2131755259);
        // Hidden until the FAB menu expands, when the circular reveal makes it visible.
        revealView.setVisibility(View.INVISIBLE);
        
        noteLabel = (TextView) findViewById(2131755271);
        noteLabel.setTypeface(boldTypeface);
        voiceLabel = (TextView) findViewById(2131755269);
        voiceLabel.setTypeface(boldTypeface);
        attachmentLabel = (TextView) findViewById(2131755267);
        // The attachment label's text comes from NotetypeUtils rather than from the layout.
        attachmentLabel.setText(NotetypeUtils.getAttachmentLabel());
        attachmentLabel.setTypeface(boldTypeface);
        imageLabel = (TextView) findViewById(2131755265);
        imageLabel.setTypeface(boldTypeface);
        rsvpLabel = (TextView) findViewById(2131755261);
        rsvpLabel.setTypeface(boldTypeface);
        checklistLabel = (TextView) findViewById(2131755263);
        checklistLabel.setTypeface(boldTypeface);
        
        // The four always-available note options start INVISIBLE so they keep their space. Voice
        // and attachment start GONE and only become visible in showNoteOptions when the presenter
        // enables them.
        newNoteLayout = (LinearLayout) findViewById(2131755270);
        newNoteLayout.setVisibility(View.INVISIBLE);
        newImageLayout = (LinearLayout) findViewById(2131755264);
        newImageLayout.setVisibility(View.INVISIBLE);
        newChecklistLayout = (LinearLayout) findViewById(2131755262);
        newChecklistLayout.setVisibility(View.INVISIBLE);
        newRsvpLayout = (LinearLayout) findViewById(2131755260);
        newRsvpLayout.setVisibility(View.INVISIBLE);
        newVoiceLayout = (LinearLayout) findViewById(2131755268);
        newVoiceLayout.setVisibility(View.GONE);
        newAttachmentLayout = (LinearLayout) findViewById(2131755266);
        newAttachmentLayout.setVisibility(View.GONE);
        
        refreshLayout = (SwipeRefreshLayout) findViewById(2131755249);
        // Places the refresh spinner below the toolbar: with an action bar of 112 px it starts at
        // 122 px and is pulled down to at most 224 px.
        refreshLayout.setProgressViewOffset(false, actionBarSize + 10, actionBarSize * 2);
        refreshLayout.setProgressBackgroundColorSchemeColor(getResources().getColor(com.drarobex.notes.commons.R.color.green_primary));
        refreshLayout.setColorSchemeColors(getResources().getColor(com.drarobex.notes.commons.R.color.white),
                getResources().getColor(com.veldeto.smartparent.R.color.color_accent));
        // A pull-to-refresh hands off to the presenter, which stops the spinner later through
        // refreshView.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                UoloLogger.info("onReferesh ", "Reached Here");
                presenter.refresh();
            }
        });
        
        recyclerView = (RecyclerView) findViewById(2131755250);
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(this));
        recyclerView.addOnScrollListener(scrollListener);
        // With the item animator removed, items are not animated when they are added, removed or
        // changed.
        recyclerView.setItemAnimator(null);
        
        childSelectorView = (TextView) findViewById(2131755254);
        childSelectorView.setTypeface(boldTypeface);
        
        separatorView = findViewById(2131755252);
        // Both calls need the views above to be bound, because they capture fields that were just
        // assigned.
        initInputViews();
        initFabMenu();
    }
    
    private void initInputViews() {
        inputContainer = (FrameLayout) findViewById(2131755253);
        messageEditText = (EditText) findViewById(2131755255);
        charCountView = (TextView) findViewById(2131755256);
        messageEditText.setTypeface(lightTypeface);
        charCountView.setTypeface(lightTypeface);
        // Starts at 160, the full number of characters left before any text is typed.
        charCountView.setText("160");
        
        sendButton = (ImageView) findViewById(2131755257);
        initFabMenu();
        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String text = messageEditText.getText().toString();
                // Typing collapses the FAB menu so that its option overlay does not cover the
                // input.
                if (!text.isEmpty()) {
                    fabMenu.collapse();
                }
                // remaining characters out of 160
                charCountView.setText(String.valueOf(160 - text.length()));
            }
            
            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString().trim();
                
                // The check is on the trimmed text, so input made only of spaces counts as empty
                // and gets the voice icon when voice chat is enabled.
                if (!TextUtils.isEmpty(text)) {
                    
                    sendButton.setImageResource(2130837727);
                    UoloLogger.error("IndieChannelActivity", "not empty field...");
                } else {
                    if (presenter.isVoiceChatEnabled()) {
                        sendButton.setImageResource(2130837723);
                    } else {
                        sendButton.setImageResource(2130837727);
                    }
                }
            }
        });
        // Sends through the presenter, which reads the text back through getInputText, and then
        // closes the keyboard.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.sendMessage();
                hideInput();
            }
        });
    }
    
    @Override
    public void openComposer(Bundle extras) {
        // Always opens the voice-note composer with the given extras and request code 1, so its
        // result is handled like every other composer's.
        Intent intent = new Intent(this, CreateVoiceNoteActivity.class);
        intent.putExtras(extras);
        startActivityForResult(intent, 1);
    }
    
    private void initFabMenu() {
        fabMenu = (FloatingActionsMenu) findViewById(2131755258);
        fabOverlay = findViewById(2131755251);
        
        // Expanding runs a circular reveal over revealView and shows the note options; collapsing
        // hides them and hides the overlay again.
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                fabOverlay.setVisibility(View.VISIBLE);
                menuClosed = false;
                // The centre x is left plus right, not their midpoint. For left 0 and right 1080
                // that is 1080, so the circle grows from the top-right corner; the radius is the
                // larger of width and height.
                int cx = revealView.getLeft() + revealView.getRight();
                int cy = revealView.getTop();
                int radius = Math.max(revealView.getWidth(), revealView.getHeight());
                // Below API 21 the support library's circular reveal is used with a 300 ms
                // accelerate-decelerate curve; from 21 on, the framework's reveal is used with its
                // default timing.
                if (Build.VERSION.SDK_INT < 21) {
                    io.codetail.animation.SupportAnimator animator =
                            ViewAnimationUtils.createCircularReveal(revealView, cx, cy, 0, radius);
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.setDuration(300);
                    animator.reverse();
                    showNoteOptions();
                    revealView.setVisibility(View.VISIBLE);
                    animator.start();
                } else {
                    Animator anim =
                            android.view.ViewAnimationUtils.createCircularReveal(revealView, cx, cy, 0, radius);
                    
                    showNoteOptions();
                    revealView.setVisibility(View.VISIBLE);
                    anim.start();
                    canReveal = false;
                }
            }
            
            @Override
            public void onMenuCollapsed() {
                menuClosed = true;
                // Uses the same centre and radius as the expansion, so the closing circle runs
                // back over the area the opening one covered.
                int cx = revealView.getLeft() + revealView.getRight();
                int cy = revealView.getTop();
                int initialRadius = Math.max(revealView.getWidth(), revealView.getHeight());
                if (Build.VERSION.SDK_INT < 21) {
                    
                    io.codetail.animation.SupportAnimator animator =
                            ViewAnimationUtils.createCircularReveal(revealView, cx, cy, 0, initialRadius);
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.setDuration(300);
                    // The support animator's reverse can return null. In that case the same
                    // cleanup as onAnimationEnd runs at once, so the options never stay on screen.
                    io.codetail.animation.SupportAnimator animator_reverse = animator.reverse();
                    if (animator_reverse != null) {
                        animator_reverse.addListener(new io.codetail.animation.SupportAnimator.AnimatorListener() {
                            @Override
                            public void onAnimationStart() {
                            
                            }
                            
                            @Override
                            public void onAnimationEnd() {
                                hideNoteOptions();
                                revealView.setVisibility(View.INVISIBLE);
                                fabOverlay.setVisibility(View.GONE);
                                canReveal = true;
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
                        hideNoteOptions();
                        revealView.setVisibility(View.INVISIBLE);
                        fabOverlay.setVisibility(View.GONE);
                        canReveal = true;
                    }
                } else {
                    // The framework reveal goes from the full radius down to 0, which shrinks the
                    // view. The listener hides it only when the animation ends, so the shrink
                    // stays visible.
                    Animator anim =
                            android.view.ViewAnimationUtils.createCircularReveal(revealView, cx, cy, initialRadius, 0);
                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            revealView.setVisibility(View.INVISIBLE);
                            fabOverlay.setVisibility(View.GONE);
                            canReveal = true;
                        }
                    });
                    // The option buttons zoom out at the same time as the circle shrinks, not
                    // after it.
                    hideNoteOptions();
                    
                    anim.start();
                    
                }
                // The overlay is hidden as soon as the menu collapses, before any reveal animation
                // finishes.
                fabOverlay.setVisibility(View.GONE);
            }
        });
        // Tapping the dimmed overlay outside the menu collapses it and hides the reveal view at
        // once.
        fabOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fabMenu.collapse();
                canReveal = true;
                revealView.setVisibility(View.INVISIBLE);
            }
        });
    }
    
    /**
     * Every option gets the zoom-out animation, but voice and attachment are only made INVISIBLE
     * when their feature is enabled; otherwise they stay GONE from initViews.
     */
    public void hideNoteOptions() {
        zoomOut(newNoteLayout);
        zoomOut(newImageLayout);
        zoomOut(newVoiceLayout);
        zoomOut(newRsvpLayout);
        zoomOut(newChecklistLayout);
        zoomOut(newAttachmentLayout);
        
        newNoteLayout.setVisibility(View.INVISIBLE);
        newImageLayout.setVisibility(View.INVISIBLE);
        if (presenter.isVoiceChatEnabled())
            newVoiceLayout.setVisibility(View.INVISIBLE);
        newRsvpLayout.setVisibility(View.INVISIBLE);
        newChecklistLayout.setVisibility(View.INVISIBLE);
        if (presenter.isPdfAttachmentEnabled())
            newAttachmentLayout.setVisibility(View.INVISIBLE);
    }
    
    
    /**
     * Called on each expansion. It restarts the zoom-in animations and attaches click listeners
     * again, replacing the ones set last time.
     */
    public void showNoteOptions() {
        zoomIn(newNoteLayout);
        zoomIn(newImageLayout);
        zoomIn(newVoiceLayout);
        zoomIn(newRsvpLayout);
        zoomIn(newChecklistLayout);
        zoomIn(newAttachmentLayout);
        
        newNoteLayout.setVisibility(View.VISIBLE);
        newImageLayout.setVisibility(View.VISIBLE);
        newRsvpLayout.setVisibility(View.VISIBLE);
        if (presenter.isVoiceChatEnabled())
            newVoiceLayout.setVisibility(View.VISIBLE);
        if (presenter.isPdfAttachmentEnabled())
            newAttachmentLayout.setVisibility(View.VISIBLE);
        
        newChecklistLayout.setVisibility(View.VISIBLE);
        
        newNoteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupChannelActivity.this, CreateNoteActivity.class);
                
                intent.putExtras(presenter.saveState());
                // Each option passes the presenter's saved state to its composer and uses request
                // code 1, which onActivityResult relies on; the menu is then collapsed.
                startActivityForResult(intent, 1);
                fabMenu.collapse();
            }
        });
        newImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupChannelActivity.this, CreateImageNoteActivity.class);
                intent.putExtras(presenter.saveState());
                startActivityForResult(intent, 1);
                fabMenu.collapse();
            }
        });
        newChecklistLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupChannelActivity.this, CreateCheckListViewGroupActivity.class);
                intent.putExtras(presenter.saveState());
                startActivityForResult(intent, 1);
                fabMenu.collapse();
            }
        });
        newRsvpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupChannelActivity.this, CreateRSVPNoteActivity.class);
                intent.putExtras(presenter.saveState());
                startActivityForResult(intent, 1);
                fabMenu.collapse();
            }
        });
        newVoiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupChannelActivity.this, CreateVoiceNoteActivity.class);
                intent.putExtras(presenter.saveState());
                startActivityForResult(intent, 1);

                fabMenu.collapse();
            }
        });
        newAttachmentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupChannelActivity.this, CreateAttachmentActivity.class);
                
                intent.putExtras(presenter.saveState());
                startActivityForResult(intent, 1);
                fabMenu.collapse();
            }
        });
        
        
    }
    
    
    /**
     * The view must be a LinearLayout, or the cast throws. A new Animation is loaded from
     * resources on each call.
     */
    public void zoomIn(View v) {
        Animation hyperspaceJump = AnimationUtils.loadAnimation(this, 2131034142);
        LinearLayout layout = (LinearLayout) v;
        layout.startAnimation(hyperspaceJump);
    }
    
    /**
     * Same cast rule as zoomIn, with the matching zoom-out animation resource.
     */
    public void zoomOut(View v) {
        Animation hyperspaceJump = AnimationUtils.loadAnimation(this, 2131034143);
        LinearLayout layout = (LinearLayout) v;
        layout.startAnimation(hyperspaceJump);
    }
    
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }
    
    @Override
    public ImageView getAvatarView() {
        return avatarView;
    }
    
    
    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }
    
    @Override
    public Context getContext() {
        return this;
    }
    
    @Override
    public void showErrorAndFinish() {
        Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show();
        finish();
    }
    
    @Override
    public void refreshView() {
        // Only a spinner that is currently running is stopped, and it keeps spinning for another
        // second first.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            }, 1000);
        
        }
    }
    
    @Override
    public void showMessage(CharSequence message) {
        new SnackBar.Builder(this)
                .withMessage(message.toString())
                .show();
    }
    
    @Override
    public String getInputText() {
        return messageEditText.getText().toString();
    }
    
    @Override
    public void showLoading() {
        // Returns result code 99 with the original launch intent to the caller and closes this
        // screen.
        setResult(99, getIntent());
        finish();
    }
    
    @Override
    public void showDialog(CharSequence title, CharSequence message) {
        // The dialog cannot be cancelled, so the user must choose: Delete removes the selected
        // notes, and No, Keep ends selection mode.
        new MaterialDialog.Builder(this)
                .title(title)
                .content(message)
                .positiveText("Delete")
                .negativeText("No, Keep")
                .typeface(boldTypeface, lightTypeface)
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
    public void setSelectionMode(boolean selectionMode) {
        // The selection overlay covers the toolbar area, and onBackPressed uses its visibility to
        // decide whether back clears the selection or leaves.
        if (selectionMode) {
            overlayLayout.setVisibility(View.VISIBLE);
        } else {
            overlayLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * Attached to the list in initViews; it is a field initializer, so it exists before onCreate
     * runs.
     */
    RecyclerViewScrollListener scrollListener = new RecyclerViewScrollListener() {
        @Override
        public void hideControls() {
        }
        
        @Override
        public void showControls() {
        }
        
        @Override
        public void loadMore() {
            UoloLogger.info("IndieChannelActivity", "onLoadMore");
            if (presenter != null) {
            }
        }
    };
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Everything sits inside one try block: a null data intent or missing extras throws at the
        // read below and is logged locally and to Crashlytics.
        try {
            UoloLogger.info("IndieChannelActivity", "FFFF " + resultCode);
            UoloLogger.info("IndieChannelActivity", "onActivityResult " + resultCode);
            String userIds = "";
            
            // channel_ids, when present, means the composer's result must be passed further up.
            userIds = data.getExtras().getString("channel_ids", null);
            if (presenter != null) {
                presenter.resetLoadRequested();
                // Result code 200 or any channel_ids value closes this screen and forwards the
                // same data to the caller; the RESULT_OK path below is then skipped.
                if (resultCode == 200 || userIds != null) {
                    setResult(200, data);
                    UoloLogger.info("IndieChannelActivity", "FFFF userIds not null");
                    finish();
                    return;
                }
                
                // Other results, such as a cancelled composer, stop here with only the load
                // request reset.
                if (resultCode != RESULT_OK)
                    return;
                // Request code 1 is what every composer launch here uses.
                if (requestCode == 1) {//single desired note(s) to refresh
                    if (data.hasExtra("note_uid")) {
                        String noteUid = data.getStringExtra("note_uid");
                        presenter.refreshNote(noteUid);
                        // After refreshing the note, onBackPressed either clears an active
                        // selection or leaves the screen.
                        onBackPressed();
                    } else if (data.hasExtra("note_ids")) {
                        data.getStringArrayListExtra("note_ids");
                        onBackPressed();
                    }
                    
                }
            }
        } catch (Exception e) {
            UoloLogger.logException("IndieChannelActivity", "exception", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
        }
        
    }
    
    @Override
    public void hideInput() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        View currentFocusedView = getCurrentFocus();
        // The keyboard is only hidden when some view has focus, because hiding it needs that
        // view's window token.
        if (currentFocusedView != null) {
            inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(),
                    0);
        }
    }
    
    @Override
    public void setInputText(CharSequence text) {
        messageEditText.setText(text);
    }
    
    @Override
    public void setChildSelectorVisible(boolean visible) {
        // Hiding the input also sets the list's bottom margin to 0 so the list fills the freed
        // space; showing the input does not put the margin back.
        if (visible) {
            inputContainer.setVisibility(View.VISIBLE);
            
        } else {
            inputContainer.setVisibility(View.GONE);
            // The cast relies on refreshLayout sitting directly inside a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) refreshLayout.getLayoutParams();
            layoutParams.bottomMargin = 0;
            refreshLayout.setLayoutParams(layoutParams);
        }
    }
    
    @Override
    public void setSendEnabled(boolean enabled) {
        // Only the visibility of childSelectorView is switched here; setSubtitle below writes its
        // text.
        if (enabled) {
            childSelectorView.setVisibility(View.VISIBLE);
        } else {
            childSelectorView.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void setSubtitle(CharSequence text) {
        childSelectorView.setText(text);
    }
    
    @Override
    public void scrollToPosition(int position) {
        recyclerView.smoothScrollToPosition(position);
    }
    
    /**
     * Closes the screen, returning channel_ids and the success value in a new intent under the
     * given result code.
     */
    @Override
    public void finishWithResult(int resultCode, int success, String str) {
        Intent intent = new Intent();
        intent.putExtra("channel_ids", str);
        intent.putExtra("success", success);
        setResult(resultCode, intent);
        finish();
    }
}
