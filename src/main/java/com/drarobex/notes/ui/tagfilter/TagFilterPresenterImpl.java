/*
 * Loads a channel's notes for one tag and drives a TagFilterView. start checks the intent extras,
 * then loadChannel builds the layout, the channel and the adapter. It calls Thread.run, not start,
 * so this all happens on the calling thread before onCreate returns. A tag clicked on a card goes
 * through RecyclerViewCallback to changeTag. changeTag updates the channel filter and the title,
 * then reloads the notes on a real background thread. The channel, adapter and tag fields are
 * shared between the first load and every refresh.
 */
package com.drarobex.notes.ui.tagfilter;

import android.content.Context;
import android.os.Bundle;

import com.veldeto.smartparent.R;
import com.drarobex.notes.commons.database.noteobject.NoteObjectInterface;
import com.drarobex.notes.notechannel.GenericChannelObject;
import com.drarobex.notes.noteobject.NoteObjectRecycleAdapter;
import com.drarobex.notes.noteobject.RSVPNoteObject;
import com.drarobex.notes.utils.NotesRecyclerViewCallback;

import java.util.ArrayList;

public class TagFilterPresenterImpl implements TagFilterPresenter {

    private String channelId;
    private final Context context;
    private String tag;
    private TagFilterView view;
    private GenericChannelObject channel;

    private NoteObjectRecycleAdapter adapter;

    public TagFilterPresenterImpl(TagFilterView view, Context context) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void start(Bundle savedInstanceState) {
        channelId = view.getChannelId();
        tag = view.getTag();

        // A missing or empty extra ends the screen through showError before any layout or channel
        // is built, so adapter and channel stay null.
        if (channelId == null || channelId.isEmpty()) {
            view.showError();
            return;
        }

        if (tag == null || tag.isEmpty()) {
            view.showError();
            return;
        }

        view.showMessage("Filter by Tag");
        view.hideLoading();
        loadChannel();
    }

    public void loadChannel() {
        // run() executes on the calling thread, not on a new one
        new Thread(new Runnable() {
            @Override
            public void run() {
                view.showLayout(R.layout.tag_filter_activity);
                // Kept in a field because refreshNotes and changeTag reuse this channel instead of
                // building a new one.
                channel = new GenericChannelObject(context, channelId, tag);
                ArrayList<NoteObjectInterface> notes = channel.getNotes();
                createAdapter(notes);
            }
        }).run();
    }

    private void createAdapter(final ArrayList<NoteObjectInterface> timelineNotes) {
        // Also run on the caller's thread, so showNotes follows showLayout synchronously.
        new Thread(new Runnable() {
            @Override
            public void run() {
                adapter = new NoteObjectRecycleAdapter(timelineNotes, R.layout.card_note, context, null, false);
                adapter.setCallback(new RecyclerViewCallback());
                adapter.setSearchQuery(tag);
                view.showNotes(adapter);
            }
        }).run();
    }

    public void refreshNotes() {
        // start(), unlike the other two methods, so reloadNotes runs off the main thread. The view
        // posts updateNotes back to the UI. The channel and adapter from loadChannel must already
        // exist.
        new Thread(new Runnable() {
            @Override
            public void run() {
                channel.reloadNotes();
                adapter.setSearchQuery(tag);
                ArrayList<NoteObjectInterface> notes = channel.getNotes();
                view.updateNotes(adapter, notes);
            }
        }).start();
    }

    @Override
    public int getNoteCount() {
        // 0 before an adapter exists, for example after start rejected the extras.
        return adapter != null ? adapter.getNoteCount() : 0;
    }

    @Override
    public String getTag() {
        // Read lazily from the view if start has not set the tag yet.
        if (tag == null) {
            tag = view.getTag();
        }
        return tag;
    }

    /**
     * Releases the adapter, which registers with the event bus. The screen calls this when it is
     * destroyed; the adapter is null when the extras were invalid.
     */
    @Override
    public void release() {
        if (adapter != null) {
            adapter.release();
        }
    }

    private void changeTag(String tag) {
        this.tag = tag;
        // The filter is changed before refreshNotes so the reload uses the new tag. The title
        // updates at once and the list follows when the background reload finishes.
        this.channel.setFilter(this.tag);
        view.showTitle(tag);
        refreshNotes();
    }

    /**
     * Reacts only to tag clicks; every other callback either does nothing or returns false.
     */
    private class RecyclerViewCallback implements NotesRecyclerViewCallback {
        @Override
        public boolean onImageClicked(String text) {
            return false;
        }

        @Override
        public boolean onTagClicked(String tagText) {
            boolean selectedNewTag = false;
            // Clicking the tag already shown returns false and changes nothing. A different tag
            // switches the filter and returns true.
            if (!tagText.equals(tag)) {
                changeTag(tagText);
                selectedNewTag = true;
            }
            return selectedNewTag;
        }

        @Override
        public void onQuizAction(String note_id, int position) {
        }

        @Override
        public boolean onRsvpDetailsClicked(String text) {
            return false;
        }

        @Override
        public void showMessage(String text) {

        }

        @Override
        public boolean onNoteClicked(NoteObjectInterface noteObject) {
            return false;
        }

        @Override
        public boolean onRsvpClicked(RSVPNoteObject selected) {
            return false;
        }

        @Override
        public boolean onNoteLongClicked(NoteObjectInterface noteObject) {
            return false;
        }
    }
}
