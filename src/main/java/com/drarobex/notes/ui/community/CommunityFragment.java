/*
 * Shows a scrolling list of community questions with pull-to-refresh, paging when the bottom is
 * reached, a subscribe panel per question, and error and empty states. The views are looked up
 * again and the presenter and adapter are rebuilt in onStart. onStart is also the reload path for
 * swipe refresh, CommunityEvent type 2 and reloadFragment. The presenter gets this fragment as its
 * CommunityHomeView, whose methods fill the list, show errors and set the shared flags. isLoading
 * gates paging, and loadInProgress with shouldRefresh gates the rebuild. Actions that leave the
 * list are forwarded to the host activity through casts of getActivity() to
 * CommunityNoteListCommunicationView.
 */
package com.drarobex.notes.ui.community;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.snackbar.Snackbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.drarobex.notes.App;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.community.Community;
import com.drarobex.notes.commons.database.user.UserObject;
import com.drarobex.notes.commons.utils.NetworkUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.community.adapters.QuestionAdapter;
import com.drarobex.notes.community.events.CommunityEvent;
import com.drarobex.notes.community.models.Question;
import com.drarobex.notes.inhouse.supertooltips.TooltipLayout;
import com.drarobex.notes.ui.notelist.grouplist.GroupListEvent;
import com.drarobex.notes.utils.AppNoteUtils;
import com.drarobex.notes.utils.CommunityUtils;
import com.drarobex.notes.utils.LetterTileProvider;
import com.drarobex.notes.utils.TypefaceUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class CommunityFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,CommunityHomeView {

    /**
     * Stays null until the first registerEventBus call, which sets it to the default bus;
     * unregisterEventBus does nothing while it is null.
     */
    protected EventBus eventBus;
    private Activity activity;
    private int layoutId = R.layout.fragment_community;
    private View rootView;
    /**
     * Base context of the host activity, set by initContext on each rebuild; getContext returns
     * this field, so it is null before the first onStart rebuild.
     */
    private Context context;
    private SwipeRefreshLayout swipeRefresh;
    private NestedScrollView scrollView;
    private RecyclerView questionList;
    private QuestionAdapter questionAdapter;
    private LinearLayoutManager layoutManager;
    private CommunityHomePresenter presenter;
    private LetterTileProvider letterTileProvider;
    private Typeface typefaceRegular;
    private Typeface typefaceMedium;
    private Typeface typefaceBold;
    private TooltipLayout tooltipLayout;
    private FloatingActionsMenu actionsMenu;
    /**
     * Paging gate: while true, reaching the bottom of the scroll view requests no page.
     * startLoading, the scroll trigger, setQuestions and showEmptyState set it; only addQuestions
     * clears it.
     */
    private boolean isLoading = false;
    private CoordinatorLayout coordinatorLayout;
    private Snackbar snackbar;
    private RelativeLayout subscribePanel;
    private RelativeLayout subscribeButton;
    private RelativeLayout subscribeBackdrop;
    /**
     * Set only by showQuestion, which is also the only code that makes the subscribe panel, and so
     * its button, visible.
     */
    private Question selectedQuestion;
    private TextView subscribeTitle;
    private TextView subscribeButtonText;
    private LinearLayout actionsContainer;
    private RelativeLayout actionOneLayout;
    private RelativeLayout actionTwoLayout;
    private RelativeLayout actionThreeLayout;
    private TextView actionOneText;
    private TextView actionTwoText;
    private TextView actionThreeText;
    private RelativeLayout progressOverlay;
    private LinearLayout errorLayout;
    private RelativeLayout loadingLayout;
    private TextView errorText;
    private TextView headerText;
    private Button retryButton;
    private RelativeLayout bannerLayout;
    private TextView bannerText;
    private ImageView bannerImage;
    private TextView bannerSubtitle;
    /**
     * One-shot suppression: showLoading(false) makes the next onStart skip the rebuild, and that
     * skipped onStart sets it back to true.
     */
    private boolean shouldRefresh = true;
    /**
     * True from startLoading until hideLoading(false); while true, onStart skips the rebuild, so a
     * swipe or refresh event during a load starts no second load.
     */
    private boolean loadInProgress = false;
    private TextView emptyText;

    /**
     * The arguments Bundle is empty. Every host call casts getActivity() to
     * CommunityNoteListCommunicationView, so an activity that does not implement it makes those
     * calls throw ClassCastException.
     */
    public static CommunityFragment newInstance(CommunityNoteListCommunicationView communicationView) {
        UoloLogger.info("CommunityDebugHomeFragment","CommunityFragment Instance");
        CommunityFragment fragment = new CommunityFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only rootView and swipeRefresh are set here; every other view field stays null until onStart
     * runs its rebuild.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(layoutId, container, false);
        NoteUtils.sendScreenHit("Knit");
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        swipeRefresh.setOnRefreshListener(this);

        return rootView;
    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * The analytics call is wrapped so a failure there is logged and reported without stopping the
     * refresh.
     */
    @Override
    public void onRefresh() {
        try {
            NoteUtils.sendEventHit("Knit","Knit","Swipe Refresh","Knit Refresh",context);
        }catch (Exception e){
            UoloLogger.info("CommunityDebugHomeFragment",e.toString());
            Crashlytics.logException(e);
        }

        UoloLogger.info("CommunityDebugHomeFragment","Manually Refreshing");
        // onStart is reused as the reload; if a load is still running it only resets
        // shouldRefresh, and the swipe spinner stays until a hideLoading call stops it.
        onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Stores the flag that the next onStart reads; passing false skips exactly one rebuild.
     */
    @Override
    public void showLoading(boolean shouldHide) {
        shouldRefresh = shouldHide;
    }

    /**
     * Order matters: initContext comes first because typefaces, the tile provider and the
     * presenter read context. initMainViews must precede refreshHeaderText (headerText) and
     * startLoading (presenter). initErrorViews and initQuestionList must also precede
     * startLoading, which shows loadingLayout and feeds the adapter.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Rebuild the screen unless a load is running or a single refresh was suppressed
        if (!loadInProgress && shouldRefresh) {
            clearNotifications();

            // Stores "0" as the unread count and posts a GroupListEvent of type 6 on the default
            // bus; addQuestions repeats this for every page.
            clearUnreadCount();
            initContext();
            initTypefaces();
            initMainViews();
            refreshHeaderText();
            initErrorViews();
            initSubscribeViews();
            initHeader();
            initQuestionList();
            initEmptyHook();
            startLoading();
            initScrollListeners();
            initActionButtons();

        } else {
            shouldRefresh = true;
        }
    }

    /**
     * Returns the activity itself, unlike getContext, which returns the activity's base context.
     */
    @Override
    public Context getAppContext() {
        return getActivity();
    }

    public void initContext() {
        context = getActivity().getBaseContext();
        activity = getActivity();
    }

    /**
     * Reads context, so it must run after initContext; the three fields are then used by the
     * header, subscribe, empty and action views.
     */
    public void initTypefaces() {
        typefaceRegular = TypefaceUtils.getTypeface(context, 1);
        typefaceBold = TypefaceUtils.getTypeface(context, 5);
        typefaceMedium = TypefaceUtils.getTypeface(context, 3);
    }

    /**
     * The first two action layouts forward clicks to the host activity. The container is hidden at
     * the end of setup, and setQuestions hides it again on every first page.
     */
    public void initActionButtons() {

        actionsContainer = (LinearLayout) rootView.findViewById(R.id.actions_container);
        actionOneLayout = (RelativeLayout) rootView.findViewById(R.id.action_one_layout);
        actionOneText = (TextView) rootView.findViewById(R.id.action_one_text);
        actionTwoLayout = (RelativeLayout) rootView.findViewById(R.id.action_two_layout);
        actionTwoText = (TextView) rootView.findViewById(R.id.action_two_text);
        actionThreeLayout = (RelativeLayout) rootView.findViewById(R.id.action_three_layout);
        actionThreeText = (TextView) rootView.findViewById(R.id.action_three_text);

        actionOneText.setTypeface(typefaceBold);
        actionTwoText.setTypeface(typefaceBold);
        actionThreeText.setTypeface(typefaceBold);

        actionOneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CommunityNoteListCommunicationView) getActivity()).onLoadFinished();
            }
        });

        actionTwoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CommunityNoteListCommunicationView) getActivity()).onLoadFailed();
            }
        });

        actionsContainer.setVisibility(View.GONE);


    }

    public void initMainViews() {
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinator_layout);
        scrollView = (NestedScrollView) rootView.findViewById(R.id.scroll_view);
        headerText = (TextView) rootView.findViewById(R.id.header_text);


        bannerLayout = (RelativeLayout) rootView.findViewById(R.id.banner_layout);
        bannerText = (TextView) rootView.findViewById(R.id.banner_text);
        bannerImage = (ImageView) rootView.findViewById(R.id.banner_image);
        bannerSubtitle = (TextView) rootView.findViewById(R.id.banner_subtitle);


        actionsMenu = (FloatingActionsMenu) rootView.findViewById(R.id.fab_button);
        // The floating menu acts as a single button: expanding it runs the checks below and then
        // collapses it at once, so it never stays open.
        actionsMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                UoloLogger.info("CommunityDebugHomeFragment","Start Ask Question Activity");
                List<Community> communities = CommunityUtils.getCommunities(context);

                // Connectivity is checked first, so an offline user sees the connection message
                // even when they belong to communities.
                if(!NetworkUtils.isNetworkConnected(context,true)){
                    showSnackbar("Please check your internet connection");
                }else if (communities != null && !communities.isEmpty()) {
                    openAskQuestion();
                }else{
                    showSnackbar("You are not part of any communities");
                }
                actionsMenu.collapse();
            }

            @Override
            public void onMenuCollapsed() {

            }
        });

        progressOverlay = (RelativeLayout) rootView.findViewById(R.id.progress_overlay);
        emptyText = (TextView) rootView.findViewById(R.id.empty_text);

        letterTileProvider = new LetterTileProvider(context, CommunityUtils.getTileFontSize(context));

        // The progress overlay is the paging spinner; it starts hidden and is shown when the
        // bottom of the list triggers a page.
        setProgressVisibility(View.INVISIBLE);

        tooltipLayout = (TooltipLayout) rootView.findViewById(R.id.tooltip_layout);


        // A new presenter is built on every rebuild, with the base context and this fragment as
        // its view.
        presenter = new CommunityHomePresenterImpl(context, this);
    }

    /**
     * Only the error layout is hidden here; loadingLayout is left for startLoading to show.
     */
    public void initErrorViews(){

        errorLayout = (LinearLayout) rootView.findViewById(R.id.error_layout);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loading_layout);

        errorText = (TextView) rootView.findViewById(R.id.error_text);
        retryButton = (Button) rootView.findViewById(R.id.retry_button);


        errorLayout.setVisibility(View.INVISIBLE);

    }

    /**
     * Stops the swipe spinner and hides the error and full-screen loading views; loadInProgress is
     * untouched, since only the boolean overload changes it.
     */
    public void hideLoading(){
        swipeRefresh.setRefreshing(false);
        errorLayout.setVisibility(View.INVISIBLE);
        loadingLayout.setVisibility(View.INVISIBLE);
    }

    public void initSubscribeViews() {
        subscribePanel = (RelativeLayout) rootView.findViewById(R.id.subscribe_panel);
        subscribeBackdrop = (RelativeLayout) rootView.findViewById(R.id.subscribe_backdrop);
        subscribeButton = (RelativeLayout) rootView.findViewById(R.id.subscribe_button);
        subscribeTitle = (TextView) rootView.findViewById(R.id.subscribe_title);
        subscribeButtonText = (TextView) rootView.findViewById(R.id.subscribe_button_text);
        subscribeTitle.setTypeface(typefaceRegular);
        subscribeButtonText.setTypeface(typefaceBold);

        subscribePanel.setVisibility(View.INVISIBLE);
        // Tapping the backdrop only hides the panel and leaves the question's subscription as it
        // was.
        subscribeBackdrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subscribePanel.setVisibility(View.INVISIBLE);

            }
        });

        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subscribePanel.setVisibility(View.INVISIBLE);
                // Toggle locally first, then tell the server
                selectedQuestion.setNotify(!selectedQuestion.isNotify());
                // The adapter gets the changed question so its row shows the new state at once;
                // the presenter receives only the question id.
                questionAdapter.updateQuestion(selectedQuestion);
                presenter.subscribe( selectedQuestion.getId());
            }
        });
    }

    @Override
    public void showMessage(String message) {
        showSnackbar(message);

    }

    /**
     * Keeps the question for the subscribe button and labels the button from its current state: a
     * question with isNotify() true shows "Unsubscribe", one with false shows "Subscribe".
     */
    @Override
    public void showQuestion(Question question) {
        selectedQuestion = question;
        subscribePanel.setVisibility(View.VISIBLE);
        subscribeButtonText.setText(selectedQuestion.isNotify() ? "Unsubscribe" : "Subscribe");
    }

    /**
     * refreshHeaderText has already set this text during onStart; this sets the same message again
     * through the application context and adds the typeface.
     */
    public void initHeader() {
        headerText.setTypeface(typefaceRegular);
        headerText.setText(CommunityUtils.getCommunityMessage(App.getContext()));

    }

    /**
     * A new adapter is built on each rebuild, so earlier rows are dropped until new data arrives.
     * Nested scrolling is off so the outer NestedScrollView does the scrolling that drives paging.
     * View type 0 gets no recycled-view pool and no item cache, so each row view is created fresh.
     */
    public void initQuestionList() {

        questionList = (RecyclerView) rootView.findViewById(R.id.question_list);

        questionAdapter = new QuestionAdapter(this);
        layoutManager = new LinearLayoutManager(context);
        questionList.setLayoutManager(layoutManager);
        questionList.setAdapter(questionAdapter);
        questionList.setNestedScrollingEnabled(false);
        questionList.getRecycledViewPool().setMaxRecycledViews(0, 0);
        questionList.setItemViewCacheSize(0);

    }

    @Override
    public void showError(String errorMessage, final int errorCode){

        // For 502 only a token refresh is requested; the error view, loading view and swipe
        // spinner are left as they were.
        if(errorCode==502){
            UoloLogger.info("CommunityDebugHomeFragment","Not authorized");
            AppNoteUtils.refreshToken();
        }else {

            errorLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.INVISIBLE);
            errorText.setText(errorMessage);
            swipeRefresh.setRefreshing(false);
            // The listener is replaced on each error, so Retry always acts on the latest
            // errorCode; errorCode is final because the inner class captures it.
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    errorLayout.setVisibility(View.INVISIBLE);
                    loadingLayout.setVisibility(View.VISIBLE);

                    // Every code swaps the error view for the loading view. A 502 asks for a new
                    // token; any other code starts a new load.
                    switch (errorCode){

                        case 401:
                            startLoading();
                            break;
                        case 404:
                            startLoading();
                            break;
                        case 502:
                            UoloLogger.info("CommunityDebugHomeFragment","Not authorized");
                            AppNoteUtils.refreshToken();
                            break;
                        default:
                            startLoading();
                            break;
                    }

                }
            });
        }

    }


    public String getUnreadCount() {
        return NoteUtils.getCommunityUnreadCount(App.getContext());
    }

    public void clearUnreadCount() {
        UoloLogger.info("CommunityDebugHomeFragment","Posting Update unread count");
        NoteUtils.setCommunityUnreadCount(App.getContext(), "0");
        EventBus.getDefault().post(new GroupListEvent(6, ""));

    }

    public void setProgressVisibility(int visibility){
        progressOverlay.setVisibility(visibility);
    }

    /**
     * Paging errors appear in a snackbar instead of the full-screen error view. isLoading stays
     * true here, so scrolling to the bottom requests no page; RETRY is the way to ask for one.
     */
    @Override
    public void showLoadMoreError(String errorMessage, final int errorCode) {
        if(errorCode==502){
            UoloLogger.info("CommunityDebugHomeFragment","Not authorized");
            AppNoteUtils.refreshToken();
        }else {
            // Indefinite, so it stays until dismissed. It is kept in the field so dismissSnackbar
            // can hide it when a new page starts or a fresh first page arrives.
            snackbar = Snackbar.make(coordinatorLayout, errorMessage, Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Only 401 and 404 request the page again; for any other code, such as
                            // 500, RETRY just dismisses the snackbar.
                            switch (errorCode) {

                                case 401:
                                    presenter.loadMoreDiscussions();
                                    break;
                                case 404:
                                    presenter.loadMoreDiscussions();
                                    break;
                                case 502:
                                    UoloLogger.info("CommunityDebugHomeFragment", "Not authorized");
                                    AppNoteUtils.refreshToken();
                                    break;
                            }
                            snackbar.dismiss();
                        }
                    });

            snackbar.show();
        }

    }

    /**
     * Overwrites the snackbar field, so dismissSnackbar afterwards reaches only this latest
     * snackbar.
     */
    public void showSnackbar(String message) {
        snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
        snackbar.show();
    }


    public void initEmptyHook() {

    }

    /**
     * Sets both gates: isLoading blocks paging until addQuestions, and loadInProgress blocks
     * onStart rebuilds until hideLoading(false). The full-screen loading view is skipped during a
     * swipe so two spinners are not shown.
     */
    public void startLoading() {
        isLoading = true;

        loadInProgress = true;
        if (!swipeRefresh.isRefreshing()) {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        presenter.loadUser();
        presenter.refreshDiscussions();
        presenter.fetchCommunities();
        presenter.fetchTemplates();

    }


    public void initScrollListeners() {
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {


                // The last child is the scrolled content. Example: child bottom 2000, viewport
                // height 800 and scrollY 1200 give diff 2000 - 2000 = 0, which counts as reaching
                // the bottom.
                View view = v.getChildAt(v.getChildCount() - 1);

                int diff = (view.getBottom() - (v.getHeight() + v
                        .getScrollY()));

                // Reached the bottom: load the next page
                if (diff <= 0) {

                    if(!isLoading){
                        isLoading = true;

                        // Any paging-error snackbar is dismissed before the new page request, so
                        // an old RETRY cannot run alongside it.
                        dismissSnackbar();
                        setProgressVisibility( View.VISIBLE);
                        presenter.loadMoreDiscussions();
                    }
                }
            }
        });


        // Block scrolling while the subscribe panel is shown
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Returning true consumes the touch, so the scroll view does not scroll under the
                // panel.
                return subscribePanel.getVisibility() == View.VISIBLE;

            }
        });
    }

    /**
     * Sets isLoading so no further page is requested, and removes the paging spinner with GONE
     * rather than INVISIBLE; loadInProgress is not changed here.
     */
    @Override
    public void showEmptyState(){
        isLoading = true;
        hideLoading();
        setProgressVisibility(View.GONE);
    }

    @Override
    public void showUser(UserObject userObject) {

    }

    /**
     * Appends a page and clears isLoading so the next bottom reach can request another page; it
     * also zeroes the unread count and refreshes the header on each page.
     */
    @Override
    public void addQuestions(List<Question> questions) {

        UoloLogger.info("CommunityDebugHomeFragment","Size :" +questions.size());
        setProgressVisibility( View.INVISIBLE);
        hideLoading();
        isLoading = false;
        questionAdapter.addQuestions(questions);
        clearUnreadCount();
        refreshHeaderText();

    }

    public void refreshHeaderText(){
        headerText.setText(CommunityUtils.getCommunityMessage(context));
    }

    /**
     * Handles the first page. With 0 questions it shows the empty message and clears
     * loadInProgress. Otherwise it replaces the adapter's contents, makes the background
     * transparent and requests the next page at once without waiting for a scroll. That path
     * leaves loadInProgress as it was.
     */
    @Override
    public void setQuestions(List<Question> questions) {

        UoloLogger.info("CommunityDebugHomeFragment","Intial Size :" +questions.size());
        hideLoading();
        actionsContainer.setVisibility(View.GONE);
        if (questions.size() == 0) {
            showEmptyMessage();
            hideLoading(false);

        } else {
            setProgressVisibility(View.VISIBLE);
            dismissSnackbar();
            emptyText.setVisibility(View.INVISIBLE);

            RelativeLayout mainLayout = ((RelativeLayout) rootView.findViewById(R.id.main_layout));
            mainLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.bpTransparent));

            isLoading = true;
            questionAdapter.clearQuestions();
            questionAdapter.addQuestions(questions);
            presenter.loadMoreDiscussions();

        }
    }

    /**
     * The text depends on how many communities the user has: zero gives the "not part of any
     * communities" message. The background is set to white, while setQuestions sets it back to
     * transparent once questions arrive.
     */
    public void showEmptyMessage(){

        if (CommunityUtils.getCommunities(context).size() == 0) {
            emptyText.setText("You are not part of any communities");
        } else {
            emptyText.setText("You will see questions from your classes here.\nThere are no questions as of now.");
        }

        emptyText.setTypeface(typefaceRegular);
        emptyText.setVisibility(View.VISIBLE);

        RelativeLayout mainLayout = ((RelativeLayout) rootView.findViewById(R.id.main_layout));
        mainLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

    }

    /**
     * Forwards the question to the host activity's onQuestionSelected.
     */
    @Override
    public void updateQuestion(Question question) {
        ((CommunityNoteListCommunicationView) getActivity()).onQuestionSelected(question);
    }

    /**
     * Called from the floating menu once the network and community checks pass; forwards to the
     * host's onLoadStarted.
     */
    public void openAskQuestion() {
        ((CommunityNoteListCommunicationView) getActivity()).onLoadStarted();
    }

    @Override
    public void removeQuestion(Question question) {

        ((CommunityNoteListCommunicationView) getActivity()).onQuestionUpdated(question);
    }

    @Override
    public void showCommunity(Community community) {
        ((CommunityNoteListCommunicationView) getActivity()).onCommunitySelected(community);
    }

    @Override
    public void showTitle(String title) {
        ((CommunityNoteListCommunicationView) getActivity()).onFilterChanged(title);
    }

    /**
     * Forwards to the host's onRefresh; onStart calls it on every rebuild, and a CommunityEvent of
     * type 1 triggers it too.
     */
    public void clearNotifications() {
        ((CommunityNoteListCommunicationView) getActivity()).onRefresh();
    }

    /**
     * The catch covers calls before the first rebuild, when scrollView is still null and scrollTo
     * would throw NullPointerException.
     */
    public void scrollToTop() {
        UoloLogger.info("CommunityDebugHomeFragment","Scroll to start");
        try {
            scrollView.scrollTo(0, 0);
        }catch (Exception e){
            UoloLogger.info("CommunityDebugHomeFragment",e.toString());
        }
    }

    /**
     * Passing false lets the next onStart rebuild and load again; setQuestions passes false on an
     * empty first page.
     */
    @Override
    public void hideLoading(boolean hide){
        this.loadInProgress = hide;
    }

    public void reloadFragment() {
        onStart();
    }

    /**
     * The bus is registered only between onResume and onPause, so a CommunityEvent posted while
     * the fragment is paused is not delivered here.
     */
    @Override
    public void onResume() {
        super.onResume();
        UoloLogger.info("CommunityDebugHomeFragment","Register eventBus");
        registerEventBus();
    }

    @Override
    public void onPause() {
        super.onPause();
        UoloLogger.info("CommunityDebugHomeFragment","Unregistering eventBus");
        unregisterEventBus();
    }

    public void registerEventBus() {
        if (eventBus == null) {
            UoloLogger.info("CommunityDebugHomeFragment","intiating eventbus");
            eventBus = EventBus.getDefault();
        }
        // The isRegistered check keeps a second onResume from registering twice, which the bus
        // rejects with an exception.
        if (!eventBus.isRegistered(this)) {
            UoloLogger.info("CommunityDebugHomeFragment","registering eventbus");
            eventBus.register(this);
        }
    }

    public void unregisterEventBus() {
        if (eventBus != null) {
            eventBus.unregister(this);
        }
    }

    /**
     * EventBus calls this method by its onEvent name on the thread that posted the event. Type 2
     * reloads through runOnUiThread because the reload touches views. Type 1 clears notifications
     * on the posting thread, other types are ignored, and any exception is logged and swallowed.
     */
    public void onEvent(final CommunityEvent event) {
        try {

            UoloLogger.info("CommunityDebugHomeFragment","CommunityEvent is posted");
            if (event.getType() == 2) {
                UoloLogger.info("CommunityDebugHomeFragment","CommunityEvent Refresh event");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reloadFragment();
                    }
                });

            } else if (event.getType() == 1) {
                UoloLogger.info("CommunityDebugHomeFragment","Clearing Notifications");
                clearNotifications();

            }
        }catch (Exception e){
            UoloLogger.info("CommunityDebugHomeFragment",e.toString());
        }
    }

    public void dismissSnackbar(){
        try {
            if (snackbar != null) {
                snackbar.dismiss();
            }
        }catch(Exception e){
            UoloLogger.info("CommunityDebugHomeFragment",e.toString());
        }
    }
}
