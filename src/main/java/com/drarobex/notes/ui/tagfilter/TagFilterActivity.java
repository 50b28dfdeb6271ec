/*
 * Lists the notes of one channel filtered by a tag, acting as the passive view that
 * TagFilterPresenterImpl drives. onCreate loads the fonts and calls presenter.start. The presenter
 * reads the channel_id and tag intent extras through getChannelId and getTag, then calls
 * showLayout and after it showNotes. Clicking a different tag later triggers showTitle and
 * updateNotes. Every UI change is wrapped in runOnUiThread. On the main thread the block runs at
 * once, which keeps showLayout ahead of showNotes. updateNotes arrives from a background thread
 * and is posted to the main thread.
 */
package com.drarobex.notes.ui.tagfilter;

import android.graphics.Typeface;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.R;
import com.drarobex.notes.BaseActivity;
import com.drarobex.notes.commons.database.noteobject.NoteObjectInterface;
import com.drarobex.notes.noteobject.NoteObjectRecycleAdapter;
import com.drarobex.notes.utils.SpaceItemDecoration;
import com.drarobex.notes.views.CustomLinearLayoutManager;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.animators.OvershootInRightAnimator;

public class TagFilterActivity extends BaseActivity implements TagFilterView {

    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private TextView resultsText;

    private Typeface regularTypeface;
    private Typeface boldTypeface;

    private TagFilterPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Typefaces must exist before presenter.start. That call builds the layout synchronously, and
        // showLayout applies regularTypeface straight away.
        this.regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/Dosis/Dosis-Regular.ttf");
        this.boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/Dosis/Dosis-Bold.ttf");
        presenter = new TagFilterPresenterImpl(this, this);
        presenter.start(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // start may have exited before any adapter was created; release checks for that case.
        presenter.release();
        super.onDestroy();
    }

    @Override
    public void showLayout(final int layout) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                // setContentView must run before the lookups that follow. setupToolbar also reads
                // presenter.getTag, which start has set by this point.
                TagFilterActivity.this.setContentView(layout);
                TagFilterActivity.this.setupToolbar();
                resultsText = (TextView) findViewById(com.veldeto.smartparent.R.id.tag_filter_results);
                resultsText.setTypeface(TagFilterActivity.this.regularTypeface);
            }
        });
    }

    /**
     * After this toast the activity finishes, and start returns without loading anything.
     */
    @Override
    public void showError() {
        Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * The tag appears in the custom title TextView, and the action bar's own title is blanked so
     * it does not show twice. Enabling home-as-up sends the arrow to onOptionsItemSelected.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) TagFilterActivity.this.findViewById(R.id.toolbar);
        toolbarTitle = (TextView) toolbar.findViewById(com.veldeto.smartparent.R.id.toolbar_title_textview);
        toolbarTitle.setTypeface(boldTypeface);
        toolbarTitle.setText("Filter by \"" + presenter.getTag() + "\"");
        TagFilterActivity.this.setSupportActionBar(toolbar);
        ActionBar actionBar = TagFilterActivity.this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("");
    }

    @Override
    public void showNotes(final NoteObjectRecycleAdapter recycleAdapter) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                // The views come from the layout set in showLayout, which has already run because
                // both calls are made from the main thread in that order.
                TagFilterActivity.this.recyclerView = (RecyclerView) TagFilterActivity.this.findViewById(com.veldeto.smartparent.R.id.recycler_view);
                int spacing = TagFilterActivity.this.getResources().getDimensionPixelSize(com.veldeto.smartparent.R.dimen.separator_height);
                TagFilterActivity.this.recyclerView.addItemDecoration(new SpaceItemDecoration(spacing));
                TagFilterActivity.this.recyclerView.setLayoutManager(new CustomLinearLayoutManager(TagFilterActivity.this));
                TagFilterActivity.this.recyclerView.setItemAnimator(new OvershootInRightAnimator());
                // Durations are in milliseconds; adds take 700 against 300 for the rest, so the
                // first appearance of the cards is the slowest animation.
                TagFilterActivity.this.recyclerView.getItemAnimator().setAddDuration(700);
                TagFilterActivity.this.recyclerView.getItemAnimator().setChangeDuration(300);
                TagFilterActivity.this.recyclerView.getItemAnimator().setMoveDuration(300);
                TagFilterActivity.this.recyclerView.getItemAnimator().setRemoveDuration(300);
                TagFilterActivity.this.recyclerView.setAdapter(recycleAdapter);
                // Reports every current item as newly inserted after the adapter is attached, so
                // the item animator plays its add animation on them.
                recycleAdapter.notifyItemRangeInserted(0, recycleAdapter.getItemCount());
                // The count comes from presenter.getNoteCount, which asks the same adapter for its
                // note count.
                TagFilterActivity.this.resultsText.setText("Found " + String.valueOf(TagFilterActivity.this.presenter.getNoteCount()) + " Notes");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // home is the up arrow enabled in setupToolbar; returning true marks the click as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void showTitle(final String tag) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                toolbarTitle.setText("Filter By \"" + tag + "\"");
            }
        });
    }

    @Override
    public void updateNotes(final NoteObjectRecycleAdapter adapter, final ArrayList<NoteObjectInterface> notes) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                // Shows one less than the adapter's item count: an adapter with 5 items shows
                // "Found 4 Notes".
                adapter.refreshNotes();
                adapter.setNotes(notes);
                resultsText.setText("Found " + String.valueOf(adapter.getItemCount() - 1) + " Notes");
            }
        });

    }

    @Override
    public String getChannelId() {
        // Returns null when the extra is missing, and the presenter treats null or empty as an
        // error.
        return this.getIntent().getStringExtra("channel_id");
    }

    @Override
    public String getTag() {
        return this.getIntent().getStringExtra("tag");
    }
}
