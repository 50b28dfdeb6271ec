package com.drarobex.notes.ui.community;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldeto.smartparent.R;
import com.drarobex.notes.BaseActivity;
import com.drarobex.notes.commons.database.communication.NetworkConnectivityEvent;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.community.adapters.LeaderAdapter;
import com.drarobex.notes.community.events.CommunityEvent;
import com.drarobex.notes.community.models.Leader;
import com.drarobex.notes.utils.TypefaceUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Leaderboard screen. Each show method leaves exactly one of the loading, content, offline and
 * retry layouts visible.
 */
public class KnitLeaderboardActivity extends BaseActivity implements KnitLeaderboardView {

    protected EventBus eventBus;
    private KnitLeaderboardPresenter presenter;
    private Typeface lightTypeface;
    private Typeface regularTypeface;
    private Typeface boldTypeface;

    //content layout
    private LinearLayout contentLayout;
    private RecyclerView leaderList;
    private TextView headerLabelOne;
    private TextView headerLabelTwo;
    private TextView headerLabelThree;
    private TextView headerLabelFour;

    //custom toolbar
    private Toolbar toolbar;

    //loading layout
    private RelativeLayout loadingLayout;

    //Offline layout
    private RelativeLayout offlineLayout;
    private TextView offlineMessage;

    //Retry layout
    private RelativeLayout retryLayout;
    private TextView retryMessage;
    private Button retryButton;

    //adapter related
    private LeaderAdapter leaderAdapter;
    private int layoutResId = R.layout.krowd_activity_knit_leaderboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Order matters here. Typefaces must load before initLayout, which applies
        // regularTypeface. initLayout calls setContentView, which must come before any
        // findViewById. The presenter goes last because loadLeaderboard calls showLoading, and that
        // touches all four state layouts.
        initTypefaces();
        initLayout();
        initToolbar();
        initRecyclerView();
        initOfflineViews();
        initRetryViews();
        initPresenter();
    }

    /**
     * init the layout
     */
    private void initLayout() {
        // This must run before the findViewById calls in the other init methods.
        setContentView(layoutResId);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        headerLabelOne = (TextView) findViewById(R.id.header_label_one);
        headerLabelTwo = (TextView) findViewById(R.id.header_label_two);
        headerLabelThree = (TextView) findViewById(R.id.header_label_three);
        headerLabelFour = (TextView) findViewById(R.id.header_label_four);
        headerLabelOne.setTypeface(regularTypeface);
        headerLabelTwo.setTypeface(regularTypeface);
        headerLabelThree.setTypeface(regularTypeface);
        headerLabelFour.setTypeface(regularTypeface);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
    }

    /**
     * init typefaces to be used
     */
    public void initTypefaces() {
        boldTypeface = TypefaceUtils.getTypeface(this, 1);
        regularTypeface = TypefaceUtils.getTypeface(this, 5);
        lightTypeface = TypefaceUtils.getTypeface(this, 3);
    }


    /**
     * init the toolbar
     */
    public void initToolbar() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        //setup custom toolbar
        if (toolbar != null) {
            TextView toolbarTitleTextView = (TextView) findViewById(R.id.toolbar_title_textview);
            toolbarTitleTextView.setText("LeaderBoard");
            toolbarTitleTextView.setTypeface(boldTypeface);

            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * init the recycler view list
     */
    public void initRecyclerView() {

        //set recycler view
        leaderList = (RecyclerView) findViewById(R.id.recycler_view_leaderboard_list);
        leaderAdapter = new LeaderAdapter(this);

        //set up the recycler view list
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getBaseContext());
        leaderList.setLayoutManager(mLayoutManager);
        leaderList.setAdapter(leaderAdapter);
        // Turned off so the list takes no part in nested scrolling with an enclosing scroller.
        leaderList.setNestedScrollingEnabled(false);

        RecyclerView.RecycledViewPool rvp = leaderList.getRecycledViewPool();
        // View type 0 gets no pooled views and there is no attached view cache, so rows are not
        // kept around for reuse.
        rvp.setMaxRecycledViews(0, 0);
        leaderList.setItemViewCacheSize(0);
    }

    /**
     * init the presenter to communicate requests
     */
    public void initPresenter() {

        // Created only after every view is bound, because the first load starts right away.
        this.presenter = new KnitLeaderPresenterImpl(this);
        presenter.loadLeaderboard();
    }


    /**
     * init the offline layout views
     */
    public void initOfflineViews() {
        offlineLayout = (RelativeLayout) findViewById(R.id.offline_layout);
        offlineMessage = (TextView) findViewById(R.id.offline_message);
        offlineMessage.setTypeface(regularTypeface);
    }


    /**
     * init the retry layout views
     */
    public void initRetryViews() {
        retryLayout = (RelativeLayout) findViewById(R.id.retry_layout);
        retryMessage = (TextView) findViewById(R.id.retry_message);
        retryButton = (Button) findViewById(R.id.retry_button);

        retryMessage.setTypeface(regularTypeface);
        retryButton.setTypeface(regularTypeface);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Content is shown first. If a request is still pending, refreshLeaderboard switches
                // straight to the loading layout through loadLeaderboard. If nothing is pending, the
                // content stays.
                showContentOnRetry();
                presenter.refreshLeaderboard();
            }
        });
    }

    /**
     * show only the loading layout
     */
    @Override
    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
        offlineLayout.setVisibility(View.GONE);
    }

    /**
     * show only content
     */
    @Override
    public void showContent() {
        loadingLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.GONE);
        offlineLayout.setVisibility(View.GONE);
    }


    /**
     * show offline on no connection
     */
    @Override
    public void showOffline() {
        contentLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
        offlineLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }


    /**
     * show content online
     */
    public void showContentOnline() {
        // Ends in the same state as showContent; it is used when connectivity returns.
        offlineLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * show retry on issues
     */
    @Override
    public void showRetry() {

        contentLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.VISIBLE);
        offlineLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }


    /**
     * show content on retry
     */
    public void showContentOnRetry() {

        contentLayout.setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.GONE);
        offlineLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }


    /**
     * finish the activity on any menu item, including the up button
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        UoloLogger.info("CommunityDebugLeaderBoardActivity", "Menu Item Clicked");

        item.getItemId();
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * show leaders
     */
    @Override
    public void showLeaders(List<Leader> leaders) {
        leaderAdapter.addLeaders(leaders);
    }


    /**
     * activity context
     */
    @Override
    public Context getActivityContext() {
        return this;
    }

    /**
     * get the application context
     */
    @Override
    public Context getAppContext() {
        return getApplicationContext();
    }


    /**
     * register the eventbus when the activity starts
     */
    @Override
    protected void onStart() {
        // The bus registration lasts from onStart to onStop, so events are handled only while the
        // activity is started.
        super.onStart();
        UoloLogger.info("CommunityDebugLeaderBoardActivity", "registering eventbus");
        registerEventBus();
    }

    /**
     * unregister eventbus when the activity stops
     */
    @Override
    protected void onStop() {
        UoloLogger.info("CommunityDebugLeaderBoardActivity", "unregistering eventbus");
        unregisterEventBus();
        super.onStop();
    }

    /**
     * check for eventbus registration and instantiation
     */
    public void registerEventBus() {
        // The bus instance is fetched once and kept across start and stop cycles.
        if (eventBus == null) {
            UoloLogger.info("CommunityDebugLeaderBoardActivity", "intiating eventbus");
            eventBus = EventBus.getDefault();
        }
        if (!eventBus.isRegistered(this)) {
            UoloLogger.info("CommunityDebugLeaderBoardActivity", "registering eventbus");
            eventBus.register(this);
        }
    }

    /**
     * unregisger the eventbus instance
     */
    public void unregisterEventBus() {
        if (eventBus != null) {
            eventBus.unregister(this);
        }
    }


    /**
     * community event receiver
     */
    public void onEvent(final CommunityEvent event) {
        UoloLogger.info("CommunityDebugLeaderBoardActivity", "CommunityEvent is posted");

        // Handled on the UI thread because refreshLeaderboard can change layouts through showLoading.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (event.getType() == 2) {
                    presenter.refreshLeaderboard();
                } else if (event.getType() == 0) {
                    setResult(100);
                    finish();
                }
            }
        });
    }


    /**
     * network connectiviy event
     */
    public void onEvent(NetworkConnectivityEvent event) {
        UoloLogger.info("CommunityDebugLeaderBoardActivity", "Event Network is posted");

        if (event.getState() == 2 || event.getState() == 3) {
            // Types 2 and 3 both restore the content layout before any pending request is resent.
            showContentOnline();
            presenter.refreshLeaderboard();
        }
    }

}
