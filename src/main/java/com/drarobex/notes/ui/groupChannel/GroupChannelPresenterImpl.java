/*
 * Drives a screen that sends one typed note to several recipients at once and shows a channel's
 * notes, sitting between a GroupChannelView, local repositories and the app-wide EventBus.
 * initialize reads ids from a Bundle and loads the user and channel, then builds the channel
 * object and recycler adapter on a worker thread, handing view updates back through a Handler.
 * Outgoing notes and deletions are posted as WebSocketRequestEvent messages and saved or removed
 * locally, while incoming bus events update the adapter on the main thread. The host calls
 * initialize before resume, pause, register or sending, and release when done.
 */
package com.drarobex.notes.ui.groupChannel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.github.mrengineer13.snackbar.SnackBar;
import com.squareup.picasso.Picasso;
import com.veldeto.smartparent.R;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.Data.ChannelRepository;
import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.communication.IncomingNoteEvent;
import com.drarobex.notes.commons.database.model.Channel;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.database.noteobject.NoteObjectInterface;
import com.drarobex.notes.commons.utils.NetworkUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.commons.utils.WebSocketRequestEvent;
import com.drarobex.notes.communication.NewMyNoteEvent;
import com.drarobex.notes.communication.NotificationCommunicationEvent;
import com.drarobex.notes.communication.RetrievedNotesEvent;
import com.drarobex.notes.communication.UpdateRequestEvent;
import com.drarobex.notes.communication.WebSocketResponseEvent;
import com.drarobex.notes.notechannel.IndividualChannelObject;
import com.drarobex.notes.noteobject.ImageNoteObject;
import com.drarobex.notes.noteobject.IndividualNoteObjectRecyclerAdapter;
import com.drarobex.notes.utils.AppNoteUtils;
import com.drarobex.notes.utils.FileUtils;
import com.drarobex.notes.utils.LetterTileProvider;
import com.drarobex.notes.utils.NotesRecyclerViewCallback;
import com.drarobex.notes.utils.QuickNoteInputUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupChannelPresenterImpl implements GroupChannelPresenter {
    private static final String TAG = "IndieChannelPresenter";
    private GroupChannelView view;
    private ChannelRepository channelRepository;
    private UserRepository userRepository;
    private NoteRepository noteRepository;

    private User user;
    private Channel channel;

    private String userId;
    private String channelId;
    /**
     * Copied from the incoming bundle and written back by saveState; nothing else here reads it.
     */
    String allContacts;

    /**
     * Volatile because loadChannelData assigns this and adapter on a worker thread while
     * main-thread callbacks read them; both stay null until that thread reaches them, which the
     * null checks elsewhere allow for.
     */
    private volatile IndividualChannelObject channelObject;
    private volatile IndividualNoteObjectRecyclerAdapter adapter;

    private Context context;

    private Handler handler;
    private LetterTileProvider tileProvider;
    private int tileSize;
    private int tileFontSize;

    /**
     * Toggled by resume and pause; while false, an incoming note also triggers postNotification.
     */
    private boolean inForeground = true;
    private boolean isParent = false;
    /**
     * Gate for loadMore: the first call after resetLoadRequested only sets it, and only a later
     * call reloads.
     */
    private boolean loadRequested = false;
    private boolean selectionMode = false;
    private List<NoteObjectInterface> selectedNotes = new ArrayList<>();
    /**
     * Space-separated recipient ids from the bundle; sendMessage splits it and then rewrites the
     * spaces as commas.
     */
    String usersList;
    private EventBus eventBus;

    public GroupChannelPresenterImpl(GroupChannelView view) {
        this.view = view;
    }

    @Override
    public void initialize(Bundle savedInstanceState) {
        // The handler and eventBus are set before any early return, so resume, pause and
        // unregister still have them after showErrorAndFinish.
        handler = new Handler();
        eventBus = EventBus.getDefault();
        // A missing bundle, or a missing or empty user_id or channel_id, ends the screen;
        // usersList and allContacts may stay null.
        if (savedInstanceState == null) {
            view.showErrorAndFinish();
            return;
        }
        userId = savedInstanceState.getString("user_id", null);
        channelId = savedInstanceState.getString("channel_id", null);
        usersList = savedInstanceState.getString("usersList", null);
        allContacts = savedInstanceState.getString("allContacts", null);


        if (userId == null || channelId == null || userId.isEmpty() || channelId.isEmpty()) {
            view.showErrorAndFinish();
            return;
        }

        userRepository = new UserRepository(view.getContext());
        channelRepository = new ChannelRepository(view.getContext());
        noteRepository = new NoteRepository(view.getContext());

        user = userRepository.getUserById(userId);

        if (user == null) {
            view.showErrorAndFinish();
            return;
        }

        // A role id of "7" takes the parent path: the child selector shows, send is enabled only
        // when child_references is non-empty, and the typed draft is saved and restored per
        // channel.
        if (user.roleid != null && user.roleid.equals(String.valueOf(7))) {
            view.setChildSelectorVisible(true);
            isParent = true;

            if (user.child_references == null || user.child_references.isEmpty()) {
                view.setSubtitle("");
                view.setSendEnabled(false);
            } else {
                view.setSendEnabled(true);
                view.setSubtitle(String.format("Sending as %s %s", user.fname, user.lname));
            }
        } else {
            // Any other role gets neither the child selector nor an enabled send button.
            view.setChildSelectorVisible(false);
            view.setSendEnabled(false);
        }

        // If no channel has this id, the id is taken as a recipient user id, and an individual
        // channel with that user is built and stored once so later lookups find it.
        channel = channelRepository.getChannelById(channelId);
        if (channel == null) {
            User recipient = userRepository.getUserById(channelId);
            if (recipient == null) {
                view.showErrorAndFinish();
                return;
            }

            channel = NoteUtils.createIndividualChannel(user, recipient);
            if (channel == null) {
                view.showErrorAndFinish();
                return;
            }

            if (!channelRepository.channelExists(channel.id)) {
                channelRepository.createChannel(channel);
            }
        }

        context = view.getContext();

        // Tile size and font size feed the letter-tile avatar that loadAvatar draws when the
        // channel has no bitmap.
        tileSize = context.getResources().getDimensionPixelOffset(R.dimen.channel_object_tile_size);
        tileFontSize = context.getResources().getDimensionPixelSize(R.dimen.channel_object_tile_font_size);
        tileProvider = new LetterTileProvider(context, tileFontSize);

        // Loading runs off the calling thread; until it finishes, channelObject and adapter are
        // null, so sendMessage reports an error and most adapter-dependent methods return early.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadChannelData();
            }
        }).start();
    }

    @Override
    public void release() {
        // Each repository is checked because initialize can return before creating them; the
        // adapter exists only once loadChannelData has run.
        if (userRepository != null) {
            userRepository.clearDatabase();
        }

        if (channelRepository != null) {
            channelRepository.closeDatabase();
        }

        if (noteRepository != null) {
            noteRepository.closeDatabase();
        }

        if (adapter != null) {
            adapter.release();
        }
    }

    @Override
    public boolean isVoiceChatEnabled() {
        return NoteUtils.isVoiceChatEnabled(user);
    }

    @Override
    public boolean isPdfAttachmentEnabled() {
        return NoteUtils.isPDFAttachmentEnabled(user);
    }

    @Override
    public void resume() {
        inForeground = true;
        // Posts the notification event with the current channelId, then syncs the adapter in the
        // background.
        postNotification();
        syncUpdates();

        // For parents the current input text is stored as the draft for channelId, which
        // loadChannelData later puts back into the input.
        if (isParent) {
            QuickNoteInputUtils inputUtils = QuickNoteInputUtils.getInstance();
            if (null == inputUtils) inputUtils = QuickNoteInputUtils.create(view.getContext());
            inputUtils.saveInput(channelId, view.getInputText());
        }
    }

    @Override
    public void pause() {
        inForeground = false;
        postNotification();
    }

    @Override
    public void register() {
        // Falls back to the default bus so register works even if initialize has not run yet.
        if (eventBus == null) eventBus = EventBus.getDefault();
        eventBus.register(this);
    }

    @Override
    public void unregister() {
        if (eventBus != null)
            eventBus.unregister(this);
    }

    @Override
    public void resetLoadRequested() {
        loadRequested = false;
    }

    @Override
    public void clearSelection() {
        // Each note is unmarked and the adapter redrawn only when something was selected; the
        // list, the view and the flag are reset in every case.
        if (!selectedNotes.isEmpty()) {
            for (NoteObjectInterface note : selectedNotes) {
                note.setSelected(false);
            }
            adapter.notifyDataSetChanged();
        }
        selectedNotes.clear();
        view.setSelectionMode(false);
        selectionMode = false;
    }

    /**
     * Resolves channel for the current channelId the same way initialize does, creating and
     * storing an individual channel with that user when none exists; sendMessage calls it once per
     * recipient after moving channelId.
     */
    public void ensureChannel() {
        channel = channelRepository.getChannelById(channelId);
        if (channel == null) {
            User recipient = userRepository.getUserById(channelId);
            if (recipient == null) {
                view.showErrorAndFinish();
                return;
            }

            channel = NoteUtils.createIndividualChannel(user, recipient);
            if (channel == null) {
                view.showErrorAndFinish();
                return;
            }

            if (!channelRepository.channelExists(channel.id)) {
                channelRepository.createChannel(channel);
            }
        }

    }

    @Override
    public void sendMessage() {
        String message = view.getInputText().trim();

        // An empty message opens the composer when voice chat is enabled
        if (message.isEmpty()) {
            if (isVoiceChatEnabled()) {
                // A free-space reading below 1024 blocks the composer with a snackbar; otherwise
                // the composer receives the bundle from saveState.
                if (FileUtils.getFreeStorageSpace() < 1024L) {
                    new SnackBar.Builder((Activity) context).withMessage("Insufficient space on Internal storage")
                            .show();
                } else
                    view.openComposer(saveState());
            } else {
                // Without voice chat an empty message is refused: the trimmed empty text is
                // written back and the input hidden.
                UoloLogger.info(TAG, "isVoiceChatEnabled " + isVoiceChatEnabled());
                view.showMessage("Can not send note with empty message");
                view.setInputText(message);
                view.hideInput();
            }
            return;
        }

        // channelObject is still null until the background load has finished.
        if (user == null || channelObject == null) {
            view.showMessage("Something went wrong.");
            return;
        }
        // Send the note to each selected user in turn
        String[] users = this.usersList.split(" ");
        for (int i = 0; i < users.length; i++) {
            // channelId is left at the last recipient after the loop, so later saveState and
            // notification events use that id.
            channelId = users[i];
            ensureChannel();

            channelObject = new IndividualChannelObject(view.getContext(), channel, userId);
            Note note = new Note();
            // Adding the loop index keeps local ids distinct within one send: a clock of 1000 with
            // three recipients gives 1000, 1001 and 1002.
            note.local_id = String.valueOf(new Date().getTime() + i);
            note.id = note.local_id;
            note.composer_id = user.id;

            note.message = message;
            note.title = "";
            note.tags = "";
            note.mtype = 2;
            note.mmtype = 1;
            note.mmsize = 0;
            note.mmpath = "";
            note.note_type = 1;
            note.src = 1;
            note.capture_ts = new Date();
            // The request is built while channel_id is still empty; only the stored copy gets
            // userId,channelId, after the request is posted.
            note.channel_id = "";
            note.recipient_id = channelObject.getChannelId();
            note.state = 0;
            note.systemCreatedAt = note.capture_ts;
            note.systemCreatedBy = note.composer_id;
            JSONObject jsonObject = null;
            try {
                jsonObject = NoteUtils.getBaseRequest(user, App.getInstance());
                jsonObject.put("request", "compose_note/v3.0");
                jsonObject.put("version", "3.0");
                jsonObject.put("composer_id", user.id);
                jsonObject.put("note", NoteUtils.getNoteRequestData(note));
            } catch (JSONException e) {

                UoloLogger.logException(TAG, "exception", e);
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
                view.showMessage("Something went wrong. Please try again");
                return;
            }

            eventBus.post(new WebSocketRequestEvent(2, jsonObject.toString()));

            // The local copy is marked read and keyed to the user and recipient pair, such as
            // "u0,u2", before insertion.
            note.read_status = 1;
            note.channel_id = userId + "," + channelId;
            noteRepository.insertNote(note);
        }


        //replace space with ,
        usersList = usersList.replace(" ", ",");
        // The comma form, such as "u1,u2", is handed back with result 200 as the finished screen's
        // extra data.
        view.finishWithResult(200, 1, usersList);


        Toast.makeText(context, "Your messages has been sent to all selected contacts",
                Toast.LENGTH_LONG).show();
        view.setInputText("");
    }

    @Override
    public void refresh() {
        // Offline, the view is refreshed at once and a message shown; online, the refresh goes out
        // over the socket and results arrive later through bus events.
        if (!NetworkUtils.isNetworkConnected(view.getContext(), true)) {
            view.refreshView();
            view.showMessage("Please check your network connection");
        } else {
            AppNoteUtils.sendSocketRequest(NoteUtils.swipeToRefresh);
        }
    }

    @Override
    public Bundle saveState() {
        // Carries the same keys initialize reads, so the bundle can start another instance;
        // "multiple" is set to "true" as well.
        Bundle bundle = new Bundle();
        bundle.putString("channel_id", channelId);
        bundle.putString("user_id", userId);
        bundle.putString("usersList", usersList);
        bundle.putString("allContacts", allContacts);
        bundle.putString("multiple", "true");

        return bundle;
    }

    @Override
    public void refreshNote(String noteId) {
        if (adapter == null) {
            UoloLogger.error(TAG, "recycler adapter is null");
            return;
        }

        // The stored note is wrapped and put at position 0; the adapter hears of the insert only
        // when both the wrap and insertNote succeed.
        Note note = noteRepository.getNote(noteId);
        NoteObjectInterface noteObject = AppNoteUtils.createNoteObject(view.getContext(), note);
        if (noteObject != null && channelObject.insertNote(noteObject, 0)) {
            adapter.notifyItemInserted(0);
            view.scrollToPosition(0);
        }
    }

    /**
     * Runs on the worker thread started by initialize; repository and channel work happens here,
     * and each view update is posted through handler.
     */
    private void loadChannelData() {
        channelObject = new IndividualChannelObject(view.getContext(), channel, userId);

        handler.post(new Runnable() {
            @Override
            public void run() {

                view.setTitle(user.fname);
            }
        });
        // Without child references a plain adapter is used; otherwise the adapter gets the
        // children that resolve to stored users, with the user appended last.
        if (user.child_references == null || user.child_references.isEmpty())
            adapter = new IndividualNoteObjectRecyclerAdapter(view.getContext(), userId);
        else {
            List<User> friendsList = new ArrayList<>();
            String friendIdsComma = user.child_references;
            // Empty parts and ids with no stored user are dropped, so "a,,b" where only a is
            // stored yields [a, user].
            String[] friendIds = TextUtils.split(friendIdsComma, ",");
            for (String friendId : friendIds) {
                User friend;
                if (!friendId.isEmpty()) {
                    if ((friend = userRepository.getUserById(friendId)) != null) {
                        friendsList.add(friend);
                    }
                }
            }
            friendsList.add(user);
            adapter = new IndividualNoteObjectRecyclerAdapter(view.getContext(), userId, true, friendsList);
        }

        adapter.setCallback((NotesRecyclerViewCallback) null);
        // The channel's notes are only counted for the log; the adapter starts with an empty list.
        ArrayList<NoteObjectInterface> notes = channelObject.getNotes();
        if(notes != null ) {
            UoloLogger.info(TAG, "notes: " + notes.size());
        }
adapter.setItems(new ArrayList<NoteObjectInterface>());
        handler.post(new Runnable() {
            @Override
            public void run() {
                view.setAdapter(adapter);
            }
        });

        loadAvatar();

        // Restores the parent's saved draft for this channel, creating the input store if needed.
        if (isParent) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    QuickNoteInputUtils inputUtils = QuickNoteInputUtils.getInstance();
                    if (null == inputUtils) inputUtils = QuickNoteInputUtils.create(view.getContext());
                    view.setInputText(inputUtils.getInput(channelId));
                }
            });
        }
    }

    private void loadAvatar() {
        // The channel's bitmap, or else a letter tile of the user's first name, becomes the
        // fallback image.
        Bitmap bitmap = channelObject.getBitmap();
        if (bitmap == null) {
            bitmap = tileProvider.drawLetterTile(user.fname, user.fname, tileSize, tileSize);
        }

        final BitmapDrawable avatarDrawable = new BitmapDrawable(context.getResources(), bitmap);

        handler.post(new Runnable() {
            @Override
            public void run() {
                // With a profile URL, Picasso loads it cropped to 50x50 and shows the fallback
                // while loading and on failure; without one, the fallback is set directly.
                if (!TextUtils.isEmpty(user.profile_pic_url)) {
                    Picasso.with(context)
                            .load(user.profile_pic_url)
                            .placeholder(avatarDrawable)
                            .error(avatarDrawable)
                            .resize(50, 50)
                            .centerCrop()
                            .into(view.getAvatarView());
                } else {
                    view.getAvatarView().setImageDrawable(avatarDrawable);
                }
            }
        });
    }

    /**
     * EventBus calls this on the main thread, so the adapter is touched directly; the inserted
     * count is the item count after addRecentNotes minus the count before.
     */
    public void onEventMainThread(IncomingNoteEvent event) {
        view.refreshView();
        UoloLogger.info(TAG, "IncomingNoteEvent: " + event.getData());

        if (adapter == null) {
            UoloLogger.error(TAG, "recycler adapter is null");
            return;
        }

        int oldCount = adapter.getItemCount();
        channelObject.addRecentNotes();
        int countInserted = adapter.getItemCount() - oldCount;

        // More than one new item is announced as a range at 0, one as a single insert, zero or
        // fewer not at all; 10 items growing to 13 gives a range of 3.
        if (countInserted > 1) {
            UoloLogger.info(TAG, "notify item range inserted: " + countInserted);
            adapter.notifyItemRangeInserted(0, countInserted);
            view.scrollToPosition(0);
        } else if (countInserted > 0) {
            UoloLogger.info(TAG, "notify item inserted: " + countInserted);
            adapter.notifyItemInserted(0);
            view.scrollToPosition(0);
        }

        if (!inForeground) {
            postNotification();
        }
    }

    /**
     * Posted on resume, on pause, and for notes arriving in the background, always with the
     * current channelId.
     */
    private void postNotification() {
        eventBus.post(new NotificationCommunicationEvent(1, channelId));
    }

    private void updateNoteItem(final Note note) {
        if (adapter == null) {
            UoloLogger.error(TAG, "recycler adapter is null");
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                // upsertNote runs on the handler's thread together with the redraw; -1 means there
                // is no position to redraw.
                int pos = channelObject.upsertNote(note);
                if (pos != -1) {
                    adapter.notifyItemChanged(pos);
                }
            }
        });
    }

    private void removeNotesById(final List<String> ids) {
        if (adapter == null) {
            UoloLogger.error(TAG, "recycler adapter is null");
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Each id is refreshed in the channel object, then the whole list is redrawn once.
                for (String id : ids) {
                    channelObject.refreshNote(id);

                }
                adapter.notifyDataSetChanged();

            }
        });
    }

    @Override
    public void loadMore() {
        // The first call after resetLoadRequested only arms the flag and returns; a later call
        // does the reload.
        if (!loadRequested) {
            loadRequested = true;
            return;
        }

        if (channelObject == null || adapter == null) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Notes are copied on a worker thread and swapped back in on the handler's thread
                // along with the redraw.
                final ArrayList<NoteObjectInterface> channelNotes = channelObject.copyNotes();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        channelObject.replaceNotes(channelNotes);
                        adapter.notifyDataSetChanged();

                    }
                });
            }
        }).start();
    }

    public void reloadUser() {
        // Re-reads the user, creating the repository if missing; called from a socket response, so
        // it runs on the posting thread.
        if (userRepository == null) {
            userRepository = new UserRepository(view.getContext());
        }

        if (userId == null || userId.isEmpty()) {
            view.showErrorAndFinish();
            return;
        }

        user = userRepository.getUserById(userId);
        if (user == null) {
            view.showErrorAndFinish();
        }
    }

    @Override
    public void confirmDelete() {
        if (selectedNotes.isEmpty())
            return;

        // Builds a count-aware question: one note gives "Are you sure you want to delete 1 note?",
        // three give "... 3 notes?".
        String message = "Are you sure you want to delete " + selectedNotes.size() + " note";
        if (selectedNotes.size() > 1)
            message += "s";
        message += "?";
        view.showDialog("Delete Notes", message);
    }

    @Override
    public void deleteSelectedNotes() {
        if (selectedNotes.isEmpty())
            return;

        JSONObject jsonObject;
        try {
            jsonObject = NoteUtils.getBaseRequest(user, App.getInstance());
            jsonObject.put("request", "update_notes/v3.1");
            jsonObject.put("version", "3.1");

            // One update request lists every selected note with isdeleted set to 1.
            JSONArray jsonArray = new JSONArray();
            JSONObject temp;

            for (NoteObjectInterface object : selectedNotes) {
                temp = new JSONObject();
                temp.put("id", object.getNoteId());
                temp.put("resptxt", "1");
                temp.put("isdeleted", 1);
                jsonArray.put(temp);
            }
            jsonObject.put("notes", jsonArray);
        } catch (JSONException e) {
            // On a JSON failure nothing is sent or deleted locally; the view leaves selection mode
            // while the selected list is kept.
            UoloLogger.logException(TAG, "exception", e);

            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
            view.showMessage("Unable to delete notes. Please try again later");
            view.setSelectionMode(false);
            return;
        }

        UoloLogger.info(TAG, "send data to websocket: " + jsonObject.toString());
        eventBus.post(new WebSocketRequestEvent(2, jsonObject.toString()));

        // finishDeletion has to run before clearSelection, because it reads selectedNotes, which
        // clearSelection empties.
        finishDeletion();
        clearSelection();
    }

    private void finishDeletion() {
        // Removes the notes from the database, deletes each image note's local file when its path
        // is set and the file exists, then calls loadMore.
        noteRepository.deleteNoteObjects(selectedNotes);

        String mediaPath;
        File mediaFile;
        for (NoteObjectInterface object : selectedNotes) {
            // Media type 3 is an image note; remove its local file
            if (object.getNoteType() == 3) {
                mediaPath = ((ImageNoteObject) object).getMediaPathLocal();
                if (mediaPath != null && !mediaPath.isEmpty()) {
                    mediaFile = new File(mediaPath);
                    if (mediaFile.exists()) {
                        mediaFile.delete();
                    }
                }
            }
        }
        loadMore();
    }

    /**
     * Plain onEvent handlers run on the posting thread, so these only log and delegate; the
     * helpers post their adapter work through handler.
     */
    public void onEvent(NewMyNoteEvent event) {
        UoloLogger.info(TAG, "NewMyNoteEvent : " + event.getNote().id);
        updateNoteItem(event.getNote());
    }

    public void onEvent(RetrievedNotesEvent event) {
        UoloLogger.info(TAG, "RetrievedNoteEvent : ");
        removeNotesById(event.getNoteIds());
    }

    public void onEvent(WebSocketResponseEvent event) {
        // Status 46 reloads the user and refreshes the view, 48 goes to hideLoading, and other
        // codes are ignored.
        if (event.getStatusCode() == 46) {
            reloadUser();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    view.refreshView();
                }
            });
        } else if (event.getStatusCode() == 48) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                }
            });
        }
    }

    private void hideLoading() {
        view.showLoading();
    }

    private void syncUpdates() {
        // Skipped until the adapter exists; otherwise updateData runs on a new thread, followed by
        // an UpdateRequestEvent for channelId.
        if (adapter == null) {
            UoloLogger.error(TAG, "recycler adapter is null");
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                adapter.updateData();
                eventBus.post(new UpdateRequestEvent(1, channelId));
            }
        }).start();
    }
}
