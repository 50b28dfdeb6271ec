/*
 * Shows search results as a list of note rows, each matched by position to the channel the note
 * was posted in. setNotes replaces the list, looks up one channel per note through loadChannels
 * and then asks the RecyclerView to redraw. Each ViewHolder fills a row from a note and its
 * channel, and gets fonts, the current search query and click handling from the Listener passed in
 * at construction.
 */
package com.drarobex.notes.ui.notessearch.adapters;

import android.graphics.Typeface;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldeto.smartparent.R;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.Data.ChannelRepository;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.model.Channel;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.database.noteobject.NoteObjectInterface;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.noteobject.GenericNoteObject;
import com.drarobex.notes.ui.notessearch.helpers.NotesSearchHelper;

import java.util.ArrayList;
import java.util.List;

public class NoteSearchNoteAdapter extends RecyclerView.Adapter<NoteSearchNoteAdapter.ViewHolder> {
    private List<Note> notes;
    /**
     * Kept parallel to notes: the entry at index i is the channel looked up for notes.get(i), and
     * bind treats a null entry as a direct conversation.
     */
    private List<Channel> channels;
    private Listener listener;

    public NoteSearchNoteAdapter(Listener listener) {
        this.listener = listener;
        this.notes = new ArrayList<>();
        this.channels = new ArrayList<>();
    }

    public void setNotes(List<Note> notes) {
        UoloLogger.info("NoteSearchNoteAdapter", "Updating Notes");
        // Channels are cleared together with notes because loadChannels only appends, so any
        // leftover entries would shift every later channel away from its note.
        this.notes.clear();
        this.channels.clear();
        this.notes.addAll(notes);
        loadChannels();
        notifyDataSetChanged();
    }

    /**
     * Adds exactly one lookup result per note, in list order, which keeps channels the same length
     * as notes for onBindViewHolder.
     */
    public void loadChannels() {
        // run() executes the work synchronously on the calling thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                ChannelRepository channelRepository = new ChannelRepository(App.getAppContext());
                for (Note note : notes) {
                    channels.add(channelRepository.getChannelById(note.channel_id));
                }
            }
        }).run();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The same row layout is inflated whatever viewType says, so note types differ only in
        // what bind shows or hides.
        View v  = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_channel_notes_search_note, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Reads the same index from both lists, so this needs the alignment that setNotes and
        // loadChannels set up.
        holder.bind(notes.get(position), channels.get(position));
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Gives the note's type as the view type, so the RecyclerView reuses a row only for
        // another note of the same type.
        return notes.get(position).note_type;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private TextView titleView;
        private TextView channelNameView;
        private TextView messageView;
        private TextView timeView;
        private ImageView iconView;
        private RelativeLayout mediaContainer;
        private LinearLayout container;

        public ViewHolder(View v) {
            super(v);
            rootView = v;
            // Views are looked up first because applyTypefaces sets fonts on the fields that
            // findViews fills.
            findViews();
            applyTypefaces();
        }

        private void findViews() {
            channelNameView = (TextView) rootView.findViewById(R.id.name);
            messageView = (TextView) rootView.findViewById(R.id.title);
            titleView = (TextView) rootView.findViewById(R.id.note_title);
            timeView = (TextView) rootView.findViewById(R.id.time);
            iconView = (ImageView) rootView.findViewById(R.id.icon);
            mediaContainer = (RelativeLayout) rootView.findViewById(R.id.note_media_container);
            container = (LinearLayout) rootView.findViewById(R.id.container);
        }

        private void applyTypefaces() {
            // Uses the outer adapter's listener, which the adapter constructor sets before any
            // holder can be created.
            channelNameView.setTypeface(listener.getBoldTypeface());
            messageView.setTypeface(listener.getRegularTypeface());
            titleView.setTypeface(listener.getRegularTypeface());
            timeView.setTypeface(listener.getRegularTypeface());
        }

        public void bind(final Note note, Channel channel) {
            // Set The Title in the note
            if (TextUtils.isEmpty(note.title)) {
                // A type 1 note with no title hides the title row, while other types with no title
                // show their type name instead.
                if (note.note_type == 1) {
                    titleView.setVisibility(View.GONE);
                } else {
                    titleView.setText(NotesSearchHelper.getTypeName(note.note_type));
                }
            } else {
                titleView.setText(note.title);
                titleView.setVisibility(View.VISIBLE);
            }

            // Set Name
            if (channel == null) {
                User user = null;
                // With no channel, the other party is shown: the recipient when the logged-in user
                // wrote the note, otherwise the composer, for example a message the user sent
                // shows the recipient's first name.
                if (NoteUtils.getLoggedInUserId(App.getAppContext()).equals(note.composer_id)) {
                    user = new UserRepository(App.getAppContext()).getUserById(note.recipient_id);
                } else {
                    user = new UserRepository(App.getAppContext()).getUserById(note.composer_id);
                }
                // Falls back to the literal "User" when the lookup returns no user, just as an
                // unnamed channel shows "Group".
                channelNameView.setText(user == null ? "User" : user.fname);
            } else {
                channelNameView.setText(TextUtils.isEmpty(channel.name) ? "Group" : channel.name);
            }

            // Set time and relevant message
            timeView.setText(NoteUtils.getChatDisplayableTime(note.systemCreatedAt));
            // Only type 1 notes that have text get a snippet built around the current search
            // query, and every other row hides the message line.
            if (note.note_type == 1 && !TextUtils.isEmpty(note.message)) {
                messageView.setText(NotesSearchHelper.getMatchSnippet(note.message, listener.getSearchQuery()));
                messageView.setVisibility(View.VISIBLE);
            } else {
                messageView.setVisibility(View.GONE);
            }

            // If Media Note
            if (note.note_type == 1) {
                mediaContainer.setVisibility(View.GONE);
            } else {
                iconView.setImageDrawable(NotesSearchHelper.getTypeIcon(note.note_type));
            }

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UoloLogger.info("NoteSearchNoteAdapter.ViewHolder", "" + note.note_type);
                    // Wraps the note in a GenericNoteObject so the listener receives it through
                    // NoteObjectInterface.
                    listener.onNoteClick(new GenericNoteObject(App.getAppContext(), note));
                }
            });
        }
    }

    /**
     * Implemented by the screen that hosts the list, which supplies the fonts, the text being
     * searched for and what happens when a note is tapped.
     */
    public interface Listener {
        Typeface getRegularTypeface();
        Typeface getBoldTypeface();
        String getSearchQuery();

        void onNoteClick(NoteObjectInterface noteObject);
    }
}
