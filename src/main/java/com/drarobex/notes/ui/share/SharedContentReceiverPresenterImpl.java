/*
 * Decides whose channels to show for an incoming share and which note type it becomes. onCreate
 * takes the user id from the intent, or else from the stored "logged_in_user"; a missing id or
 * unknown user sends the view to login. Otherwise it sets the layout and, on a background thread,
 * loads channels administered by the user or their children, attaches each channel's latest note
 * and hands a sorted adapter to the view. A tap reaches openChannel through ItemClickCallback,
 * which chooses note type 3 for image MIME types and 1 otherwise.
 */
package com.drarobex.notes.ui.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.drarobex.notes.commons.database.Data.ChannelRepository;
import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.model.Channel;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.database.user.UserObject;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.notechannel.NoteChannelRecyclerAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SharedContentReceiverPresenterImpl implements SharedContentReceiverPresenter {

    private final Context context;
    private SharedContentReceiverView view;
    private ChannelRepository channelRepository;
    private UserRepository userRepository;
    private SharedPreferences prefs;
    private int prefMode = Context.MODE_PRIVATE;
    private UserObject userObject;
    private Handler handler;
    private NoteChannelRecyclerAdapter adapter;
    /**
     * Holds the resolved user id; it is read from the worker thread in loadChannels.
     */
    String sharedUserId;

    public SharedContentReceiverPresenterImpl(SharedContentReceiverView view, Context context) {
        this.view = view;
        this.context = context;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        handler = new Handler();
        prefs = context.getSharedPreferences("app_pref", prefMode);
        sharedUserId = view.getSharedUserId();
        // An empty "user_id" extra is treated like a missing one, so both fall back to the stored
        // login.
        if ((sharedUserId == null) || sharedUserId.isEmpty()) {
            sharedUserId = prefs.getString("logged_in_user", null);
        }
        if (sharedUserId == null) {
            view.redirectToLogin();
        } else {
            UoloLogger.info("TextReceiverPresenter", "user id - " + sharedUserId);
            channelRepository = new ChannelRepository(context);
            userRepository = new UserRepository(context);
            User user = userRepository.getUserById(sharedUserId);
            if (user == null) {
                // An id without a stored User also ends at the login screen, the same as having no
                // id at all.
                view.redirectToLogin();
            } else {
                userObject = new UserObject(user, sharedUserId);
                view.showMessage("SHARED_TEXT");
                view.hideLoading();

                showChannelList();
            }
        }
    }


    public void showChannelList() {
        if (userObject != null) {
            // The layout is set before loading, so the activity's recycler view exists by the time
            // showChannels is called.
            view.setLayout(com.veldeto.smartparent.R.layout.activity_shared_content_receiver);
            loadChannels();
        } else {
            UoloLogger.error("TextReceiverPresenter", "null user");
        }

    }

    private void loadChannels() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> channelIds = userObject.getChildIds();
                // The user's own id is added to the child ids, so channels they administer
                // directly are included.
                channelIds.add(sharedUserId);
                List<Channel> channelList = channelRepository.getChannelsByAdmins(channelIds);

                // An empty list shows the empty state but still builds and passes an empty
                // adapter; only a null list stops here.
                if (channelList == null || channelList.isEmpty()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.showEmptyState();
                        }
                    });
                    if (channelList == null) {
                        return;
                    }
                }

                NoteRepository repository = new NoteRepository(context);
                List<Note> notes = repository.getChannelGroupedNotes();

                // Keyed by channel_id, so if two notes share a channel, the later one in the list
                // wins.
                Map<String, Note> channelNotes = new HashMap<String, Note>();
                if (notes != null) {
                    for (Note note : notes) {
                        channelNotes.put(note.channel_id, note);
                    }
                }

                for (int i = 0; i < channelList.size(); i++) {
                    Channel channel = channelList.get(i);
                    // A channel with no grouped note gets null as its latest note.
                    channel.setLatestNote(channelNotes.get(channel.id));
                }

                adapter = new NoteChannelRecyclerAdapter(context, com.veldeto.smartparent.R.layout.shared_channel_list_view_item, channelList, null);
                adapter.setItemCallback(new ItemClickCallback());
                adapter.sortChannels();
                // This runs on the worker thread; SharedContentReceiverActivity.showChannels moves
                // the adapter to the UI thread.
                view.showChannels(adapter);
            }
        }).start();
    }

    @Override
    public String getUserId() {
        // Returns null until onCreate has found a stored user.
        return (userObject != null) ? userObject.getId() : null;
    }

    private void openChannel(int position) {
        Channel channel = adapter.getChannel(position);
        String mimeType = view.getSharedMimeType();
        int noteType = 1;
        // For example, "image/png" gives type 3, while "text/plain" or a null type stays 1; the
        // activity can still override this with a "notetype" extra.
        if ((mimeType != null) && (mimeType.startsWith("image/"))) {
            noteType = 3;
        }
        view.openNoteCreator(channel, noteType);
    }

    public class ItemClickCallback implements NoteChannelRecyclerAdapter.ItemCallback {

        @Override
        public void onItemClick(View v, int p) {
            openChannel(p);
        }
    }


}
