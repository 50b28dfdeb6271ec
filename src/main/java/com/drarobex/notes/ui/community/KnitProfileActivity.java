/*
 * Shows a community profile fetched by KnitProfilePresenterImpl: avatar, name, title with level
 * badge, points and answer statistics. onCreate loads typefaces, inflates and styles the views,
 * and sets up the toolbar and the offline and retry layouts. It creates the presenter last; the
 * presenter's loadProfile calls back into showLoading and, on success, into showProfile and
 * showContent. Four layouts (loading, content, offline, retry) share the screen, and every show
 * method sets all four so that one is visible. While started, the activity is registered on the
 * default EventBus, where community and connectivity events refresh the profile or close the
 * screen.
 */
package com.drarobex.notes.ui.community;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import com.veldeto.smartparent.R;
import com.drarobex.notes.App;
import com.drarobex.notes.BaseActivity;
import com.drarobex.notes.commons.database.communication.NetworkConnectivityEvent;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.community.events.CommunityEvent;
import com.drarobex.notes.ui.community.common.CircleTransform;
import com.drarobex.notes.utils.CommunityUtils;
import com.drarobex.notes.utils.LetterTileProvider;
import com.drarobex.notes.utils.TypefaceUtils;

import de.greenrobot.event.EventBus;

public class KnitProfileActivity extends BaseActivity implements KnitProfileView {

    /**
     * Fetched on the first registerEventBus call and kept across stops; it is null until onStart
     * has run once.
     */
    protected EventBus eventBus;
    private KnitProfilePresenter presenter;
    private Typeface lightTypeface;
    private Typeface regularTypeface;
    private Typeface boldTypeface;
    /**
     * Draws the initial-letter avatar used when the profile has no picture path.
     */
    private LetterTileProvider letterTileProvider;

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

    //content layout
    private LinearLayout contentLayout;

    //profile section views
    private ImageView avatarView;
    private TextView nameView;
    private TextView titleLabel;
    private TextView titleView;
    private ImageView titleBadgeView;
    private TextView rankLabel;
    private TextView pointsView;

    //answers section
    private TextView answersLabel;
    private TextView questionsLabel;
    private TextView questionsView;
    private TextView upvotesLabel;
    private TextView answersView;
    private TextView bestAnswersView;
    private TextView upvotesView;
    private TextView acceptedView;
    private TextView rejectedView;

    private int layoutResId = R.layout.krowd_activity_knit_profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The order matters. Typefaces come before initViews and the toolbar, offline and retry
        // setup, which all apply them. initViews calls setContentView before any lookup. The
        // presenter goes last because loadProfile calls showLoading, which uses all four state
        // layouts looked up by the earlier steps.
        initTypefaces();
        initViews();
        initToolbar();
        initOfflineViews();
        initRetryViews();
        initPresenter();
    }


    /**
     * init the views for the layout
     */
    private void initViews() {
        // The layout must be set before the lookups below; otherwise findViewById returns null and
        // the typeface calls throw.
        setContentView(layoutResId);

        //layouts
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);

        //init letter tile provider
        letterTileProvider = new LetterTileProvider(App.getContext(), CommunityUtils.getTileFontSize(App.getContext()));

        //init content layout
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);

        avatarView = (ImageView) findViewById(R.id.image_view_profile_leader);
        nameView = (TextView) findViewById(R.id.text_view_profile_name);
        titleLabel = (TextView) findViewById(R.id.text_views_profile_title_label);
        titleView = (TextView) findViewById(R.id.text_views_profile_title);
        titleBadgeView = (ImageView) findViewById(R.id.image_views_profile_badge_icon);
        rankLabel = (TextView) findViewById(R.id.text_view_profile_rank_label);
        pointsView = (TextView) findViewById(R.id.text_view_profile_points);
        answersLabel = (TextView) findViewById(R.id.text_view_profile_answer_detail_label);
        questionsLabel = (TextView) findViewById(R.id.text_view_profile_questions_label);
        questionsView = (TextView) findViewById(R.id.text_view_profile_questions);
        upvotesLabel = (TextView) findViewById(R.id.text_view_profile_upvotes_label);
        answersView = (TextView) findViewById(R.id.text_view_profile_answers);
        bestAnswersView = (TextView) findViewById(R.id.text_view_profile_best_answers);
        upvotesView = (TextView) findViewById(R.id.text_view_profile_accepts);
        acceptedView = (TextView) findViewById(R.id.text_view_profile_accept_percent);
        rejectedView = (TextView) findViewById(R.id.text_view_profile_reject_percent);

        //set text fonts as needed
        nameView.setTypeface(boldTypeface);
        titleLabel.setTypeface(regularTypeface);
        titleView.setTypeface(boldTypeface);
        rankLabel.setTypeface(regularTypeface);
        pointsView.setTypeface(boldTypeface);
        answersLabel.setTypeface(boldTypeface);
        questionsLabel.setTypeface(regularTypeface);
        questionsView.setTypeface(regularTypeface);
        upvotesLabel.setTypeface(regularTypeface);
        answersView.setTypeface(regularTypeface);
        bestAnswersView.setTypeface(regularTypeface);
        upvotesView.setTypeface(regularTypeface);
        acceptedView.setTypeface(regularTypeface);
        rejectedView.setTypeface(regularTypeface);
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
            toolbarTitleTextView.setText("Profile");
            toolbarTitleTextView.setTypeface(boldTypeface);

            setSupportActionBar(toolbar);
            // With up enabled, the home item reaches onOptionsItemSelected, which finishes the
            // activity.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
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
                // Content is shown first. If the profile request is still pending, refreshProfile
                // switches straight to the loading layout through loadProfile.
                showContentOnRetry();
                presenter.refreshProfile();
            }
        });
    }


    /**
     * init the presenter to communicate requests
     */
    public void initPresenter() {

        // The presenter keeps this activity as its view and calls back into it from its request
        // callbacks.
        this.presenter = new KnitProfilePresenterImpl(this);
        presenter.loadProfile();
    }

    /**
     * show profile
     */
    @Override
    public void showProfile(JsonObject profileObject) {
        String profileUrl = profileObject.get("profilepicpathcdn").getAsString();
        // The CDN path is preferred; the plain path is read only when the CDN path is null or
        // empty, as judged by TextUtils.isEmpty.
        if (TextUtils.isEmpty(profileUrl)) {
            profileUrl = profileObject.get("profilepicpath").getAsString();
        }
        String name = profileObject.get("fname").getAsString();
        // If both picture paths are empty, the avatar is a letter tile drawn from the first name
        // and cropped to a circle; otherwise Picasso loads the URL and applies the same circle
        // crop.
        if (TextUtils.isEmpty(profileUrl)) {
            // The name goes into both of drawLetterTile's first two arguments, and width and
            // height are both the community dimension, so the tile is square before the circle
            // crop.
            Bitmap initialBitmap = letterTileProvider.drawLetterTile(name, name, CommunityUtils.getCommunityDimension(App.getContext()), CommunityUtils.getCommunityDimension(App.getContext()));
            CircleTransform ct = new CircleTransform();
            initialBitmap = ct.transform(initialBitmap);
            avatarView.setImageBitmap(initialBitmap);
        } else {
            // Picasso loads asynchronously, so the avatar can appear after the text fields below
            // have been set.
            Picasso.with(App.getContext())
                    .load(profileUrl)
                    .transform(new CircleTransform())
                    .into(avatarView);
        }
        nameView.setText(name);
        // Values are shown as the server sends them, read as strings; only titlevalue is read as
        // an int, to pick the level badge drawable.
        titleView.setText(profileObject.get("title").getAsString());
        pointsView.setText(profileObject.get("points").getAsString());
        titleBadgeView.setImageDrawable(CommunityUtils.getLevelDrawable(App.getContext(), profileObject.get("titlevalue").getAsInt()));
        answersView.setText(profileObject.get("answers").getAsString());
        questionsView.setText(profileObject.get("questions").getAsString());
        // The upvotes count goes into upvotesView, which initViews looked up by the accepts view
        // id.
        upvotesView.setText(profileObject.get("upvotes").getAsString());
        rejectedView.setText(profileObject.get("rejected").getAsString());
    }

    /**
     * on option item selected event, finishes the activity
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        UoloLogger.info("CommunityDebugLeaderBoardActivity", "Menu Item Clicked");

        item.getItemId();
        // finish() runs for any item, including the up button enabled in initToolbar, and the
        // superclass result is then returned.
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * show only the loading layout
     */
    @Override
    public void showLoading() {
        // Each state method sets all four layouts, so calling any of them leaves one visible
        // whatever the previous state was.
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
        // Gives the same visibility as showContent. The connectivity handler calls it before
        // refreshProfile, which may switch to loading.
        contentLayout.setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.GONE);
        offlineLayout.setVisibility(View.GONE);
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
     * activity context
     */
    @Override
    public Context getActivityContext() {
        // The presenter passes this context to CommunityUtils.buildAuthParams.
        return this;
    }

    /**
     * get the application context
     */
    @Override
    public Context getAppContext() {
        // The presenter's failure callback uses this context for the connectivity check.
        return getApplicationContext();
    }


    /**
     * register the eventbus when the activity starts
     */
    @Override
    protected void onStart() {
        // Registration runs on every start and is undone in onStop, so events are handled only
        // between those two calls.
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
        // Unregistering happens before the superclass stop, mirroring onStart, which registers
        // after the superclass start.
        unregisterEventBus();
        super.onStop();
    }

    /**
     * check for eventbus registration and instantiation
     */
    public void registerEventBus() {
        // The default bus is fetched once, and the isRegistered check keeps a second register call
        // for the same subscriber from happening.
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
        // eventBus is null only if onStart never ran, in which case there is nothing to
        // unregister.
        if (eventBus != null) {
            eventBus.unregister(this);
        }
    }


    /**
     * community event receiver
     */
    public void onEvent(final CommunityEvent event) {
        UoloLogger.info("CommunityDebugLeaderBoardActivity", "CommunityEvent is posted");

        // Handled on the UI thread because refreshProfile can change layouts through showLoading.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // Type 2 retries any pending profile request, and type 0 sets result code 100 and
                // closes the activity; other types are ignored.
                if (event.getType() == 2) {
                    presenter.refreshProfile();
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

        // States 2 and 3 show the content layout first and then retry; the retry switches to
        // loading only if the profile request is still pending. Other states change nothing. This
        // handler runs on the posting thread, unlike the CommunityEvent handler.
        if (event.getState() == 2 || event.getState() == 3) {
            showContentOnline();
            presenter.refreshProfile();
        }
    }

}
