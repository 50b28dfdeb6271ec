/*
 * Shows a profile screen for one user: full name, avatar, a channel count and a sorted list of the
 * channels that user shares with the user given as user_id in the launch extras. The activity only
 * binds views and forwards lifecycle calls. UserProfilePresenterImpl reads both ids, fills the
 * name, group text and avatar at once, and later delivers the channel list through setCountText
 * and showChannels on the main thread. A missing id or unknown user ends in showLoadError, which
 * closes the screen.
 */
package com.drarobex.notes.ui.userprofile;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarobex.notes.R;
import com.drarobex.notes.BaseActivity;
import com.drarobex.notes.commons.database.model.Channel;
import com.drarobex.notes.notechannel.NoteChannelRecyclerAdapter;
import com.drarobex.notes.utils.TypefaceUtils;
import com.drarobex.notes.views.CustomLinearLayoutManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

public class UserProfileActivity extends BaseActivity implements UserProfileView {

    private Toolbar toolbar;
    private ImageView avatarView;
    private TextView nameText;
    private TextView countText;
    private TextView groupsText;
    private RecyclerView recyclerView;
    private Typeface labelTypeface;
    private Typeface nameTypeface;

    private UserProfilePresenter presenter;
    /**
     * Owned by this activity and emptied in onDestroy after the presenter has stopped its work.
     */
    private NoteChannelRecyclerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        nameTypeface = TypefaceUtils.getTypeface(getApplicationContext(), 1);
        labelTypeface = TypefaceUtils.getTypeface(getApplicationContext(), 5);

        nameText = (TextView) findViewById(R.id.name_text);
        countText = (TextView) findViewById(R.id.count_text);
        avatarView = (ImageView) findViewById(R.id.avatar_view);
        groupsText = (TextView) findViewById(R.id.groups_text);

        nameText.setTypeface(nameTypeface);
        countText.setTypeface(labelTypeface);
        groupsText.setTypeface(labelTypeface);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(this));
        // The adapter starts with no channels. They arrive later through showChannels, and note
        // details are turned off for this screen.
        adapter = new NoteChannelRecyclerAdapter(this, R.layout.channel_item, null, null);
        adapter.setShowNoteDetails(false);
        recyclerView.setAdapter(adapter);

        // The presenter is built only after every view is bound, because its constructor asks for
        // the context and loadProfile at once writes the name, group text and avatar, or calls
        // showLoadError.
        presenter = new UserProfilePresenterImpl(this);
        presenter.loadProfile(getIntent().getExtras());

        setupToolbar();
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // An empty title stops the toolbar from showing a label, so only the up arrow appears.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ActionBar bar = getSupportActionBar();
        // getSupportActionBar can return null, so the up arrow is only enabled when a bar exists.
        if (bar != null) {
            bar.setDisplayShowHomeEnabled(true);
            bar.setDisplayHomeAsUpEnabled(true);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter goes first so it can mark itself destroyed and close its repositories
        // before the adapter drops its channels.
        presenter.onDestroy();
        if (adapter != null) {
            adapter.clearChannels();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and is handled like the back button.
        // Other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void setCountText(CharSequence text) {
        countText.setText(text);
    }

    @Override
    public void setNameText(CharSequence text) {
        nameText.setText(text);
    }

    @Override
    public void setGroupsText(CharSequence text) {
        groupsText.setText(text);
    }

    @Override
    public void showAvatar(BitmapDrawable drawable) {
        // Goes through getAvatarView, so the placeholder lands in the same ImageView the presenter
        // hands to Picasso.
        getAvatarView().setImageDrawable(drawable);
    }

    @Override
    public ImageView getAvatarView() {
        return avatarView;
    }

    @Override
    public void showChannels(List<Channel> channels) {
        // A TreeSet with this comparator both sorts and removes duplicates. Names are compared
        // lowercased and trimmed, so " Maths" and "maths" count as one channel, and only the first
        // one added is kept.
        TreeSet<Channel> set = new TreeSet<>(new Comparator() {
            @Override
            public int compare(Object lhsObj, Object rhsObj) {
                Channel lhs = (Channel) lhsObj;
                Channel rhs = (Channel) rhsObj;
                return compareChannelNames(lhs, rhs);
            }

            public int compareChannelNames(Channel lhs, Channel rhs) {
                return lhs.name.toLowerCase().trim().compareTo(rhs.name.toLowerCase().trim());
            }
        });
        set.addAll(channels);
        // The adapter gets a new list in the set's sorted order, and refreshChannels then redraws
        // it.
        List<Channel> newList = new ArrayList<Channel>(set);
        adapter.setChannels(newList);
        adapter.refreshChannels();
    }

    @Override
    public Context getContext() {
        // Returns the activity itself, so the presenter's repositories and resource lookups use
        // this activity as their context.
        return this;
    }

    @Override
    public void showLoadError() {
        // The toast is shown before finish, so the message stays visible after the screen closes.
        Toast.makeText(this, "Unable to load user profile", Toast.LENGTH_SHORT).show();
        finish();
    }
}
