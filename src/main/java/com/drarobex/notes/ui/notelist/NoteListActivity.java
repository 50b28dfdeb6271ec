/*
 * Runs the app's main screen: a pager of list fragments with a tab bar, a toolbar whose search
 * mode swaps the pager for search result lists, a navigation drawer, an overlay container for the
 * join and create group forms, and a set of dialogs. It is the view side of NoteListPresenter.
 * Listeners and lifecycle callbacks forward user actions to the presenter, and the overridden view
 * methods here let the presenter change what is shown. Most tab logic needs initFragmentTabs to
 * have built pagerAdapter first, and tabLayout exists only when more than one page was added,
 * which is why several methods check it for null. Screens launched for a result come back through
 * onActivityResult, which turns request and result code pairs into presenter calls.
 */
package com.drarobex.notes.ui.notelist;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.transition.Slide;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.github.mrengineer13.snackbar.SnackBar;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.accountswitcher.AccountHeader;
import com.mikepenz.materialdrawer.accountswitcher.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.veldeto.smartparent.R;
import com.drarobex.notes.App;
import com.drarobex.notes.BaseActivity;
import com.drarobex.notes.commons.database.model.Channel;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.community.Community;
import com.drarobex.notes.commons.login.ui.login.LoginMainActivity;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.community.models.Question;
import com.drarobex.notes.inhouse.supertooltips.Tooltip;
import com.drarobex.notes.inhouse.supertooltips.TooltipLayout;
import com.drarobex.notes.localNotification.NewNoteNotifDeleteHandler;
import com.drarobex.notes.paymentgateway.PaymentActivity;
import com.drarobex.notes.services.MediaUploaderService;
import com.drarobex.notes.services.WebSocketConnectionService;
import com.drarobex.notes.ui.channel.ChannelActivity;
import com.drarobex.notes.ui.community.AskQuestionActivity;
import com.drarobex.notes.ui.community.AskReplyActivity;
import com.drarobex.notes.ui.community.CommunityFragment;
import com.drarobex.notes.ui.community.CommunityNoteListCommunicationView;
import com.drarobex.notes.ui.community.CommunityViewActivity;
import com.drarobex.notes.ui.community.KnitLeaderboardActivity;
import com.drarobex.notes.ui.community.KnitProfileActivity;
import com.drarobex.notes.ui.community.ViewQuestionActivity;
import com.drarobex.notes.ui.contactslist.ContactsFragment;
import com.drarobex.notes.ui.contactslist.ContactsListActivityView;
import com.drarobex.notes.ui.contentsharing.ContentSharing;
import com.drarobex.notes.ui.creategroup.CreateGroupFragment;
import com.drarobex.notes.ui.creategroup.CreateGroupView;
import com.drarobex.notes.ui.groupChannel.GroupChannelActivity;
import com.drarobex.notes.ui.individualchannel.IndividualChannelActivity;
import com.drarobex.notes.ui.joingroup.JoinGroupActivity;
import com.drarobex.notes.ui.joingroup.JoinGroupActivityView;
import com.drarobex.notes.ui.joingroup.JoinGroupFragment;
import com.drarobex.notes.ui.joingroup.JoinGroupView;
import com.drarobex.notes.ui.notelist.grouplist.ChatListFragment;
import com.drarobex.notes.ui.notelist.grouplist.GroupListFragment;
import com.drarobex.notes.ui.notessearch.adapters.NoteSearchChannelAdapter;
import com.drarobex.notes.ui.notessearch.adapters.NoteSearchNoteAdapter;
import com.drarobex.notes.ui.profile.studentprofile.StudentProfileActivity;
import com.drarobex.notes.ui.promo.PromoItemActivity;
import com.drarobex.notes.ui.promo.PromoListActivityView;
import com.drarobex.notes.ui.promo.PromoListFragment;
import com.drarobex.notes.ui.rate.RateActivity;
import com.drarobex.notes.ui.settings.SettingsActivity;
import com.drarobex.notes.ui.splashscreen.SplashScreenActivity;
import com.drarobex.notes.ui.welcomescreen.WelcomeScreenActivity;
import com.drarobex.notes.utils.CommunityUtils;
import com.drarobex.notes.utils.NotificationUtil;
import com.drarobex.notes.utils.TooltipUtils;
import com.drarobex.notes.utils.TypefaceUtils;
import com.drarobex.notes.views.ActionPopupLayout;
import com.drarobex.notes.views.FTUEHintView;

import java.util.ArrayList;
import java.util.List;

public class NoteListActivity extends BaseActivity implements CommunityNoteListCommunicationView, ContactsListActivityView,
        JoinGroupActivityView, NoteListView, GroupListFragment.DeleteGroup, PromoListActivityView {
    /**
     * Static so that animateBarVisibility reaches them through the class name. Every onCreate runs
     * initContainerViews, which overwrites both with the views of the newest instance.
     */
    public static FrameLayout mainFrame;
    public static RelativeLayout rootLayout;
    private ActionPopupLayout actionPopup;
    private NoteListPresenter presenter;
    private Typeface boldTypeface;
    private Typeface regularTypeface;
    private Typeface mediumTypeface;
    private int primaryColor;
    private int selectedItemColor;
    private int unselectedItemColor;
    private CustomViewPager viewPager;
    private LinearLayout tabsContainer;
    private CatTabLayout tabLayout;
    private ListFragmentAdapter pagerAdapter;
    private Menu optionsMenu;
    private Handler handler;
    private MaterialDialog progressDialog;
    private Tooltip createGroupTooltip;
    private CommunityFragment communityFragment;
    /**
     * Built in initFragmentTabs for the first page. clearSearch, clearInboxCounts and
     * toggleSearchToolbar call it directly. It is the fragment whose unread count is refreshed for
     * both the Inbox and the Chats page.
     */
    GroupListFragment inboxFragment;
    private RecyclerView channelSearchList;
    private TextView searchChannelTitle;
    private RecyclerView noteSearchList;
    private RelativeLayout searchChannelContainer;
    private RelativeLayout searchNoteContainer;
    private TextView searchNoteTitle;
    private RelativeLayout loadingOverlay;
    private NestedScrollView scrollContainer;
    private RelativeLayout noteBanner;
    private LinearLayout progressContainer;
    private LinearLayout syncContainer;
    private RelativeLayout fromDateButton;
    private RelativeLayout toDateButton;
    private TextView toDateText;
    private TextView fromDateText;
    private TextView dateFilterLabel;
    private RelativeLayout emptyStateContainer;
    private TextView emptyStateText;
    /**
     * Null unless initFragmentTabs got at least two bundles. contactsFragment needs three bundles.
     */
    ChatListFragment chatListFragment;
    ContactsFragment contactsFragment;
    ContentSharing contentSharingFragment;
    MenuItem searchMenuItem;
    Drawable notesIcon;
    ImageView searchIcon;
    EditText searchEditText;
    private FrameLayout fragmentContainer;
    private LinearLayout snackBarAnchor;
    private Toolbar toolbar;
    private LinearLayout mainContainer;
    private LinearLayout searchContainer;
    private TooltipLayout tooltipLayout;
    private FloatingActionButton addGroupButton;
    private TextView titleText;
    /**
     * Mirrors the action popup's visibility. setActionPopupVisible keeps view and flag in step;
     * the menu_delete handler flips the flag first and then passes it in.
     */
    private boolean actionPopupVisible = false;
    private Drawer navigationDrawer;
    private AccountHeader accountHeader;
    private ProfileDrawerItem profileItem;
    /**
     * True while page 0 or 1 is selected. onCreateOptionsMenu reads it to decide which menu items
     * to show.
     */
    private boolean isMainTabSelected = true;
    private int currentTabIndex = 0;
    /**
     * Both are filled by buildDrawerItems from presenter counts, and the drawer click listener
     * uses them as position offsets. Each matching item is added only when its value is exactly 1.
     */
    private int smartParentStatus = 0;
    private int paymentStatus = 0;
    /**
     * Tracks whether toggleSearchToolbar last opened or closed the search bar. It decides which
     * way the next toggle goes.
     */
    private boolean searchToolbarShown = false;
    /**
     * Set by onNewIntent when a story or url was loaded directly. onTabSelected clears it once,
     * which stops the Fuze page from reloading the current content over that load.
     */
    boolean skipContentReload = false;
    RelativeLayout rootContentLayout = null;
    String[] tabTitles = new String[]{"Inbox", "Chats", "Contacts"};
    String[] tabDescriptions = new String[]{"Conversation", "Indi Chats", "Contacts listed based on groups"};
    /**
     * Holds the number of bundles given to initFragmentTabs, which leaves out the Knit and Fuze
     * pages. getFeedTabIndex falls back to it when the adapter lookup throws.
     */
    private int tabCount = 0;
    /**
     * Set when initFragmentTabs adds the Fuze page. communityTabAdded does the same for the Knit
     * page. The add methods only log them.
     */
    boolean feedEnabled = false;
    private boolean communityTabAdded = false;
    private boolean reloadPending = false;

    // Jumps directly to tabs that are more than one position away
    class TabChangeListener extends TabLayout.ViewPagerOnTabSelectedListener {
        final String tag = "TABCHANGELISTENER";


        ViewPager viewPager;
        /**
         * Position of the tab last selected through this listener. It starts at 0, the page shown
         * first.
         */
        int previousTabIndex = 0;

        public TabChangeListener(ViewPager viewPager) {
            super(viewPager);
            this.viewPager = viewPager;
        }

        /**
         * The distance is measured from the previous selection before that value is overwritten.
         * Example: from tab 0, tapping tab 3 gives diff 3, and the pager jumps straight there
         * without smooth scrolling through tabs 1 and 2. The superclass method is not called, so
         * for a diff of 0 or 1 this listener does not move the pager itself.
         */
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int diff = Math.abs(previousTabIndex - tab.getPosition());
            UoloLogger.debug(tag, "diff:" + diff + "prev tab:" + previousTabIndex + ":current tab:" + tab.getPosition());
            previousTabIndex = tab.getPosition();
            if (diff > 1) {
                UoloLogger.debug(tag, "diff greater than one");
                viewPager.setCurrentItem(tab.getPosition(), false);
            }
        }
    }

    /**
     * Order matters here. Typefaces and colors are loaded before setupContentView, because
     * initContainerViews and initToolbar apply boldTypeface and regularTypeface. The handler is
     * created before any postDelayed call. The presenter exists before any listener that forwards
     * to it can fire.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        startMediaUploaderService();
        Bundle bundle = getIntent().getExtras();
        // The presenter receives this activity in both of its first two arguments, together with
        // the launch extras. presenter.onCreate gets the extras again further down, once every
        // listener is in place.
        presenter = new NoteListPresenterImpl(this, this, bundle);
        UoloLogger.info("NoteListActivity", "NoteListActivity Started");
        boldTypeface = TypefaceUtils.getTypeface(this, 1);
        mediumTypeface = TypefaceUtils.getTypeface(this, 5);
        regularTypeface = TypefaceUtils.getTypeface(this, 3);
        Resources resources = getResources();
        primaryColor = resources.getColor(com.drarobex.notes.commons.R.color.green_primary);
        selectedItemColor = resources.getColor(R.color.green_bg);
        unselectedItemColor = resources.getColor(R.color.font_grey);
        handler = new Handler();
        // Inflates the layout and binds the container and toolbar views. Every findViewById below
        // depends on this call coming first.
        setupContentView(R.layout.activity_mainactivity3);
        rootContentLayout = (RelativeLayout) findViewById(R.id.main_rl);
        loadingOverlay = findViewById(R.id.loading_overlay);
        searchChannelContainer = findViewById(R.id.search_channels_rl);
        searchNoteContainer = findViewById(R.id.search_notes_rl);
        searchChannelTitle = findViewById(R.id.channel_result);
        searchNoteTitle = findViewById(R.id.note_result);
        channelSearchList = findViewById(R.id.channel_search_list);
        noteSearchList = findViewById(R.id.notes_search_list);
        scrollContainer = findViewById(R.id.scroll_container);
        syncContainer = findViewById(R.id.sync_notice_cl);
        fromDateButton = findViewById(R.id.from_date_btn);
        toDateButton = findViewById(R.id.to_date_btn);
        toDateText = findViewById(R.id.to_date_text);
        fromDateText = findViewById(R.id.from_date_text);
        dateFilterLabel = findViewById(R.id.date_filter_label);
        noteBanner = findViewById(R.id.note_banner);
        // Same view id as syncContainer above. showProgress, hideProgress and showSyncIndicator
        // all change the visibility of this one view.
        progressContainer = findViewById(R.id.sync_notice_cl);
        emptyStateContainer = findViewById(R.id.no_notes_found);
        emptyStateText = findViewById(R.id.no_notes_textview);
        emptyStateText.setTypeface(boldTypeface);
        presenter.showProgress();
        toDateText.setTypeface(boldTypeface);
        fromDateText.setTypeface(boldTypeface);
        dateFilterLabel.setTypeface(boldTypeface);
        // The date buttons only forward the click. The from-date button calls presenter.onRefresh
        // and the to-date button calls presenter.onDestroy.
        fromDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onRefresh();
            }
        });
        toDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onDestroy();
            }
        });
        // Any touch on the scrolling search results hides the soft keyboard through
        // showErrorAndExit. Returning false lets the scroll view still handle the touch and
        // scroll.
        scrollContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                showErrorAndExit();
                return false;
            }
        });


        // search responders
        searchChannelTitle.setTypeface(boldTypeface);
        searchNoteTitle.setTypeface(boldTypeface);
        // presenter.onStop is also called each time showLoadingOverlay runs, including when the
        // search bar opens.
        presenter.onStop();


        searchIcon = findViewById(R.id.searchicon);
        searchEditText = findViewById(R.id.searchstring);
        searchEditText.setTypeface(boldTypeface);

        // The search icon acts as a clear-and-toggle button. clearSearch empties the text, toggles
        // the search bar and refreshes the inbox and chat lists.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearch();
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // Runs on every edit, including the clearing done by clearSearch and
            // toggleSearchToolbar, and passes the whole current text to presenter.removeItem. An
            // exception there is logged and reported instead of propagating out of the text
            // widget's callback.
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    presenter.removeItem(searchEditText.getText().toString());
                } catch (Exception e) {
                    UoloLogger.info("NoteListActivity", e.toString());
                    Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
                }

            }
        });


        // When the stored login id exists it becomes the crash-report user identifier; otherwise a
        // fixed text is used. The same is done again after presenter.onCreate below.
        String xyz = this.getSharedPreferences("app_pref", Context.MODE_PRIVATE).getString("logged_in_user", null);
        if (xyz != null) {
            Crashlytics.setUserIdentifier(xyz);
        } else {
            Crashlytics.setUserIdentifier("user id is null");
        }

        actionPopup = findViewById(R.id.action_popup_container);

        // A popup item click records its index through updateTabState at once. The popup closes
        // 500 ms later, through handler, on the main thread.
        actionPopup.setCallback(new ActionPopupLayout.ClickCallback() {

            @Override
            public void onItemClicked(int tabIndex) {
                updateTabState(tabIndex);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setActionPopupVisible(false);
                    }
                }, 500);

            }
        });
        // Hidden until initFragmentTabs has filled the pager and made the container visible.
        tabsContainer = findViewById(R.id.tabs_container);
        tabsContainer.setVisibility(View.GONE);
        viewPager = findViewById(R.id.viewpager);
        // While the action popup is open, a touch that reaches this listener only closes the
        // popup. Returning true consumes that event, so the pager does not act on it. With the
        // popup closed, false lets paging work normally.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;
                if (actionPopupVisible) {
                    setActionPopupVisible(false);
                    handled = true;
                }


                return handled;
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Page 0 is always Inbox, and page 1 is Chats only when a second bundle was given.
            // These two pages show the search menu item and every other page hides it; the Knit
            // branch only adds a log line. The keyboard is hidden on each scroll callback, which
            // fires many times during one swipe.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                UoloLogger.info("NoteListActivity", "Page Scrolled :: " + position);
                if (position == 0 || position == 1) {
                    setSearchItemVisible(true);
                } else {
                    if (NoteListActivity.this.pagerAdapter.getPageTitle(position).equals("Knit")) {
                        setSearchItemVisible(false);
                        UoloLogger.info("NoteListActivity", "Community Page Scrolled" + NoteListActivity.this.pagerAdapter.getPageTitle(position));
                    } else {
                        setSearchItemVisible(false);
                    }
                }
                toggleKeyboard(false);
            }

            // Keeps the activity state in step with the new page. Pages 0 and 1 set
            // isMainTabSelected and show search. Other pages clear the flag, hide search and call
            // toggleSearchToolbar(true), which closes an open search bar and otherwise does
            // nothing.
            @Override
            public void onPageSelected(int position) {
                UoloLogger.info("NoteListActivity", "Page Selected :: " + position);
                if (position == 0 || position == 1) {
                    isMainTabSelected = true;
                    setSearchItemVisible(true);
                } else {
                    isMainTabSelected = false;
                    setSearchItemVisible(false);
                    toggleSearchToolbar(true);
                }

                // rebuild the options menu for the selected tab
                if (optionsMenu != null) {
                    // onCreateOptionsMenu reads isMainTabSelected. That is why it is run again
                    // into the cleared menu only after the flag has been updated above.
                    optionsMenu.clear();
                    onCreateOptionsMenu(optionsMenu);
                }

                onTabSelected(position);
                currentTabIndex = position;

                // The cast assumes the Knit page is a CommunityFragment. Any failure in this
                // block, a failed cast or title lookup included, is logged and also skips
                // clearInboxCounts for this page change.
                try {
                    if (NoteListActivity.this.pagerAdapter.getPageTitle(position).toString().equalsIgnoreCase("Knit")) {
                        UoloLogger.info("NoteListActivity", "Scroll Community Fragment to start");
                        ((CommunityFragment) pagerAdapter.getItem(position)).scrollToTop();
                        ((CommunityFragment) pagerAdapter.getItem(position)).onStart();
                    }

                    //clear corresponding tab notification count
                    clearInboxCounts(position);
                } catch (Exception e) {
                    UoloLogger.info("NoteListActivity", e.toString());
                }
                toggleKeyboard(false);


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Hands the launch extras to the presenter after every view and listener exists, so any
        // view call it makes finds them bound.
        presenter.onCreate(getIntent().getExtras());

        if (xyz != null) {
            Crashlytics.setUserIdentifier(xyz);
        } else {
            Crashlytics.setUserIdentifier("user id is null");
        }

        UoloLogger.info("NoteListActivity", presenter.getTitle());
        // A non-empty presenter title makes the launch open the feed page. The delay is 4500 ms
        // when the welcome screen is enabled and 100 ms otherwise. handler was created on the main
        // thread, so the inner runOnUiThread runs its body at once.
        if (!TextUtils.isEmpty(presenter.getTitle())) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UoloLogger.info("NoteListActivity", "Setting FEED " + presenter.getTitle());
                            int feedIndex = getFeedTabIndex();

                            selectTab(feedIndex);
                            // A title starting with '-' cancels the notification with an empty
                            // tag; any other title is itself the tag. The id comes from
                            // presenter.getCurrentTab().
                            dismissNotification(presenter.getTitle().charAt(0) == '-' ? "" : presenter.getTitle(), presenter.getCurrentTab());
                        }
                    });
                }
            }, NoteUtils.isWelcomeScreenEnabled(App.getAppContext()) ? 4500 : 100);
        }

        // Five seconds after creation, the unread count is refreshed for whichever page is showing
        // then. The catch covers only the posting of the runnable, not its later run.
        try {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clearInboxCounts(viewPager.getCurrentItem());
                }
            }, 5000);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * INVISIBLE keeps the tab bar's space while progress is shown, and hideProgress shows the tab
     * bar again. Both need tabLayout, which exists only with more than one tab.
     */
    @Override
    public void showProgress() {
        tabLayout.setVisibility(View.INVISIBLE);
        progressContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        tabLayout.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.GONE);
    }

    @Override
    public void showNoteBanner() {
        noteBanner.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE rather than GONE, so the banner keeps its space and the layout below does not
     * shift.
     */
    @Override
    public void hideNoteBanner() {
        noteBanner.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides both result panels and the empty-state view together. The show methods below each
     * reveal a single one of them.
     */
    @Override
    public void hideSearchPanels() {
        searchChannelContainer.setVisibility(View.GONE);
        searchNoteContainer.setVisibility(View.GONE);
        emptyStateContainer.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyState() {
        emptyStateContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSearchChannelPanel() {
        searchChannelContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSearchNotePanel() {
        searchNoteContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The dialog window gets a transparent background before it is shown. The soft keyboard is
     * then hidden through showErrorAndExit.
     */
    @Override
    public void showDatePicker(DatePickerDialog datePickerDialog) {
        datePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        datePickerDialog.show();
        showErrorAndExit();
    }

    @Override
    public void setFromDateLabel(String label) {
        // The label goes on a second line under a fixed prefix. For example, a label of 3 Mar
        // shows as From, a line break, then 3 Mar.
        fromDateText.setText("From" + "\n" + label);
    }

    @Override
    public void setToDateLabel(String label) {
        toDateText.setText("To" + "\n" + label);
    }

    /**
     * Emptying the text fires the text watcher, so presenter.removeItem runs with the empty text.
     * With false, toggleSearchToolbar closes an open search bar but opens a closed one. One try
     * block covers both refreshes: if the first throws, or chatListFragment is null because only
     * one bundle was given, the rest is skipped and logged.
     */
    public void clearSearch() {
        searchEditText.setText("");
        toggleSearchToolbar(false);
        try {
            inboxFragment.refreshChannels();
            chatListFragment.refreshChats();
        } catch (Exception e) {
            UoloLogger.info("NoteListActivity", e.toString());
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
        }
    }


    @Override
    public void onSearchDismissed() {

    }


    /**
     * Cancels through the platform NotificationManager by tag and id together. Both must equal
     * what the notification was posted with, or nothing is removed.
     */
    public void dismissNotification(String group, int id) {
        NotificationManager mNotificationManager = (NotificationManager) App.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        UoloLogger.info("NoteListActivity", "dismissNotificaiotn " + group + " " + String.valueOf(id));
        mNotificationManager.cancel(group, id);
    }

    /**
     * Only the Inbox and Chats pages trigger a refresh, and both refresh inboxFragment's unread
     * count. Other titles, or a null adapter before initFragmentTabs, leave the counts as they
     * are.
     */
    public void clearInboxCounts(int position) {
        UoloLogger.info("NoteListActivity", "clear EOD");

        if (pagerAdapter != null) {
            UoloLogger.info("NoteListActivity", "adapter is not null");
            if (pagerAdapter.getPageTitle(position).toString().equalsIgnoreCase("Inbox") || pagerAdapter.getPageTitle(position).toString().equalsIgnoreCase("Chats")) {
                if (inboxFragment != null) {
                    UoloLogger.info("NoteListActivity", "fragment is not null");
                    inboxFragment.refreshUnreadCount();
                }
            }
        }
    }

    /**
     * Refreshes the unread count of the current page each time the activity becomes visible, for
     * example on return from a channel screen.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (viewPager != null) {
            clearInboxCounts(viewPager.getCurrentItem());
        }
    }

    /**
     * The layout must be set before initContainerViews and initToolbar look up their views.
     * boldTypeface and regularTypeface must already be loaded.
     */
    private void setupContentView(int contentId) {
        setContentView(contentId);
        initContainerViews();
        initToolbar();
    }

    private void initContainerViews() {
        mainFrame = findViewById(R.id.main_container);
        rootLayout = findViewById(R.id.main_content);
        mainContainer = (LinearLayout) findViewById(R.id.drawer_main_container);
        fragmentContainer = findViewById(R.id.fragment_container);
        // Tapping the overlay container tries to close both the join and the create group forms.
        // Each dismiss method checks its own fragment and may refuse while that form is busy.
        fragmentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                dismissCreateGroupFragment();
            }
        });

        // Starts hidden. showCreateGroupTooltip anchors its tooltip to this button only when it is
        // visible.
        addGroupButton = findViewById(R.id.menu_add_group2);
        addGroupButton.setVisibility(View.GONE);
        addGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.resetUi();
            }
        });

        snackBarAnchor = findViewById(R.id.snack_bar_anchor);
        titleText = findViewById(R.id.title);
        titleText.setTypeface(boldTypeface);
        titleText.setVisibility(View.GONE);
        tooltipLayout = findViewById(R.id.main_tooltip_layout);
    }


    /**
     * Lets the content fragment register itself. initFragmentTabs then reuses this instance
     * instead of making a new one. Passing any other Fragment type throws ClassCastException.
     */
    public void setContentSharingFragment(Fragment fragment) {
        contentSharingFragment = (ContentSharing) fragment;
    }

    /**
     * Called from onPageSelected. The Fuze page hides the toolbar and reloads the current content,
     * unless skipContentReload is set; then the flag is cleared once and nothing else happens.
     * Every other page shows tabs and toolbar and takes the content fragment out of fullscreen.
     * The Knit branch does exactly what the final branch does.
     */
    public void onTabSelected(int position) {
        //load story fragment
        if (position == pagerAdapter.indexOfTitle("Fuze")) {
            UoloLogger.info("NoteListActivity", "ContentSharing load" + skipContentReload);
            if (skipContentReload) {
                skipContentReload = false;
            } else {
                if (contentSharingFragment != null) {
                    contentSharingFragment.loadCurrentContent();
                }
                setToolbarVisible(false);
            }
        } else if (position == pagerAdapter.indexOfTitle("Knit")) {
            setTabsVisible(true);
            if (contentSharingFragment != null) {
                contentSharingFragment.hideNoConnection();
                contentSharingFragment.setFullscreen(false);
            }
            setToolbarVisible(true);
        } else {
            setTabsVisible(true);
            if (contentSharingFragment != null) {
                contentSharingFragment.hideNoConnection();
                contentSharingFragment.setFullscreen(false);
            }
            setToolbarVisible(true);
        }
    }


    /**
     * Animates only on a real change, so repeated calls with the same value do nothing. With a
     * single page tabLayout is null and the call returns without effect.
     */
    @Override
    public void setTabsVisible(boolean visible) {
        if (tabLayout != null && ((tabLayout.getVisibility() == View.VISIBLE) != visible)) {
            toggleTabLayout(visible);
        }
    }

    /**
     * Same change check as setTabsVisible, but without a null check, so toolbar must already be
     * bound by initToolbar.
     */
    public void setToolbarVisible(boolean visible) {
        if (((toolbar.getVisibility() == View.VISIBLE) != visible)) {
            animateBarVisibility(toolbar, visible);
        }
    }

    public void toggleTabLayout(boolean visible) {
        animateBarVisibility(tabLayout, visible);
    }

    /**
     * Slides rootLayout rather than the bar itself. It starts the layout at an offset, then
     * animates translationY over 300 ms: to 0 when showing, or to minus the bar's height when
     * hiding. Any running animation on rootLayout is cancelled first, so two calls do not overlap.
     * Both toolbar and tabLayout are used without null checks.
     */
    public void animateBarVisibility(final View view, final boolean visible) {
        NoteListActivity.rootLayout.animate().cancel();
        if ((view instanceof Toolbar) && visible) {
            if (toolbar.getVisibility() != View.VISIBLE) {
                toolbar.setVisibility(View.VISIBLE);
            }
            if (tabLayout.getVisibility() != View.VISIBLE) {
                tabLayout.setVisibility(View.VISIBLE);
            }
            // tabLayout was made visible just above, so the tab term is 0. With a 56 px toolbar
            // the layout starts at -56 and slides down to 0.
            NoteListActivity.rootLayout.setTranslationY(-(toolbar.getHeight() + (tabLayout.getVisibility() == View.VISIBLE ? 0 : tabLayout.getHeight())));
        } else if ((view instanceof CatTabLayout) && visible) {
            tabLayout.setVisibility(View.VISIBLE);
            // Example: 48 px tabs with a hidden 56 px toolbar start the layout at -104. With the
            // toolbar visible it starts at -48.
            NoteListActivity.rootLayout.setTranslationY(-(tabLayout.getHeight() + (toolbar.getVisibility() == View.VISIBLE ? 0 : toolbar.getHeight())));
        } else {
            // When hiding, the layout starts from mainContainer's y position and moves up by the
            // height of the bar being hidden.
            NoteListActivity.rootLayout.setTranslationY(mainContainer.getY());
        }

        NoteListActivity.rootLayout.animate().translationY(visible ? 0 : -1 * view.getHeight()).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // At the end the offset is reset to 0 and a hidden bar becomes GONE, so the layout
                // reflows without it. After any tab bar animation, a visible toolbar is set GONE
                // as well, whether the tabs were shown or hidden.
                NoteListActivity.rootLayout.setTranslationY(0);
                if (!visible) {
                    view.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
                if ((view instanceof CatTabLayout) && toolbar.getVisibility() == View.VISIBLE) {
                    toolbar.setVisibility(View.GONE);
                }

            }
        });
    }


    /**
     * Compares the pager's current page with getFeedTabIndex. Before pagerAdapter exists, that
     * index falls back to tabCount.
     */
    @Override
    public boolean isFeedTabSelected() {
        boolean selected = viewPager.getCurrentItem() == getFeedTabIndex();
        return selected;
    }

    /**
     * Routes a notification tap that reaches this running activity. Without extras the getString
     * calls throw and the outer catch logs it, so only the extras check runs. A tilename of Knit
     * switches to that page and returns before any storyid handling. A non-empty storyid selects
     * the feed page if needed, hands the story or url to the content fragment, then cancels the
     * notification.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            if (intent.getExtras() != null) {
                NewNoteNotifDeleteHandler.handleNoteClick(this, intent.getExtras());
            }
            String storyId = intent.getExtras().getString("storyid", "");
            String url = intent.getExtras().getString("url", "");
            int notificationId = intent.getIntExtra("notificationid", -1);


            UoloLogger.info("NoteListActivity", "onNewIntent " + storyId);


            try {
                UoloLogger.info("NoteListActivity", "Community Notifications");
                if (intent.getExtras().getString("tilename", "").equalsIgnoreCase("Knit")) {
                    int tab = pagerAdapter.indexOfTitle("Knit");
                    viewPager.setCurrentItem(tab);
                    return;
                }

            } catch (Exception e) {
                UoloLogger.info("NoteListActivity", e.toString());
            }
            // An empty storyId goes to Inbox (a Knit notification has returned above). Otherwise the feed tab is selected first, so its
            // fragment handles the story.
            if (TextUtils.isEmpty(storyId)) {
                selectInboxTab();
            } else {

                if (!isFeedTabSelected()) {
                    selectTab(getFeedTabIndex());
                }
                if (contentSharingFragment != null) {
                    // storyId is non-empty on this path, so only a leading '-' takes this branch.
                    // A url then loads that path; otherwise the current content reloads. storyId
                    // is cleared in both cases, so the notification is cancelled with an empty
                    // tag.
                    if (TextUtils.isEmpty(storyId) || storyId.charAt(0) == '-') {
                        if (!TextUtils.isEmpty(url)) {
                            // Keeps the next onTabSelected for the Fuze page from replacing the
                            // path just loaded with a reload of the current content.
                            skipContentReload = true;
                            contentSharingFragment.loadContentPath(url);
                            storyId = "";
                        } else {
                            contentSharingFragment.loadCurrentContent();
                            storyId = "";
                        }
                    } else {
                        // Same guard for a story loaded by id. Here the storyid stays as the tag
                        // passed to dismissNotification below.
                        skipContentReload = true;
                        contentSharingFragment.loadNewStory(storyId);

                    }
                }
                dismissNotification(storyId, notificationId);
            }
        } catch (Exception e) {
            UoloLogger.info("NoteListActivity", e.toString());
        }
    }


    /**
     * Smooth-scrolls the pager to the page. The page listener's onPageSelected then runs that
     * page's setup.
     */
    private void selectTab(final int index) {
        viewPager.setCurrentItem(index);
        UoloLogger.info("NoteListActivity", "Calling NoteUtils.slideUp");

    }


    /**
     * Posts to the main thread through runOnUiThread, so it can be called from any thread.
     * selectInboxTab below works the same way for the Inbox page.
     */
    public void selectKnitTab() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UoloLogger.info("NoteListActivity", "Going to Knit Tab");
                    viewPager.setCurrentItem(pagerAdapter.indexOfTitle("Knit"));
                }
            });
        } catch (Exception e) {
            UoloLogger.info("NoteListActivity", e.toString());
        }
    }

    public void selectInboxTab() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UoloLogger.info("NoteListActivity", "Going to Knit Tab");
                    viewPager.setCurrentItem(pagerAdapter.indexOfTitle("Inbox"));
                }
            });
        } catch (Exception e) {
            UoloLogger.info("NoteListActivity", e.toString());
        }
    }


    /**
     * Hides the search bar until toggleSearchToolbar opens it. The two text views inside the
     * toolbar get their fonts, the built-in title is blanked, and the toolbar becomes the action
     * bar, which onCreateOptionsMenu then fills.
     */
    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        searchContainer = findViewById(R.id.search_container);
        searchContainer.setVisibility(View.GONE);
        if (toolbar != null) {
            TextView titleTextView = toolbar.findViewById(R.id.toolbar_title_textview);
            titleTextView.setTypeface(boldTypeface);
            TextView hospitalView = toolbar.findViewById(R.id.hospitalName);
            hospitalView.setTypeface(regularTypeface);
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * presenter.loadData runs on every resume. presenter.onStart and resetting the drawer to its
     * first item run only when setupDrawer has already built the drawer.
     */
    @Override
    public void onResume() {
        super.onResume();
        presenter.loadData();
        UoloLogger.info("NoteListActivity", "onResume");
        if (navigationDrawer != null) {
            presenter.onStart();
            navigationDrawer.setSelection(0);
        }
    }

    /**
     * On destroy, the presenter's onFabClicked and clearSelection are called, then the launcher
     * badge count is updated through NotificationUtil.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onFabClicked();
        presenter.clearSelection();
        UoloLogger.info("NoteListActivity", "onDestroy Job schduled for 1s");
        NotificationUtil.updateBadgeCount();
    }

    /**
     * Back is taken by the first open layer, in this order: the feed page's content fragment when
     * its own onBackPressed returns true, the drawer, the group form overlay, then the action
     * popup. Only when none of these applies does the default back run. An IllegalStateException
     * from it falls back to finishing with a transition, and is logged and reported.
     */
    @Override
    public void onBackPressed() {

        if (viewPager.getCurrentItem() == getFeedTabIndex() && contentSharingFragment != null && contentSharingFragment.onBackPressed()) {
            return;
        } else if (navigationDrawer != null && navigationDrawer.isDrawerOpen()) {
            navigationDrawer.closeDrawer();
        } else if (fragmentContainer.getVisibility() == View.VISIBLE) {
            dismissDialog();
            dismissCreateGroupFragment();
        } else if (actionPopupVisible) {
            setActionPopupVisible(false);
        } else {

            try {
                super.onBackPressed();
            } catch (IllegalStateException e) {
                super.supportFinishAfterTransition();
                UoloLogger.exception("NoteListActivity", "exception", e);
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
            }
        }
    }


    /**
     * Visibility is decided in steps, and later steps can hide what earlier ones showed. Outside
     * selection mode, sync and delete are hidden. In selection mode on page 0 or 1, sync and
     * search are shown and select is hidden. In selection mode on other pages, delete and search
     * are hidden. Then being logged out hides add group, and not refreshing hides sync. Example:
     * selection mode on Inbox while not refreshing shows sync in the second step and hides it
     * again at the end.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu, menu);
        searchMenuItem = menu.findItem(R.id.menu_search);
        if (!presenter.isSelectionMode()) {
            menu.findItem(R.id.menu_sync).setVisible(false);
            menu.findItem(R.id.menu_delete).setVisible(false);
        } else if (isMainTabSelected) {
            menu.findItem(R.id.menu_sync).setVisible(true);
            menu.findItem(R.id.menu_select).setVisible(false);
            menu.findItem(R.id.menu_search).setVisible(true);
        } else {
            menu.findItem(R.id.menu_delete).setVisible(false);
            menu.findItem(R.id.menu_search).setVisible(false);
        }

        if (!presenter.isLoggedIn()) {
            menu.findItem(R.id.menu_add_group2).setVisible(false);
        }
        if (!presenter.isRefreshing()) {
            menu.findItem(R.id.menu_sync).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Runs before each display of the menu. Add group is visible exactly when the user is logged
     * in, and pause and play are hidden without network. A null item from findItem throws; it is
     * logged and reported, so the menu still shows.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        UoloLogger.info("NoteListActivity", "onPrepareOptionsMenu is called");

        optionsMenu = menu;
        try {
            MenuItem menuJoinGroup = menu.findItem(R.id.menu_add_group2);
            if (menuJoinGroup != null) {
                menuJoinGroup.setVisible(true);
                if (!presenter.isLoggedIn()) {
                    menuJoinGroup.setVisible(false);
                }
            }
            if (!presenter.hasNetwork()) {
                menu.findItem(R.id.menu_pause).setVisible(false);
                menu.findItem(R.id.menu_play).setVisible(false);
            }
        } catch (Exception e) {
            UoloLogger.error("NoteListActivity", "Exception" + e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        UoloLogger.info("NoteListActivity", "onOptionsItemSelected is called");
        int menuItemId = item.getItemId();
        // menu_add_group2 opens the join form and menu_sync opens the create form. menu_delete
        // toggles the action popup. menu_search toggles the search bar and calls
        // presenter.showProgress. menu_pause calls presenter.onPause, and menu_play asks to
        // confirm deleting all notes.
        if (menuItemId == R.id.menu_add_group2) {
            showJoinGroupFragment();
        } else if (menuItemId == R.id.menu_sync) {
            showCreateGroupFragment();
        } else if (menuItemId == R.id.menu_delete) {
            // The flag is flipped first and the new value passed on, so each press alternates
            // between open and closed.
            actionPopupVisible = !actionPopupVisible;
            setActionPopupVisible(actionPopupVisible);
        } else if (menuItemId == R.id.menu_search) {

            // With false, toggleSearchToolbar opens a closed search bar and closes an open one.
            toggleSearchToolbar(false);
            presenter.showProgress();

        } else if (menuItemId == R.id.menu_pause) {
            presenter.onPause();
        } else if (menuItemId == R.id.menu_play) {
            showDeleteAllDialog("Delete All Notes", "This action will delete all the notes from Jotter. Do you want to delete?");
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Not cancelable, so only a button closes it. Only Delete All reaches the presenter, through
     * presenter.onResume; the negative button just closes the dialog.
     */
    public void showDeleteAllDialog(CharSequence title, CharSequence content) {
        new MaterialDialog.Builder(this)
                .title(title)
                .content(content)
                .positiveText("Delete All")
                .negativeText("No, Keep")
                .typeface(boldTypeface, mediumTypeface)
                .cancelable(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        presenter.onResume();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }
                })
                .show();
    }

    /**
     * The checks are separate ifs, so every one is tested for each result. Result codes 99 and 100
     * act for any request code; the rest need a matching pair. Request codes come from the
     * launchers in this class: 66 join group, 67 student profile, 73 openSmartParent, 74 settings,
     * 75 channel, 76 individual channel, 77 group channel.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        UoloLogger.info("NoteListActivity", "requestCode: " + reqCode);
        UoloLogger.info("NoteListActivity", "resultCode: " + resultCode);
        // Checked before the request-specific pairs, without returning, so a pair below can still
        // match as well.
        if (resultCode == 99) {
            UoloLogger.info("NoteListActivity", "activity back with force logout");
            presenter.onSearchOpened();
        }
        if (resultCode == 100) {
            UoloLogger.info("NoteListActivity", "Moving to LoginMainActivity");
            redirectToLogin();
        }
        if (reqCode == 67 && resultCode == 94) {
            presenter.onSearchClosed();
        }
        if (reqCode == 75 && resultCode == 93) {
            presenter.handleIntent(data);
        }
        if (reqCode == 75 && resultCode == 21) {
            UoloLogger.info("NoteListActivity", "result: group delete");
            presenter.onShareIntent(data);
        }
        if (reqCode == 76 && resultCode == 90) {
            presenter.handleShare(data);
        }
        if (reqCode == 77 && resultCode == 200) {
            UoloLogger.info("NoteListActivity", "ACTIVITY_GROUP_CHANNEL onActivityResult");
            presenter.handleShare(data);
        }
        // Settings returning 98 first sends a logout event hit and then calls
        // presenter.onEditStarted. A 98 from request 73 makes the same presenter call without the
        // event.
        if (reqCode == 74 && resultCode == 98) {
            NoteUtils.sendEventHit("Logout", "Logout", "Logout Button", "Manual Logout", App.getAppContext());
            presenter.onEditStarted();
        }
        // Results of request 73 pick the next step. 94 calls onSearchClosed, as the profile's 94
        // does. 95, 96 and 97 open the rate, settings and profile screens. 98 calls onEditStarted.
        // Any other code does nothing.
        if (reqCode == 73) {
            switch (resultCode) {
                case 94:
                    presenter.onSearchClosed();
                    break;
                case 95:
                    openRateScreen();
                    break;
                case 96:
                    openSettings();
                    break;
                case 97:
                    openStudentProfile();
                    break;
                case 98:
                    presenter.onEditStarted();
                    break;
                default:
                    break;
            }
        }
        if (reqCode == 66 && resultCode == 91) {
            UoloLogger.info("NoteListActivity", "new group created");
            presenter.onNewIntent(data);
        }
    }

    /**
     * Request code 75 ties the result to the 93 and 21 branches of onActivityResult.
     */
    @Override
    public void openChannelScreen(Bundle bundle) {
        Intent intent = new Intent(this, ChannelActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 75);
    }


    /**
     * bundles[0] is required and feeds Inbox. The next three bundles, when present, feed Chats,
     * Contacts and Events in that order. Knit and Fuze follow when the presenter's current user
     * has them enabled, so page indexes shift with what is present. Example: three bundles with
     * both features enabled give Inbox 0, Chats 1, Contacts 2, Knit 3 and Fuze 4, a local count of
     * 5 and a tabCount field of 3.
     */
    @Override
    public void initFragmentTabs(Bundle... bundles) {
        //Setup ViewPager
        pagerAdapter = new ListFragmentAdapter(this, getFragmentManager());

        //Inbox
        inboxFragment = GroupListFragment.newInstance();
        inboxFragment.setDeleteGroupListener(this);
        inboxFragment.setArguments(bundles[0]);
        pagerAdapter.addFragment(inboxFragment, "Inbox");
        // This local count includes Knit and Fuze and decides whether a tab bar is built. It hides
        // the field of the same name, which is set from bundles.length below.
        int tabCount = 1;

        //Chats
        if (bundles.length > 1) {
            chatListFragment = ChatListFragment.newChatListInstance();
            chatListFragment.setArguments(bundles[1]);
            pagerAdapter.addFragment(chatListFragment, "Chats");
            tabCount++;
        }

        //Contacts
        if (bundles.length > 2) {
            contactsFragment = ContactsFragment.newInstance();
            contactsFragment.setArguments(bundles[2]);
            contactsFragment.setHasOptionsMenu(true);
            pagerAdapter.addFragment(contactsFragment, "Contacts");
            tabCount++;
        }
        //Promo
        if (bundles.length > 3) {
            Fragment promoListFragment = PromoListFragment.newInstance();
            promoListFragment.setArguments(bundles[3]);
            pagerAdapter.addFragment(promoListFragment, "Events");
            tabCount++;
        }

        //Community
        if (NoteUtils.isCommunityEnabled(presenter.getCurrentUser().toUser())) {
            communityFragment = CommunityFragment.newInstance(this);
            pagerAdapter.addFragment(communityFragment, "Knit");
            communityTabAdded = true;
            tabCount++;
        }

        //Story
        if (NoteUtils.isFeedEnabled(presenter.getCurrentUser().toUser())) {
            if (contentSharingFragment == null) {
                // A fragment registered earlier through setContentSharingFragment is reused rather
                // than replaced.
                contentSharingFragment = ContentSharing.newInstance(presenter.getTitle(), presenter.getSubtitle());
            }
            pagerAdapter.addFragment(contentSharingFragment, "Fuze");
            feedEnabled = true;
            tabCount++;
        }

        this.tabCount = bundles.length;
        viewPager.setAdapter(pagerAdapter);
        // Keeps two pages on each side of the current one held by the pager, so nearby pages are
        // not rebuilt on every swipe.
        viewPager.setOffscreenPageLimit(2);

        // With a single page no tab bar is set up and tabLayout stays null, which the null checks
        // elsewhere rely on. Scrollable, centered tabs are used when the feed page sits at index 3
        // or later, or when there are 4 or more pages.
        if (tabCount > 1) {
            tabLayout = findViewById(R.id.tabLayout);
            if (NoteUtils.isFeedEnabled(presenter.getCurrentUser().toUser())) {
                if (getFeedTabIndex() >= 3) {
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                    tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
                }
            }

            if (tabCount >= 4) {
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
            }
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setTabsFromPagerAdapter(pagerAdapter);
            tabLayout.setVisibility(View.VISIBLE);
            // Set after setupWithViewPager, so tab taps go through TabChangeListener and its
            // direct jump for distant tabs.
            tabLayout.setOnTabSelectedListener(new TabChangeListener(viewPager));

        }

        tabsContainer.setVisibility(View.VISIBLE);

        // Show the hint for the first tab
        try {
            // Three seconds later, presenter.showMessage gets the first page title. showTileHint
            // makes the same call with the next title each time a hint is dismissed.
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    presenter.showMessage(pagerAdapter.getPageTitle(0).toString());
                                }
                            });
                        }
                    },
                    3000);
        } catch (Exception e) {

        }
        try {
            // Two seconds later, if presenter.onBackPressed returns true, the Knit page is
            // selected. This Handler is created on the main thread, so its runnables run there.
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (presenter.onBackPressed()) {
                                        UoloLogger.info("NoteListActivity", "Add Knit TAB");
                                        selectKnitTab();
                                    }
                                }
                            });
                        }
                    },
                    2000);
        } catch (Exception e) {

        }


    }

    /**
     * Pages are fixed once the pager is built, so turning either feature on or off is applied by
     * restarting the activity. updateCommunityTab below works the same way for Knit.
     */
    @Override
    public void updateFeedTab(boolean tab) {
        if (tab) {
            addFeedTab();
        } else {
            removeFeedTab();
        }
    }

    @Override
    public void updateCommunityTab(boolean community) {
        if (community) {
            addCommunityTab();
        } else {
            removeCommunityTab();
        }
    }


    /**
     * Finishes and relaunches with the same intent, extras included. NEW_TASK together with
     * CLEAR_TASK clears the task first, so the new instance starts alone in it.
     */
    public void restartActivity() {
        finish();
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Restarts only when the Fuze page is present. A null pagerAdapter throws and is logged,
     * leaving the screen unchanged. The other three add and remove methods follow this same
     * pattern.
     */
    public void removeFeedTab() {
        UoloLogger.info("NoteListActivity", "removeFeedTab");
        try {
            if (pagerAdapter.containsTitle("Fuze")) {
                restartActivity();
            }

        } catch (Exception e) {
            UoloLogger.info("NoteListActivity", e.toString());
        }
    }

    public void removeCommunityTab() {
        UoloLogger.info("NoteListActivity", "remove Community Tab");

        try {
            if (pagerAdapter.containsTitle("Knit")) {
                restartActivity();
            }

        } catch (Exception e) {
            UoloLogger.info("NoteListActivity", e.toString());
        }
    }

    public void addFeedTab() {
        UoloLogger.info("NoteListActivity", "addFeedTab " + feedEnabled);
        try {
            if (!pagerAdapter.containsTitle("Fuze")) {
                restartActivity();
            }

        } catch (Exception e) {
            UoloLogger.info("NoteListActivity", e.toString());
        }
    }

    public void addCommunityTab() {
        UoloLogger.info("NoteListActivity", "addCommunityTab " + communityTabAdded);
        try {
            if (!pagerAdapter.containsTitle("Knit")) {
                restartActivity();
            }

        } catch (Exception e) {
            UoloLogger.info("NoteListActivity", e.toString());
        }
    }


    /**
     * Starts from tabCount and replaces it with the adapter's index for Fuze. If pagerAdapter is
     * still null the lookup throws and tabCount is returned, which is 0 before initFragmentTabs
     * runs.
     */
    public int getFeedTabIndex() {
        int index = tabCount;
        try {
            index = pagerAdapter.indexOfTitle("Fuze");
        } catch (Exception e) {
            UoloLogger.info("NoteListActivity", e.toString());
        }

        return index;
    }

    @Override
    public void updateUnreadCounts() {
        UoloLogger.info("NoteListActivity", "updateUnraedCounts");
        if (pagerAdapter != null) {
            pagerAdapter.updateUnreadCounts();
            // tabLayout exists only with more than one tab.
            if (tabLayout != null) {
                tabLayout.equalizeTabWidths();
            }
        }
    }

    @Override
    public void refreshOptionsMenu() {
        invalidateOptionsMenu();
    }

    @Override
    public void startWebSocketService() {
        startService(new Intent(this, WebSocketConnectionService.class));
    }

    /**
     * Started on every onCreate. Starting an already running service only delivers it another
     * start request.
     */
    public void startMediaUploaderService() {
        startService(new Intent(this, MediaUploaderService.class));
    }

    /**
     * The 310 ms delay runs through handler on the main thread. After the login screen starts,
     * this activity finishes, so back does not return here.
     */
    @Override
    public void redirectToLogin() {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(NoteListActivity.this, LoginMainActivity.class);
                startActivity(intent);
                finish();

            }
        }, 310);


    }

    @Override
    public void setTitleText(CharSequence title) {
        // titleText is set GONE in initContainerViews, so text set here shows only once that view
        // is made visible.
        titleText.setText(title);
    }

    @Override
    public void openJoinGroup(Bundle bundle) {
        // Request code 66 comes back with result 91 as presenter.onNewIntent.
        Intent intent = new Intent(this, JoinGroupActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 66);
    }

    @Override
    public String getInputText() {
        // Returns presenter.getChannelName, or null before the presenter exists. The open methods
        // below send this value as the user_id extra.
        return presenter != null ? presenter.getChannelName() : null;
    }

    /**
     * The create group form is dismissed first, and that call also runs presenter.reloadData. A
     * failure in either step is logged.
     */
    @Override
    public void openChannel(Channel channel) {
        try {
            dismissCreateGroupFragment();
            presenter.openChannel(channel);
        } catch (Exception e) {
            UoloLogger.info("NoteListActivity", e.toString());
        }
    }

    @Override
    public void showSnackBar(String snackBarMessage) {
        UoloLogger.info("NoteListActivity", "snack message has been shown");
        new SnackBar.Builder(this, snackBarAnchor)
                .withMessage(snackBarMessage)
                .withStyle(SnackBar.Style.INFO)
                .show();
    }

    /**
     * The tag join_group_fragment is how dismissDialog finds this fragment again. Slide
     * transitions need API 21, hence the version check. commitAllowingStateLoss lets the commit
     * proceed even after the activity state was saved, but the change is then missing from that
     * saved state.
     */
    @Override
    public void showJoinGroupFragment() {
        try {
            fragmentContainer.setVisibility(View.VISIBLE);
            JoinGroupFragment joinGroupFragment = JoinGroupFragment.newInstance();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                UoloLogger.info("NoteListActivity", "set enter transition");
                joinGroupFragment.setEnterTransition(new Slide(Gravity.TOP));
                joinGroupFragment.setExitTransition(new Slide(Gravity.BOTTOM));
            }
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, joinGroupFragment, "join_group_fragment")
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            UoloLogger.info("NoteListActivity", e.toString());
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
        }
    }

    /**
     * Same pattern as the join form, with the tag create_group_fragment that
     * dismissCreateGroupFragment looks up. No back stack entry is added, so the two logged counts
     * come out equal from this call.
     */
    private void showCreateGroupFragment() {
        fragmentContainer.setVisibility(View.VISIBLE);
        UoloLogger.info("NoteListActivity", "backstackCount: " + String.valueOf(getFragmentManager().getBackStackEntryCount()));
        CreateGroupFragment createGroupFragment = CreateGroupFragment.newInstance();
        try {
            FragmentTransaction fram = getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, createGroupFragment, "create_group_fragment");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                UoloLogger.info("NoteListActivity", "set enter transition");
                createGroupFragment.setEnterTransition(new Slide(Gravity.TOP));
                createGroupFragment.setExitTransition(new Slide(Gravity.BOTTOM));
            }
            fram.commitAllowingStateLoss();

        } catch (Exception e) {
            e.printStackTrace();
        }
        UoloLogger.info("NoteListActivity", "backstackCount: " + String.valueOf(getFragmentManager().getBackStackEntryCount()));
    }

    /**
     * Closes both overlays before launching. The caller's request code decides which
     * onActivityResult branch handles the result.
     */
    @Override
    public void openChannel(Bundle bundle, int requestCode) {
        dismissDialog();
        dismissCreateGroupFragment();
        Intent intent = new Intent(this, ChannelActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    /**
     * A join fragment that reports it cannot send a request stops the dismissal, and the overlay
     * stays up. Otherwise the fragment is replaced by an empty Fragment, which plays its exit
     * transition, and the container is hidden 400 ms later. An unexpected type under the tag is
     * only logged and still replaced. With no fragment found, the container is still hidden.
     */
    @Override
    public void dismissDialog() {
        UoloLogger.info("NoteListActivity", "dismissCreateGroupFragment");

        Fragment fragment = getFragmentManager().findFragmentByTag("join_group_fragment");
        if (fragment != null) {
            if (fragment instanceof JoinGroupView) {
                if (!((JoinGroupView) fragment).canSendRequest()) {
                    UoloLogger.error("NoteListActivity", "in process. Don't dismiss");
                    return;
                }
            } else {
                UoloLogger.error("NoteListActivity", "incorrect instance");
            }

            UoloLogger.info("NoteListActivity", "removing fragment");
            Fragment newFragment = new Fragment();
            try {
                getFragmentManager().beginTransaction().replace(R.id.fragment_container, newFragment).commitAllowingStateLoss();
            } catch (Exception e) {
                UoloLogger.exception("NoteListActivity", "exception", e);
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
            }
        } else {
            UoloLogger.error("NoteListActivity", "fragment not found");
        }
        UoloLogger.info("NoteListActivity", "change visibility");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fragmentContainer.setVisibility(View.GONE);
            }
        }, 400);

    }

    /**
     * presenter.reloadData runs on every call, even when the dismissal is then refused. Unlike
     * dismissDialog, an unexpected type under the tag returns without hiding anything. The
     * fragment is removed and an empty Fragment added in one transaction, and the container is
     * hidden after 400 ms.
     */
    @Override
    public void dismissCreateGroupFragment() {
        presenter.reloadData();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UoloLogger.info("NoteListActivity", "dismissCreateGroupFragment");
                Fragment fragment = getFragmentManager().findFragmentByTag("create_group_fragment");
                if (fragment != null) {
                    if (fragment instanceof CreateGroupView) {
                        if (!((CreateGroupView) fragment).canClose()) {
                            UoloLogger.error("NoteListActivity", "in process. Don't dismiss");
                            return;
                        }
                    } else {
                        UoloLogger.error("NoteListActivity", "incorrect instance");
                        return;
                    }

                    try {
                        FragmentTransaction fram = getFragmentManager().beginTransaction();
                        fram.remove(fragment);
                        Fragment newFragment = new Fragment();
                        fram.add(R.id.fragment_container, newFragment);
                        fram.commitAllowingStateLoss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    UoloLogger.error("NoteListActivity", "fragment not found");
                }
                UoloLogger.info("NoteListActivity", "change visibility");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fragmentContainer.setVisibility(View.GONE);
                    }
                }, 400);
            }
        });

    }

    /**
     * When leftGroup is true no Dismiss button is added. Since the dialog is not cancelable, Go To
     * Group is then the only way to close it. That button passes channelId to
     * presenter.setSubtitle. The local dialog hides the progressDialog field, so
     * dismissProgressDialog does not close it.
     */
    @Override
    public void showGoToGroupDialog(CharSequence title, CharSequence message, boolean leftGroup, final String channelId) {
        MaterialDialog.Builder materialDialog = new MaterialDialog.Builder(this)
                .title(title)
                .content(message)
                .positiveText("Go To Group");
        if (!leftGroup) {
            materialDialog = materialDialog.neutralText("Dismiss");
        }
        materialDialog = materialDialog.typeface(boldTypeface, mediumTypeface)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        presenter.setSubtitle(channelId);
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        super.onNeutral(dialog);
                    }
                });

        MaterialDialog progressDialog = materialDialog.build();
        progressDialog.setCancelable(false);
        try {
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void hideTooltip() {
        presenter.reloadData();
    }

    /**
     * Only hides the soft keyboard of whichever view has focus. With nothing focused there is no
     * window token to hide from, so it just logs.
     */
    @Override
    public void showErrorAndExit() {

        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } else {
            UoloLogger.error("NoteListActivity", "focusedview is null");
        }
    }

    /**
     * Builds the header, footer and drawer. buildDrawerItems sets smartParentStatus and
     * paymentStatus, which the click listener reads. If building the header throws or runs out of
     * memory, the error is reported and accountHeader stays unset.
     */
    @Override
    public void setupDrawer() {
        profileItem = new ProfileDrawerItem()
                .withName(presenter.getFooterText())
                .withTypeface(boldTypeface)
                .withIcon(presenter.getIcon());
        try {
            accountHeader = new AccountHeaderBuilder()
                    .withActivity(this)
                    .withHeaderBackground(com.drarobex.notes.commons.R.drawable.account_header_bg)
                    .addProfiles(profileItem)
                    .withSelectionListEnabledForSingleProfile(false)
                    .build();
        } catch (Exception e) {
            UoloLogger.exception("NoteListActivity", "exception", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
        } catch (OutOfMemoryError ex) {
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), ex, null).toString()));
        }

        //inflate footer
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout footerLayout = (LinearLayout) inflater.inflate(R.layout.layout_navigation_footer, null);
        TextView appTitle = footerLayout.findViewById(R.id.app_name);
        if (appTitle != null) {
            appTitle.setTypeface(boldTypeface);
        }
        TextView txtVersionName = footerLayout.findViewById(R.id.txt_version_name);
        if (txtVersionName != null) {
            txtVersionName.setTypeface(regularTypeface);
            txtVersionName.setText("0.2.18.5");
        }
        navigationDrawer = new DrawerBuilder()
                .withActivity(this)
                .withDrawerWidthDp(280)
                .withToolbar(toolbar)
                .withAccountHeader(accountHeader)
                .addDrawerItems(buildDrawerItems())
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(AdapterView<?> parent, View view, int position, long id, IDrawerItem drawerItem) {
                        // Positions are matched against offsets built from smartParentStatus and
                        // paymentStatus. Counting buildDrawerItems from 0 with both values 1 gives
                        // Notes 0, Nurture 1, divider 2, Profile 3, Settings 4, Payments 5,
                        // divider 6, Rate Us 7, Feedback 8, which matches the branches: 5, 4, 3,
                        // 1, 7 and 8. With both values 0, Profile is 2, Settings 3, Rate Us 5 and
                        // Feedback 6.
                        if (position == smartParentStatus + 4) {
                            openPayments();
                        } else if (position == smartParentStatus + 3) {
                            openSettings();
                        } else if (position == smartParentStatus + 2) {
                            openStudentProfile();
                        } else if (position == 1) {
                            openSmartParent();
                        } else if (position == smartParentStatus + 5 + paymentStatus) {
                            openRateScreen();
                        } else if (position == smartParentStatus + 6 + paymentStatus) {
                            sendFeedbackEmail();
                        } else {
                            return false;
                        }
                        // After a handled click the selection returns to the first item without
                        // firing this listener again. false is returned for handled and unhandled
                        // clicks alike.
                        navigationDrawer.setSelection(0, false);
                        return false;
                    }
                })
                .withStickyFooter(footerLayout)
                .build();
    }

    /**
     * Reads presenter.getItemCount into smartParentStatus and presenter.getSelectedCount into
     * paymentStatus. The Nurture and Payments items are added only when the value is exactly 1,
     * while the click listener adds the values as offsets, so positions match the list only for 0
     * and 1. refreshDrawer calls this again, which re-reads both counts.
     */
    private IDrawerItem[] buildDrawerItems() {
        notesIcon = getResources().getDrawable(R.drawable.ic_notes);

        List<IDrawerItem> items = new ArrayList<>();
        items.add(new PrimaryDrawerItem()
                .withName("Notes")
                .withIcon(notesIcon)
                .withTypeface(boldTypeface)
                .withSelectedTextColor(primaryColor)
                .withTextColor(unselectedItemColor)
                .withSelectedColor(selectedItemColor));
        smartParentStatus = presenter.getItemCount();
        UoloLogger.info("NoteListActivity", "smart parent status: " + String.valueOf(smartParentStatus));
        if (smartParentStatus == 1) {
            UoloLogger.info("NoteListActivity", "adding smart parent in navigation drawer");
            items.add(new PrimaryDrawerItem()
                    .withName("Nurture")
                    .withIcon(com.drarobex.notes.commons.R.drawable.ic_nurture)
                    .withTypeface(boldTypeface)
                    .withSelectedTextColor(primaryColor)
                    .withTextColor(unselectedItemColor)
                    .withSelectedColor(selectedItemColor));

        } else {
            UoloLogger.error("NoteListActivity", "smart parent is disabled");
        }
        items.add(new DividerDrawerItem());
        items.add(new PrimaryDrawerItem()
                .withName("Profile")
                .withIcon(R.drawable.ic_nav_student_profile)
                .withSelectedTextColor(primaryColor)
                .withTypeface(boldTypeface)
                .withTextColor(unselectedItemColor)
                .withSelectedColor(selectedItemColor));
        items.add(new PrimaryDrawerItem()
                .withName("Settings")
                .withIcon(R.drawable.ic_nav_option_settings)
                .withSelectedTextColor(primaryColor)
                .withTypeface(boldTypeface)
                .withTextColor(unselectedItemColor)
                .withSelectedColor(selectedItemColor));
        paymentStatus = presenter.getSelectedCount();
        UoloLogger.info("NoteListActivity", "paymentStatus " + String.valueOf(paymentStatus));
        if (paymentStatus == 1) {
            items.add(new PrimaryDrawerItem()
                    .withName("Payments")
                    .withIcon(R.drawable.ic_nav_payments)
                    .withSelectedTextColor(primaryColor)
                    .withTypeface(boldTypeface)
                    .withTextColor(unselectedItemColor)
                    .withSelectedColor(selectedItemColor));
        }

        items.add(new DividerDrawerItem());
        items.add(new SecondaryDrawerItem()
                .withName("Rate Us")
                .withIcon(R.drawable.ic_nav_option_rate_us)
                .withSelectedTextColor(primaryColor)
                .withTypeface(boldTypeface)
                .withTextColor(unselectedItemColor)
                .withSelectedColor(selectedItemColor));

        items.add(new SecondaryDrawerItem()
                .withName("Feedback")
                .withIcon(R.drawable.ic_nav_option_feedback)
                .withSelectedTextColor(primaryColor)
                .withTypeface(boldTypeface)
                .withTextColor(unselectedItemColor)
                .withSelectedColor(selectedItemColor));



        IDrawerItem[] drawerItems = new IDrawerItem[items.size()];
        items.toArray(drawerItems);
        return drawerItems;
    }

    /**
     * Needs setupDrawer to have run. The header entry to update is found by profileItem's
     * identifier.
     */
    @Override
    public void updateProfileIcon(Drawable drawable) {
        UoloLogger.info("NoteListActivity", "update profile icon");
        if (profileItem != null) {
            profileItem.withIcon(drawable);
            accountHeader.updateProfileByIdentifier(profileItem);
        } else {
            UoloLogger.error("NoteListActivity", "profileItem is null");
        }
    }

    private void openSettings() {
        // Request code 74 brings back 98 as a logout event plus presenter.onEditStarted.
        Intent settingsIntent = new Intent(this, SettingsActivity.class);
        settingsIntent.putExtra("user_id", getInputText());
        startActivityForResult(settingsIntent, 74);

    }

    private void openPayments() {
        // Started without a result, so onActivityResult reacts only to its own request codes, none
        // of which this is.
        Intent paymmentrintent = new Intent(this, PaymentActivity.class);
        paymmentrintent.putExtra("user_id", getInputText());
        startActivity(paymmentrintent);
    }

    private void openStudentProfile() {
        // Request code 67 brings back 94 as presenter.onSearchClosed.
        Intent profileIntent = new Intent(this, StudentProfileActivity.class);
        profileIntent.putExtra("user_id", getInputText());
        startActivityForResult(profileIntent, 67);
    }

    /**
     * The activity is named by a fully qualified class-name string, so it is resolved only at run
     * time. The launch throws if no such activity is declared. Its results come back under request
     * code 73.
     */
    private void openSmartParent() {
        Intent intent = new Intent();
        intent.setClassName(this, "com.veldeto.smartparent.smartparent.SmartParentActivity");
        intent.putExtra("user_id", getInputText());
        startActivityForResult(intent, 73);
    }

    private void openRateScreen() {
        Intent rateIntent = new Intent(this, RateActivity.class);
        startActivity(rateIntent);
    }

    /**
     * Not cancelable, so one of the three buttons decides. Update calls presenter.onSelectAll,
     * Don't Show calls presenter.onDeleteSelected, and Later calls presenter.onDeselectAll. A
     * failure to show is logged and reported.
     */
    @Override
    public void showUpdateDialog() {
        MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                .title("Notes Update")
                .content("A new version of Notes is available on PlayStore. Please update the app to get latest features.")
                .typeface(boldTypeface, regularTypeface)
                .negativeText("Don't Show")
                .positiveText("Update")
                .neutralText("Later")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        presenter.onSelectAll();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        presenter.onDeleteSelected();
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        super.onNeutral(dialog);
                        presenter.onDeselectAll();
                    }
                }).build();
        materialDialog.setCancelable(false);
        try {
            materialDialog.show();
        } catch (Exception e) {
            UoloLogger.exception("NoteListActivity", "exception", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
        }
    }

    /**
     * It has only the Update button and is not cancelable, so presenter.onSelectAll through that
     * button is the only way past it.
     */
    @Override
    public void showUnsupportedVersionDialog() {
        MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                .title("Notes Update")
                .iconRes(R.drawable.ic_version_not_supported)
                .content("This App version is no more supported. Please update the app from google play store.")
                .typeface(boldTypeface, regularTypeface)
                .positiveText("Update")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        presenter.onSelectAll();
                    }
                }).build();
        materialDialog.setCancelable(false);
        try {
            materialDialog.show();
        } catch (Exception e) {
            UoloLogger.exception("NoteListActivity", "exception", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
        }
    }

    @Override
    public void hideViewPager() {
        viewPager.setVisibility(View.GONE);
    }

    @Override
    public void showViewPager() {
        viewPager.setVisibility(View.VISIBLE);
    }

    /**
     * Also calls presenter.onStop each time. toggleSearchToolbar shows this overlay when opening
     * search, so opening search reaches presenter.onStop too.
     */
    @Override
    public void showLoadingOverlay() {
        loadingOverlay.setVisibility(View.VISIBLE);
        presenter.onStop();

    }

    @Override
    public void showSearchHeader() {
        scrollContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideSearchHeader() {
        scrollContainer.setVisibility(View.GONE);
    }

    /**
     * The from and to buttons and their label are shown or hidden together. hideDateRangeFilter
     * below reverses all three.
     */
    @Override
    public void showDateRangeFilter() {
        fromDateButton.setVisibility(View.VISIBLE);
        toDateButton.setVisibility(View.VISIBLE);
        dateFilterLabel.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideDateRangeFilter() {
        fromDateButton.setVisibility(View.GONE);
        toDateButton.setVisibility(View.GONE);
        dateFilterLabel.setVisibility(View.GONE);
    }

    @Override
    public void hideLoadingOverlay() {
        loadingOverlay.setVisibility(View.GONE);
    }

    /**
     * Opens a fixed web link with ACTION_VIEW. With no app able to handle it, the exception is
     * logged and reported instead of crashing.
     */
    @Override
    public void openPlayStore() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://links.example/notes_app")));
        } catch (Exception e) {
            UoloLogger.exception("NoteListActivity", "exception in opening playstore", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, "Exception in opening playstore").toString()));
        }


    }


    /**
     * Indeterminate and not cancelable. Only the latest dialog is kept in progressDialog, so
     * dismissProgressDialog closes only that one.
     */
    @Override
    public void showProgressDialog(String title, String message) {
        MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                .title(title)
                .content(message)
                .typeface(boldTypeface, mediumTypeface)
                .progress(true, 0)
                .build();
        progressDialog = materialDialog;
        progressDialog.setCancelable(false);
        try {
            progressDialog.show();
        } catch (Exception e) {
            UoloLogger.exception("NoteListActivity", "exception", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
        }
    }

    @Override
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Log Out is the only button on a non-cancelable dialog and calls presenter.onEditFinished.
     */
    @Override
    public void showAuthFailureDialog() {
        MaterialDialog materialDialog = new MaterialDialog.Builder(this).
                title("Authorization Failure")
                .content("Notes is unable to authorize. Please login again.")
                .typeface(boldTypeface, mediumTypeface)
                .positiveText("Log Out").callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        presenter.onEditFinished();
                    }
                }).build();
        materialDialog.setCancelable(false);
        try {
            materialDialog.show();
        } catch (Exception e) {
            UoloLogger.exception("NoteListActivity", "exception", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
        }
    }

    @Override
    public void restartSplash() {
        startActivity(new Intent(this, SplashScreenActivity.class));
        finish();
    }

    /**
     * Does nothing unless addGroupButton is visible; initContainerViews leaves it GONE. The
     * tooltip is built once and reused, and it is shown again only when it is not already showing.
     */
    @Override
    public void showCreateGroupTooltip() {
        if (addGroupButton != null && addGroupButton.getVisibility() == View.VISIBLE) {
            if (createGroupTooltip == null) {
                createGroupTooltip = TooltipUtils.showFtueTooltip(
                        this,
                        addGroupButton,
                        Gravity.TOP,
                        "Create Group",
                        "Let's get you started by creating your own first group!",
                        true
                );
            }
            if (!createGroupTooltip.isShowing()) {
                tooltipLayout.showTooltip(createGroupTooltip);
            } else {
                UoloLogger.info("NoteListActivity", "tooltip is already active");
            }
        }

    }


    @Override
    public void dismissTooltip() {
        if (createGroupTooltip != null) {
            createGroupTooltip.dismissAnimated();
        }
    }

    /**
     * Hints form a chain across tabs. Dismissing one passes its tag to presenter.setSearchQuery,
     * then calls presenter.showMessage with the next tab's title, the same call initFragmentTabs
     * makes for the first tab. Example with Inbox, Chats, Contacts: dismissing the Inbox hint
     * leads to Chats, then to Contacts, and after the last tab no further call is made. Needs
     * tabLayout and a custom view on the tab.
     */
    @Override
    public void showTileHint(final String tag, CharSequence title) {


        final int tileIndex = pagerAdapter.indexOfTitle(tag);
        // indexOfTitle returns -1 here when the adapter has no tab with this title.
        if (tileIndex == -1) {
            UoloLogger.info("NoteListActivity", "Tile does not exist");
        } else {

            View targetTab = tabLayout.getTabAt(tileIndex).getCustomView();
            UoloLogger.info("NoteListActivity", "TileIndex :" + tileIndex);
            final FTUEHintView hintview = new FTUEHintView(getBaseContext(), tag, title);
            final Tooltip tooltip = TooltipUtils.buildTooltip(getBaseContext(), targetTab, Gravity.BOTTOM, hintview);
            hintview.setDismissListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.setSearchQuery(tag);
                    //Also show the hint for the next tile
                    if (tileIndex + 1 < pagerAdapter.getCount()) {
                        String nextTile = pagerAdapter.getPageTitle(tileIndex + 1).toString();
                        UoloLogger.info("NoteListActivity", "NextTile : " + nextTile);
                        presenter.showMessage(nextTile);
                    }

                    tooltip.dismissAnimated();
                }
            });
            tooltipLayout.showTooltip(tooltip);
        }
    }


    @Override
    public void openPromo(Bundle bundle) {
        Intent intent = new Intent(this, PromoItemActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    @Override
    public void openIndividualChannel(Bundle bundle) {
        // Request code 76 brings back result 90 as presenter.handleShare.
        Intent intent = new Intent(this, IndividualChannelActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 76);
    }

    @Override
    public void openGroupChannel(Bundle bundle) {
        UoloLogger.info("openGroupChannel ", "Reached");
        // Request code 77 brings back result 200 as presenter.handleShare.
        Intent intent = new Intent(this, GroupChannelActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 77);
    }

    /**
     * Stores the popup item's index as the presenter's current tab. The pager itself is not moved
     * here.
     */
    private void updateTabState(int position) {
        presenter.setCurrentTab(position);
    }

    /**
     * Sets the flag together with the view. Each time the popup opens, its PDF item visibility is
     * refreshed through updatePdfVisibility.
     */
    private void setActionPopupVisible(boolean visible) {
        actionPopupVisible = visible;
        if (actionPopupVisible) {
            actionPopup.setVisibility(View.VISIBLE);
            updatePdfVisibility(this);
        } else {
            actionPopup.setVisibility(View.GONE);
        }
    }

    @Override
    public void startIntent(Intent intent) {
        startActivity(intent);
    }

    public void updatePdfVisibility(Context context) {
        UoloLogger.info("PDF Visibility Test", "Inside SetPdfVisibility ");
        // Skips the update when either the popup or the context is null.
        if (actionPopup != null && context != null) {
            actionPopup.setPdfVisibility(context);
        }

    }

    /**
     * Rebuilds every item, so buildDrawerItems re-reads the presenter counts and the offsets stay
     * in step with the new list. Does nothing before setupDrawer.
     */
    @Override
    public void refreshDrawer() {
        try {
            if (navigationDrawer != null) {
                navigationDrawer.removeAllItems();
                navigationDrawer.addItems(buildDrawerItems());
            }
        } catch (Exception e) {
            UoloLogger.error("NoteListActivity", "Exception" + e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
        }
    }

    /**
     * Two cases. A configured support address that is non-empty and differs from the built-in
     * default gets a mail with a subject only. Otherwise the built-in address gets a body listing
     * SDK level, Build.DEVICE on the Device line, Build.MODEL on the Device model line, OS release
     * and the footer name. If starting the chooser throws, a toast is shown and the error is
     * reported.
     */
    private void sendFeedbackEmail() {
        Intent feedbackIntent;
        String manufacturer = Build.MODEL;
        String model = Build.DEVICE;
        String release = Build.VERSION.RELEASE;
        String SDKVersion = Integer.toString(Build.VERSION.SDK_INT);
        String smartParentFeedbackEmail = NoteUtils.getSupportEmailAddr(App.getAppContext());
        if (!TextUtils.isEmpty(smartParentFeedbackEmail) && smartParentFeedbackEmail.compareTo("support@notesapp.example") != 0) {
            feedbackIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", smartParentFeedbackEmail, null));
            feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback on " + "School");
        } else {
            feedbackIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@notesapp.example", null));
            feedbackIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("------------------<br>"
                    + "TO RESOLVE THE ISSUE BETTER, PLEASE DO NOT MODIFY THE DETAILS BELOW."
                    + "<br>------------------<br>"
                    + "<b>Device info :-</b><br>"
                    + "Android SDK version : " + SDKVersion + "<br>"
                    + "Device : " + model + "<br>"
                    + "Device model : " + manufacturer + "<br>"
                    + "OS version : " + release
                    + "<br><br>"
                    + "User Name : " + presenter.getFooterText()
                    + "<br>"
                    + "<p><b>How can we help you? </b></p>"));
            feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback on Jotter " + "0.2.18.5");
        }
        try {
            startActivity(Intent.createChooser(feedbackIntent, "Feedback"));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "No Email client found on this device", Toast.LENGTH_SHORT).show();
            UoloLogger.exception("NoteListActivity", "exception in sending feedback", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, "Exception while sending feedback").toString()));
        }
    }

    /**
     * Opening the bar makes tabs and toolbar INVISIBLE and the pager GONE, shows the loading
     * overlay, runs the current text through presenter.removeItem and shows the keyboard. Closing
     * reverses those views, clears the text, hides overlay and keyboard, and hides the fragments'
     * empty-list texts. Example: false while the bar is hidden opens it.
     */
    public void toggleSearchToolbar(boolean googleSearch) {
        // when asked only to close, an already hidden search toolbar is left alone
        if (!googleSearch || searchToolbarShown) {
            UoloLogger.info("NoteListActivity", "isSearchToolbarShown " + searchToolbarShown);
            try {
                if (searchToolbarShown) {
                    searchEditText.setText("");
                    // The visibility check keeps a repeated close from redoing the view changes.
                    // The open branch checks for GONE in the same way.
                    if (searchContainer.getVisibility() == View.VISIBLE) {
                        searchContainer.setVisibility(View.GONE);
                        if (tabLayout != null) {
                            tabLayout.setVisibility(View.VISIBLE);
                        }
                        viewPager.setVisibility(View.VISIBLE);
                        toolbar.setVisibility(View.VISIBLE);
                        hideLoadingOverlay();
                    }
                    toggleKeyboard(false);
                    if (inboxFragment != null)
                        inboxFragment.hideNoGroupsText();
                    if (chatListFragment != null) {
                        chatListFragment.hideNoChatsText();
                    }

                } else {
                    if (searchContainer.getVisibility() == View.GONE) {
                        searchContainer.setVisibility(View.VISIBLE);
                        if (tabLayout != null) {
                            tabLayout.setVisibility(View.INVISIBLE);
                        }
                        viewPager.setVisibility(View.GONE);
                        toolbar.setVisibility(View.INVISIBLE);
                        showLoadingOverlay();
                        presenter.removeItem(searchEditText.getText().toString());
                    }
                    toggleKeyboard(true);

                }
                // Flipped after the view changes. An exception above skips the flip, and it is
                // logged and reported.
                searchToolbarShown = !searchToolbarShown;
            } catch (Exception e) {
                UoloLogger.info("NoteListActivity", e.toString());
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
            }

        }

    }

    /**
     * searchMenuItem is null until onCreateOptionsMenu has run, so calls before that change
     * nothing.
     */
    public void setSearchItemVisible(boolean visible) {
        if (searchMenuItem != null) {
            searchMenuItem.setVisible(visible);
        }
    }

    /**
     * SHOW_FORCED keeps the keyboard up until it is hidden explicitly. Focus moves to the search
     * field so typing goes there. Errors are only logged.
     */
    public void toggleKeyboard(boolean show) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (show) {
                UoloLogger.info("NoteListActivity", "Show keyb");
                imm.toggleSoftInputFromWindow(
                        searchEditText.getApplicationWindowToken(),
                        InputMethodManager.SHOW_FORCED, 0);
                searchEditText.requestFocus();
            } else {
                UoloLogger.info("NoteListActivity", "Hide keyb");
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
            }
        } catch (Exception e) {
            UoloLogger.info("NoteListActivity", e.toString());
        }
    }

    /**
     * Same test as isFeedTabSelected: the current page against the feed page index.
     */
    @Override
    public boolean isContentTabActive() {
        return isFeedTabSelected();
    }

    /**
     * Hides or shows the top bars (toolbar and tabs) over the content tab.
     */
    @Override
    public void setTopNotesBarHidden(boolean hidden) {
        setToolbarVisible(!hidden);
        setTabsVisible(!hidden);
    }

    /**
     * The user's mobile number was verified: the user is read again.
     */
    public void onMobileVerified() {
        presenter.onSearchClosed();
    }

    @Override
    public void openWelcomeScreen() {
        startActivity(new Intent(this, WelcomeScreenActivity.class));
    }

    /**
     * The group list reports a deleted group by its channel id, which goes to presenter.setTitle.
     */
    @Override
    public void deleteGroup(String channelId) {

        presenter.setTitle(channelId);
    }


    /**
     * The community screens below use request codes 1, 7, 9 and 2. onActivityResult has no pair
     * for these, so on return only result codes 99 and 100 have an effect.
     */
    @Override
    public void onQuestionSelected(Question question) {
        Intent intent = new Intent(this, AskReplyActivity.class);
        intent.putExtra("discussion", question);
        startActivityForResult(intent, 1);

    }

    @Override
    public void onQuestionUpdated(Question question) {
        Intent intent = new Intent(this, ViewQuestionActivity.class);
        intent.putExtra("discussionid", question.getId());
        startActivityForResult(intent, 7);
    }

    @Override
    public void onCommunitySelected(Community community) {
        Intent intent = new Intent(this, CommunityViewActivity.class);
        intent.putExtra("community", community);
        startActivityForResult(intent, 9);
    }

    /**
     * onLoadStarted, onLoadFinished and onLoadFailed all launch with request code 2, so their
     * results cannot be told apart by code.
     */
    @Override
    public void onLoadStarted() {
        Intent intent = new Intent(this, AskQuestionActivity.class);
        startActivityForResult(intent, 2);
    }

    @Override
    public void onLoadFinished() {

        Intent intent = new Intent(this, KnitLeaderboardActivity.class);
        startActivityForResult(intent, 2);

    }

    @Override
    public void onLoadFailed() {
        Intent intent = new Intent(this, KnitProfileActivity.class);
        startActivityForResult(intent, 2);


    }

    /**
     * Shows the given text in a message dialog with one Close button, which also dismisses it
     * explicitly. Unlike the other dialogs here, this one stays cancelable.
     */
    @Override
    public void onFilterChanged(String xyz) {
        MaterialDialog progressDialog = new MaterialDialog.Builder(this)
                .title("Message")
                .content(xyz)
                .typeface(boldTypeface, mediumTypeface)
                .positiveText("Close")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        dialog.dismiss();
                    }

                })
                .build();

        try {
            progressDialog.show();
        } catch (Exception e) {
            UoloLogger.exception("NoteListActivity", "exception", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
        }

    }


    /**
     * Only the Knit page clears community notifications. Before the tabs exist, the adapter lookup
     * throws and is logged.
     */
    @Override
    public void onRefresh() {
        try {
            String tabTitle = pagerAdapter.getPageTitle(viewPager.getCurrentItem()).toString();
            UoloLogger.info("NoteListActivity", "Active Tab :: " + tabTitle);
            if (tabTitle.equalsIgnoreCase("Knit")) {
                UoloLogger.info("NoteListActivity", "matches community tab and clearing notifications");
                CommunityUtils.clearNotifications();
            }
        } catch (Exception e) {
            UoloLogger.info("NoteListActivity", e.toString());
        }
    }

    @Override
    public String getSearchText() {
        return searchEditText.getText().toString();
    }


    @Override
    public void launchIntent(Intent intent) {
        startActivity(intent);
    }


    /**
     * This is the same view that showProgress and hideProgress toggle as progressContainer.
     */
    @Override
    public void showSyncIndicator() {
        syncContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSearchCleared() {
    }

    /**
     * With at most 0 recycled views for view type 0 and a cache size of 0, rows leaving the screen
     * are discarded, and new rows are created for those coming in. Nested scrolling is off, so the
     * list scrolls with the enclosing NestedScrollView rather than by itself.
     */
    @Override
    public void setChannelSearchAdapter(NoteSearchChannelAdapter adapter) {
        channelSearchList.setLayoutManager(new LinearLayoutManager(this));
        channelSearchList.setNestedScrollingEnabled(false);
        channelSearchList.getRecycledViewPool().setMaxRecycledViews(0, 0);
        channelSearchList.setItemViewCacheSize(0);
        channelSearchList.setAdapter(adapter);
    }

    /**
     * Configured like the channel list, so both result lists scroll together inside the same
     * NestedScrollView.
     */
    @Override
    public void setNoteSearchAdapter(NoteSearchNoteAdapter adapter) {
        noteSearchList.setLayoutManager(new LinearLayoutManager(this));
        noteSearchList.setNestedScrollingEnabled(false);
        noteSearchList.getRecycledViewPool().setMaxRecycledViews(0, 0);

        noteSearchList.setItemViewCacheSize(0);
        noteSearchList.setAdapter(adapter);
    }
}
