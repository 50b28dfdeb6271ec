/*
 * Shows a profile screen with name, count and status texts, an avatar and a list of channels, and
 * implements UserProfileView so a UserProfilePresenterImpl can set these, the channel list and the
 * error state. onCreate inflates the layout, styles the texts and sets up the channel list before
 * passing the intent extras to the presenter. The activity forwards its resume, pause and destroy
 * to the presenter, and a load error ends it with a toast.
 */
package com.drarobex.notes.ui.groupChannel;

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

import com.veldeto.smartparent.R;
import com.drarobex.notes.BaseActivity;
import com.drarobex.notes.commons.database.model.Channel;
import com.drarobex.notes.notechannel.NoteChannelRecyclerAdapter;
import com.drarobex.notes.ui.userprofile.UserProfilePresenter;
import com.drarobex.notes.ui.userprofile.UserProfilePresenterImpl;
import com.drarobex.notes.ui.userprofile.UserProfileView;
import com.drarobex.notes.utils.TypefaceUtils;
import com.drarobex.notes.views.CustomLinearLayoutManager;

import java.util.List;

public class GroupProfileActivity extends BaseActivity implements UserProfileView {
    private ImageView avatarView;
    private TextView detailView;
    private TextView nameView;
    private TextView statusView;
    private RecyclerView notesList;
    private NoteChannelRecyclerAdapter channelAdapter;

    private Typeface boldTypeface;
    private Typeface regularTypeface;

    private UserProfilePresenter presenter;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        // Typefaces are fetched once here and shared by the three text views below.
        boldTypeface = TypefaceUtils.getTypeface(getApplicationContext(), 1);
        regularTypeface = TypefaceUtils.getTypeface(getApplicationContext(), 5);

        nameView = (TextView) findViewById(R.id.textview_name);
        detailView = (TextView) findViewById(R.id.textview_number);
        avatarView = (ImageView) findViewById(R.id.imageview_avatar);
        statusView = (TextView) findViewById(R.id.textview_status);

        nameView.setTypeface(boldTypeface);
        detailView.setTypeface(regularTypeface);
        statusView.setTypeface(regularTypeface);

        notesList = (RecyclerView) findViewById(R.id.list_notes);
        notesList.setLayoutManager(new CustomLinearLayoutManager(this));

        // The adapter starts with no channels and with note details hidden; showChannels fills it
        // later.
        channelAdapter = new NoteChannelRecyclerAdapter(this, R.layout.note_channel_item, null, null);
        channelAdapter.setShowNoteDetails(false);
        notesList.setAdapter(channelAdapter);

        presenter = new UserProfilePresenterImpl(this);
        // Views and the adapter must exist before this call, since loading can call back into the
        // view methods.
        presenter.loadProfile(getIntent().getExtras());

        setupToolbar();
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title is blanked so the toolbar shows only the up arrow enabled below.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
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
        presenter.onDestroy();
        // Channels are cleared after the presenter is destroyed; the null check covers a destroy
        // with no adapter.
        if (channelAdapter != null) channelAdapter.clearChannels();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        // The up arrow behaves like back; other items go to the base class.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void setNameText(CharSequence text) {
        // Name text is written to detailView, the view with id textview_number.
        detailView.setText(text);
    }

    @Override
    public void setCountText(CharSequence text) {
        nameView.setText(text);
    }

    @Override
    public void setGroupsText(CharSequence text) {
        statusView.setText(text);
    }

    @Override
    public void showAvatar(BitmapDrawable drawable) {
    }

    @Override
    public ImageView getAvatarView() {
        return avatarView;
    }

    @Override
    public void showChannels(List<Channel> channels) {
        // The new list is set first, then refreshChannels redraws it.
        channelAdapter.setChannels(channels);
        channelAdapter.refreshChannels();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showLoadError() {
        // The toast is shown before finish closes the screen.
        Toast.makeText(this, "Unable to load user profile", Toast.LENGTH_SHORT).show();
        finish();
    }
}
