package com.drarobex.notes.ui.notessearch.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.veldeto.smartparent.R;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.database.model.Channel;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.quiz.Quiz;
import com.drarobex.notes.commons.utils.DateUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.utils.LetterTileProvider;
import com.drarobex.notes.utils.NotetypeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Lists channels with an avatar, the title and age of the channel's newest note, and an unread
 * badge. The newest-note index is built in the constructor, before any row is bound.
 */
public class NoteSearchChannelAdapter extends RecyclerView.Adapter<NoteSearchChannelAdapter.ViewHolder> {
    private List<Channel> channels;
    private HashMap<String, Note> latestNoteByChannel;
    private Listener listener;

    public NoteSearchChannelAdapter(Listener listener) {
        this.listener = listener;
        this.channels = new ArrayList<>();
        // bind reads latestNoteByChannel without a null check, so the index must exist before the
        // first row is bound.
        loadLatestNotes();
    }

    /**
     * Replaces the whole newest-note index. It does not call notifyDataSetChanged, so rows already
     * on screen keep their old text until they are rebound.
     */
    public void loadLatestNotes() {
        // run() executes the work synchronously on the calling thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Note> notes = new NoteRepository(App.getAppContext()).getChannelGroupedNotes();
                indexLatestNotes(notes);
            }
        }).run();
    }

    // Keeps the newest note for every channel id, including each id of a comma-separated channel_id
    public void indexLatestNotes(List<Note> notes) {
        // A fresh map rather than a cleared one. A null list leaves it empty, so every row then
        // shows "notes".
        this.latestNoteByChannel = new HashMap<>();
        if (notes == null) return;
        for (Note note : notes) {
            String log = "";
            // Empty pieces such as the middle of "12,,34" are skipped. A note with channel_id
            // "12,34" is indexed under "12", "34" and, below, the whole "12,34".
            for (String channelId : TextUtils.split(note.channel_id, ",")) {
                if (!channelId.isEmpty()) {
                    Note olderNote = this.latestNoteByChannel.get(channelId);
                    // Keeps only the last pair of competing note ids, and only for the crash
                    // report below.
                    if (olderNote != null && note != null) {
                        log = olderNote.id + " " + note.id;
                    }
                    // Strict "<", so when two notes have equal timestamps the first one seen
                    // stays.
                    if (olderNote == null || olderNote.systemCreatedAt.compareTo(note.systemCreatedAt) < 0) {
                        this.latestNoteByChannel.put(channelId, note);
                    }
                }
            }
            // Also indexes under the raw channel_id. For a single id this is the same key with the
            // same outcome.
            Note olderNote = this.latestNoteByChannel.get(note.channel_id);
            // A failure here is logged locally and to Crashlytics with the last competing ids, and
            // the loop goes on with the next note.
            try {
                if (olderNote == null || olderNote.systemCreatedAt.compareTo(note.systemCreatedAt) < 0) {
                    this.latestNoteByChannel.put(note.channel_id, note);
                }
            } catch (Exception e) {
                UoloLogger.logException("NoteSearchChannelAdapter", "Exception", e);
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, log).toString()));
            }
        }
    }

    /**
     * Copies into the adapter's own list, so later changes to the caller's list do not show.
     * channels must not be null, because addAll would throw.
     */
    public void setChannels(List<Channel> channels) {
        UoloLogger.info("NoteSearchChannelAdapter", "Updating Channels");
        this.channels.clear();
        this.channels.addAll(channels);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v  = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_channel, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(channels.get(position));
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    /**
     * Views, typefaces and the tile provider are set once per holder. bind resets the per-row
     * text, images and badge on each reuse.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private ImageView avatarView;
        private TextView nameView;
        private TextView titleView;
        private TextView unreadCountView;
        private TextView timeView;
        private RelativeLayout channelLayout;
        private LetterTileProvider letterTileProvider;

        public ViewHolder(View v) {
            super(v);
            rootView = v;

            // Uses the outer listener, so the listener has to be set before any holder is created.
            initTileProvider();
            findViews();
            applyTypefaces();
        }

        private void initTileProvider() {
            letterTileProvider = new LetterTileProvider(App.getAppContext(),
                    App.getAppContext().getResources().getDimensionPixelSize(R.dimen.channel_object_tile_font_size),
                    listener.getTileTypeface());
        }

        public void findViews() {
            nameView = (TextView) rootView.findViewById(R.id.name);
            avatarView = (ImageView) rootView.findViewById(R.id.avatar);
            titleView = (TextView) rootView.findViewById(R.id.title);
            timeView = (TextView) rootView.findViewById(R.id.time);
            unreadCountView = (TextView) rootView.findViewById(R.id.unread_count);
            channelLayout = (RelativeLayout) rootView.findViewById(R.id.channel_content);
        }

        public void applyTypefaces() {
            unreadCountView.setTypeface(listener.getBoldTypeface());
            timeView.setTypeface(listener.getRegularTypeface());
            titleView.setTypeface(listener.getRegularTypeface());
            nameView.setTypeface(listener.getRegularTypeface());
        }

        public void bind(final Channel channel) {
            // Set on every bind so that a recycled holder reports the channel it now shows.
            channelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UoloLogger.info("NoteSearchChannelAdapter.ViewHolder", "onChannelClick");
                    listener.onChannelClick(channel);
                }
            });

            nameView.setText(channel.name);
            // This type always gets the fixed drawable and skips the profile picture and letter
            // tile.
            if (channel.type == 3) {
                avatarView.setImageResource(R.drawable.ic_children);
            } else {
                // Set Image Avatar
                Bitmap letterAvatarBitmap = channel.getProfilePicture();
                // Falls back to a square letter tile drawn from the channel name, tile_size on
                // each side.
                if (letterAvatarBitmap == null) {
                    letterAvatarBitmap = letterTileProvider.drawLetterTile(channel.name, channel.name,
                            App.getAppContext().getResources().getDimensionPixelOffset(R.dimen.channel_object_tile_size),
                            App.getAppContext().getResources().getDimensionPixelOffset(R.dimen.channel_object_tile_size));
                }
                // The same bitmap serves as Picasso's placeholder and error image. The tile shows
                // while the image loads and stays if the URL fails.
                BitmapDrawable drawable = new BitmapDrawable(App.getAppContext().getResources(), letterAvatarBitmap);
                if (!TextUtils.isEmpty(channel.profile_pic_url)) {
                    Picasso.with(listener.getContext())
                            .load(channel.profile_pic_url)
                            .placeholder(drawable)
                            .error(drawable)
                            .into(avatarView);
                } else {
                    avatarView.setImageBitmap(letterAvatarBitmap);
                }
            }

            // With no indexed note the row shows "notes" and no time. It returns before the unread
            // count, so the badge stays hidden even when the count is above zero.
            Note latestNote = latestNoteByChannel.get(channel.id);
            if (latestNote == null) {
                titleView.setText("notes");
                timeView.setText("");
                unreadCountView.setVisibility(View.GONE);
                return;
            }
            String title = latestNote.title;
            // Falls back to a label by note_type only when the note has no title.
            if (title == null || title.isEmpty()) {
                switch (latestNote.note_type) {
                    case 1:
                        title = latestNote.message;
                        break;
                    case 2:
                        title = "CheckList";
                        break;

                    case 3:
                        title = "Image";
                        break;
                    case 4:
                        title = "RSVP Event";
                        break;
                    case 9:
                        UoloLogger.info("NoteSearchChannelAdapter.ViewHolder", "Quiz data :: " + latestNote.message);
                        // Set before parsing, so an exception, which is swallowed, leaves this
                        // label in place.
                        title = "Unsupported Survey. Please update app";
                        try {
                            Gson gson = new Gson();
                            Quiz aQuiz = gson.fromJson(latestNote.message, Quiz.class);
                            if (aQuiz.getQuiztype() == Quiz.TYPE_QUIZ) {
                                if (TextUtils.isEmpty(aQuiz.getTitle())) {
                                    title = "Quiz";
                                } else {
                                    title = aQuiz.getTitle();
                                }
                            } else {
                                if (TextUtils.isEmpty(aQuiz.getTitle())) {
                                    title = "Survey";
                                } else {
                                    title = aQuiz.getTitle();
                                }
                            }
                        } catch (Exception ex) {

                        }
                        break;
                    case 6:
                        title = "Voice Note";
                        break;
                    case 8:
                        title = "Video Note";
                        break;
                    case 7:
                        title = "PDF";
                        break;
                    case 10:
                        title = NotetypeUtils.getTypeLabel(latestNote.extension_type);
                        break;
                    case 11:
                        title = "Unsupported Note. Please update app";
                        break;
                    default:
                        title = "No Title";
                        break;
                }
            }
            titleView.setText(title);

            UoloLogger.info("NoteSearchChannelAdapter.ViewHolderNote Status", ""+latestNote.note_status);
            // Only read_status 2 is bold. The typeface is set on each bind because holders are
            // reused.
            if (latestNote.read_status == 2) {
                titleView.setTypeface(listener.getBoldTypeface());
            } else {
                titleView.setTypeface(listener.getRegularTypeface());
            }

            Date date = latestNote.systemCreatedAt;
            if (date != null) {
                // Buckets by elapsed minutes: under 5 gives "Just Now", and a negative difference
                // lands here too. 5–59 gives "N mins". 60–1439 gives whole hours, truncated, so
                // 150 gives "2 hrs". 1440–2879 gives "Yesterday", meaning 24 to 48 hours ago
                // rather than the calendar day. Anything older shows the date.
                long diffInMins = DateUtils.elapsedSince(date, TimeUnit.MINUTES);
                if (diffInMins < 5) {
                    timeView.setText("Just Now");
                } else if (diffInMins >= 5 && diffInMins < 60){
                    timeView.setText(diffInMins + " mins");
                } else if (diffInMins >= 60 && diffInMins < 1440) {
                    timeView.setText((diffInMins / 60) + " hrs");
                } else if (diffInMins >= 1440 && diffInMins < 2880) {
                    timeView.setText("Yesterday");
                } else {
                    String datetimeString = DateUtils.formatDate(date, "d-MMM-yyyy");
                    timeView.setText(datetimeString);
                }
            } else {
                // A note with no creation date shows "Long Ago".
                timeView.setText("Long Ago");
            }

            int unreadCount = channel.getUnreadNotesCount();
            // A zero or negative count hides the badge.
            if (unreadCount <= 0) {
                unreadCountView.setVisibility(View.GONE);
            } else {
                unreadCountView.setVisibility(View.VISIBLE);
                unreadCountView.setText(String.valueOf(unreadCount));
            }
        }
    }

    /**
     * Typefaces are read when a holder is created. The context is used for Picasso loads, and
     * clicks go to onChannelClick.
     */
    public interface Listener {
        public Typeface getRegularTypeface();
        public Typeface getBoldTypeface();
        public Typeface getTileTypeface();
        public Context getContext();
        public void onChannelClick(Channel channel);
    }
}
