/*
 * Lets the user pick one community from the locally stored list and hands it back to the calling
 * activity. onCreate inflates the layout, loads typefaces and sets up the toolbar. It then fills a
 * RecyclerView whose CommunityAdapter reports taps through onCommunityClick, and the chosen
 * community goes back as the "community" extra with result code 11.
 */
package com.drarobex.notes.ui.community;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.core.widget.NestedScrollView;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.veldeto.smartparent.R;
import com.drarobex.notes.BaseActivity;
import com.drarobex.notes.commons.database.model.community.Community;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.community.adapters.CommunityAdapter;
import com.drarobex.notes.utils.CommunityUtils;
import com.drarobex.notes.utils.TypefaceUtils;

public class CommunitySelectActivity extends BaseActivity implements CommunityItem {

    private Typeface boldTypeface;
    private Typeface titleTypeface;
    private Typeface regularTypeface;

    private RecyclerView recyclerView;

    private CommunityAdapter adapter;
    private NestedScrollView scrollView;

    private Toolbar toolbar;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UoloLogger.info("CommunityDebugCommunitySelectActivity", "AskQuestionActivity Started");
        setContentView(R.layout.activity_community_select);

        bindScrollView();
        // Typefaces must be loaded before setupToolbar, which applies titleTypeface to the title.
        loadTypefaces();
        setupToolbar();
        setupRecyclerView();
    }

    public void bindScrollView() {
        scrollView = (NestedScrollView) findViewById(R.id.content_frame);
    }

    public void loadTypefaces() {
        titleTypeface = TypefaceUtils.getTypeface(this, 1);
        boldTypeface = TypefaceUtils.getTypeface(this, 5);
        regularTypeface = TypefaceUtils.getTypeface(this, 3);
    }

    public void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_question);

        // If the layout has no toolbar, the title and the up arrow are skipped.
        if (toolbar != null) {
            titleView = (TextView) findViewById(R.id.toolbar_title_textview);
            titleView.setText("Select Community");
            titleView.setTypeface(titleTypeface);
            setSupportActionBar(toolbar);

            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        UoloLogger.info("CommunityDebugCommunitySelectActivity", "Menu Item Clicked");

        int id = item.getItemId();

        UoloLogger.info("CommunityDebugCommunitySelectActivity", "Back Clicked " + id + " :: 2131755017");
        // Any menu item, up included, closes the screen without setting a result.
        finish();

        return super.onOptionsItemSelected(item);
    }

    public void finishWithCommunity(Community community) {
        UoloLogger.info("CommunityDebugCommunitySelectActivity", "Close activity has called");

        Intent returnIntent = new Intent();
        returnIntent.putExtra("community", community);
        // setResult must come before finish for the caller to receive the community.
        setResult(11, returnIntent);
        finish();
    }

    public void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_communities);

        UoloLogger.info("CommunityDebugCommunitySelectActivity", "sss");

        adapter = new CommunityAdapter(getBaseContext(), this);
        // The list is filled once, from what CommunityUtils.getCommunities returns at creation,
        // and is not refreshed while the screen is open.
        adapter.addCommunities(CommunityUtils.getCommunities(getBaseContext()));

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // With nested scrolling off, the enclosing NestedScrollView does the scrolling and the
        // list lays out inside it.
        recyclerView.setNestedScrollingEnabled(false);
        // A pool size of zero for view type 0 means rows of that type are not kept for reuse once
        // recycled.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);
    }

    @Override
    public void onCommunityClick(Community community) {
        finishWithCommunity(community);
    }
}
