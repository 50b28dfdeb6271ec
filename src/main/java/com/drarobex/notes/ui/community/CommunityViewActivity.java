/*
 * Shows one community passed in through the "community" intent extra: a header with a letter-tile
 * avatar, name, creation date and member label, and a list of subscribers loaded through
 * CommunityViewPresenterImpl. The layout is inflated and bound in onStart, not onCreate, so each
 * onStart, including one that a refresh event triggers, rebuilds the views, a new presenter and a
 * new adapter, and requests the subscribers again. The presenter reports back through
 * showSubscribers or showError. An authorization error attempts a token refresh and otherwise
 * sends the user to login, while other errors show an error panel with a retry. The activity is
 * registered on the default EventBus between onStart and onStop and reacts to CommunityEvent types
 * 2 and 0.
 */
package com.drarobex.notes.ui.community;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldeto.smartparent.R;
import com.veldeto.smartparent.utils.CircularImageView;
import com.drarobex.notes.BaseActivity;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.community.Community;
import com.drarobex.notes.commons.login.ui.login.LoginMainActivity;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.community.adapters.CommunitySubscriberAdapter;
import com.drarobex.notes.community.events.CommunityEvent;
import com.drarobex.notes.community.models.Composer;
import com.drarobex.notes.utils.AppNoteUtils;
import com.drarobex.notes.utils.CommunityUtils;
import com.drarobex.notes.utils.LetterTileProvider;
import com.drarobex.notes.utils.TypefaceUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class CommunityViewActivity extends BaseActivity implements CommunityViewView {

    private boolean loading = false;
    private Toolbar toolbar;
    private TextView titleView;

    private Typeface boldTypeface;
    private Typeface titleTypeface;
    private Typeface regularTypeface;

    private CoordinatorLayout coordinatorLayout;

    private Community community;
    private RelativeLayout headerLayout;

    private CircularImageView avatarView;

    private NestedScrollView scrollView;

    private TextView nameView;
    private TextView dateView;
    private TextView countView;

    private RecyclerView subscriberList;
    private LetterTileProvider letterTileProvider;

    protected EventBus eventBus;

    private CommunitySubscriberAdapter subscriberAdapter;
    private CommunityViewPresenter presenter;

    private LinearLayout errorLayout;
    private RelativeLayout contentLayout;
    private TextView errorMessageView;
    private Button retryButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        NoteUtils.sendScreenHit("Knit ViewCommunity Activity");

        // registerEventBus skips registration when this activity is already registered, which
        // matters because onEvent can call onStart again.
        registerEventBus();

        // setContentView here replaces the whole view tree each time, so every lookup and setup
        // below works on fresh views.
        setContentView(R.layout.activity_community_view);

        bindViews();
        initTypefacesAndTile();
        setupToolbar();
        setupSubscriberList();
        bindErrorViews();
        // community must be read before populateHeader and loadSubscribers, which both dereference
        // it; a missing extra leaves it null, and populateHeader then throws a
        // NullPointerException.
        readCommunityFromIntent();
        populateHeader();
        loadSubscribers();
    }

    public void bindViews() {
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.main_content);
        scrollView = (NestedScrollView) findViewById(R.id.content_frame);
        headerLayout = (RelativeLayout) findViewById(R.id.layout_header);

        // A new presenter is made on each onStart, and it receives this activity both as its
        // Context and as its view.
        presenter = new CommunityViewPresenterImpl(this, this);

        // The header starts hidden and takes no space (GONE).
        setHeaderVisibility(View.GONE);
    }

    public void initTypefacesAndTile() {
        titleTypeface = TypefaceUtils.getTypeface(this, 1);
        boldTypeface = TypefaceUtils.getTypeface(this, 5);
        regularTypeface = TypefaceUtils.getTypeface(this, 3);

        // The tile provider must exist before populateHeader, which draws the avatar with it.
        letterTileProvider = new LetterTileProvider(getBaseContext(), CommunityUtils.getTileFontSize(getBaseContext()));
    }

    public void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_question);

        if (toolbar != null) {
            titleView = (TextView) findViewById(R.id.toolbar_title_textview);
            titleView.setText("Community");
            titleView.setTypeface(titleTypeface);
            toolbar.setNavigationIcon(com.drarobex.notes.commons.R.drawable.md_nav_back);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UoloLogger.info("CommunityDebugCommunityViewActivity", "Back Button Clicked");
                }
            });

            setSupportActionBar(toolbar);
        }
    }

    public void setupSubscriberList() {
        subscriberList = (RecyclerView) findViewById(R.id.recycler_view_subscriber_list);
        // Because a fresh adapter is made on each onStart, the rows that showSubscribers appends
        // start from an empty list whenever the screen is rebuilt.
        subscriberAdapter = new CommunitySubscriberAdapter(getBaseContext());

        subscriberList.setLayoutManager(new LinearLayoutManager(this));
        subscriberList.setAdapter(subscriberAdapter);
        subscriberList.setNestedScrollingEnabled(false);
        // Rows of view type 0 are not kept in the pool for reuse.
        subscriberList.getRecycledViewPool().setMaxRecycledViews(0, 0);
    }

    public void readCommunityFromIntent() {
        community = (Community) getIntent().getParcelableExtra("community");
    }

    public void populateHeader() {
        avatarView = (CircularImageView) findViewById(R.id.image_avatar);

        nameView = (TextView) findViewById(R.id.textview_community_name);
        dateView = (TextView) findViewById(R.id.textview_community_date);
        countView = (TextView) findViewById(R.id.textview_community_count);

        nameView.setTypeface(titleTypeface);
        dateView.setTypeface(boldTypeface);
        countView.setTypeface(titleTypeface);

        // The name is passed for both of the first two arguments, and getCommunityDimension for
        // both size arguments.
        Bitmap avatarBitmap = letterTileProvider.drawLetterTile(community.name, community.name, CommunityUtils.getCommunityDimension(getBaseContext()), CommunityUtils.getCommunityDimension(getBaseContext()));
        avatarView.setImageBitmap(avatarBitmap);

        nameView.setText(community.name);
        dateView.setText(CommunityUtils.formatCreatedAt(community.systemCreatedAt));
        // showSubscribers later overwrites this label with a count of the subscribers it loaded.
        countView.setText(CommunityUtils.getMembersLabel(community));
    }

    public void bindErrorViews() {
        errorLayout = (LinearLayout)findViewById(R.id.layout_error);
        contentLayout = (RelativeLayout)findViewById(R.id.layout_content);
        errorMessageView = (TextView)findViewById(R.id.textview_error);
        retryButton= (Button)findViewById(R.id.button_retry);
        // INVISIBLE hides the panel but keeps its space in the layout.
        errorLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides both panels; showSubscribers makes the content visible again right after calling this.
     */
    public void hideError() {
        errorLayout.setVisibility(View.INVISIBLE);
        contentLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showError(String message, final int errorCode) {
        // A 502 never shows the error panel. If AppNoteUtils.refreshToken returns false the user
        // is sent to login; if it returns true, nothing more happens here.
        if (errorCode == 502) {
            UoloLogger.info("CommunityDebugCommunityViewActivity", "Not authorized");

            if (!AppNoteUtils.refreshToken()) {
                redirectToLogin();
            }
        } else {
            errorLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.INVISIBLE);
            errorMessageView.setText(message);
            // The listener is replaced on each error, so retry acts on the latest errorCode. For
            // 404 and for 401 it restores the content panel and reloads the subscribers.
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    errorLayout.setVisibility(View.INVISIBLE);
                    contentLayout.setVisibility(View.VISIBLE);

                    switch (errorCode) {
                        case 404:
                            loadSubscribers();
                            break;

                        case 401:
                            loadSubscribers();
                            break;

                        case 502:
                            UoloLogger.info("CommunityDebugCommunityViewActivity", "Not authorized");

                            if (!AppNoteUtils.refreshToken()) {
                                redirectToLogin();
                            }

                            break;
                    }
                }
            });
        }
    }

    public void redirectToLogin() {
        // new Handler() binds to the calling thread's looper. After 310 ms the login screen starts
        // and this activity finishes, so pressing back does not return here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(CommunityViewActivity.this, LoginMainActivity.class);
                startActivity(intent);
                finish();
            }
        }, 310);
    }

    public void setHeaderVisibility(int visibility) {
        headerLayout.setVisibility(visibility);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        UoloLogger.info("CommunityDebugCommunityViewActivity", "Back Button Clicked");
        return true;
    }

    public void loadSubscribers() {
        presenter.loadSubscribers(community.id);
    }

    @Override
    public void showSubscribers(List<Composer> composers) {
        loading = false;
        hideError();
        contentLayout.setVisibility(View.VISIBLE);
        // The count comes from the number of composers received; for example, 12 subscribers give
        // getMemberCountLabel(12).
        countView.setText(CommunityUtils.getMemberCountLabel(composers.size()));
        subscriberAdapter.addComposers(composers);
    }

    @Override
    protected void onStop() {
        super.onStop();
        UoloLogger.info("CommunityDebugCommunityViewActivity", "unregistering eventbus");
        // Unregistering in onStop pairs with registration in onStart, so events arrive only while
        // the activity is started.
        unregisterEventBus();
    }

    public void registerEventBus() {
        if (eventBus == null) {
            UoloLogger.info("CommunityDebugCommunityViewActivity", "intiating eventbus");
            eventBus = EventBus.getDefault();
        }

        // EventBus rejects registering the same subscriber twice, and onStart can run again
        // through onEvent while the activity is still registered.
        if(!eventBus.isRegistered(this)) {
            UoloLogger.info("CommunityDebugCommunityViewActivity", "registering eventbus");
            eventBus.register(this);
        }
    }
    public void unregisterEventBus() {
        if (eventBus != null) {
            eventBus.unregister(this);
        }
    }

    /**
     * EventBus finds this handler by the onEvent name and its CommunityEvent parameter.
     * runOnUiThread moves the handling to the main thread, whichever thread posted the event. Type
     * 2 reruns onStart to rebuild and reload, type 0 sets result 100 and finishes, and other types
     * are ignored.
     */
    public void onEvent(final CommunityEvent event) {

        try {
            UoloLogger.info("CommunityDebugCommunityViewActivity", "CommunityEvent is posted");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (event.getType() == 2) {
                        UoloLogger.info("CommunityDebugCommunityViewActivity", "CommunityEvent Refresh event");
                        onStart();
                    } else if (event.getType() == 0) {
                        setResult(100);
                        finish();
                    }
                }
            });
        } catch (Exception e) {
            UoloLogger.info("CommunityDebugCommunityViewActivity", e.toString());
        }
    }
}
