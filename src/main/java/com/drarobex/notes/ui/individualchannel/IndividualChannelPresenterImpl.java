/*
 * Drives a one-to-one note conversation screen: it reads the user and channel ids from the launch
 * bundle, loads the user, channel and notes from local repositories, and feeds an
 * IndividualNoteObjectRecyclerAdapter that the view displays. onCreate must run first, because it
 * creates the handler, event bus and repositories and then starts loadChannelData on a background
 * thread. That thread builds the channel object and adapter and hands UI work back to the main
 * thread through the handler; until it finishes, adapter is null and most entry points log and
 * return. Outgoing notes and deletions are sent as JSON requests posted on the event bus, while
 * EventBus callbacks for incoming, updated and retrieved notes and socket status codes patch the
 * list in place. Selection lives in selectedNotes plus selectedIds keyed by note id, so it can be
 * rebuilt after a reload replaces the note objects.
 */
package com.drarobex.notes.ui.individualchannel;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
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
import com.drarobex.notes.commons.database.user.UserObject;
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
import com.drarobex.notes.noteobject.RSVPNoteObject;
import com.drarobex.notes.noteobject.RSVPOptionsAdapter;
import com.drarobex.notes.utils.AppNoteUtils;
import com.drarobex.notes.utils.FileUtils;
import com.drarobex.notes.utils.LetterTileProvider;
import com.drarobex.notes.utils.NotesRecyclerViewCallback;
import com.drarobex.notes.utils.QuickNoteInputUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance owns all fields below; they are read and written both on the main thread and on the
 * worker threads its methods start.
 */
public class IndividualChannelPresenterImpl implements IndividualChannelPresenter {


    private static final String TAG = "IndieChannelPresenter";

    private UserRepository userRepository;
    private ChannelRepository channelRepository;
    private NoteRepository noteRepository;

    private String channelId;  // channel_id = user Id in case of individual Channel
    private Channel channel;
    private IndividualChannelObject channelObject;

    UserObject userObject;
    private String userId;
    private User currentUser;
    /**
     * Set in onCreate when the user's role id is "7"; only then is the quick input saved on pause
     * and restored after loading.
     */
    private boolean parent = false;

    private final Context context;

    private EventBus eventBus;
    private IndividualChannelView view;
    private LetterTileProvider tileProvider;

    private IndividualNoteObjectRecyclerAdapter adapter;
    private Handler handler;

    private int tileSize;

    private int tileFontSize;
    /**
     * Starts true and follows onResume and onPause; while false, each incoming note event posts
     * the notification state again.
     */
    private boolean resumed = true;

    /**
     * True while notes are being picked; a plain tap then toggles selection instead of being
     * reported as a click.
     */
    private boolean selectionMode;
    /**
     * The list handed to the adapter in loadChannelData; clearSelection and the image cleanup in
     * finishDeletion walk it.
     */
    private ArrayList<NoteObjectInterface> allNotes = new ArrayList<>();
    private List<NoteObjectInterface> selectedNotes = new ArrayList<>();
    /**
     * Selected note ids kept beside selectedNotes, so reloadNotes can find the selected notes
     * again in a freshly copied list by id.
     */
    HashMap<String, Boolean> selectedIds = new HashMap<>();

    /**
     * Cut-off for deleting older notes: confirmDeleteAll sets it to the creation time of the note
     * at index 0 of the cache, and finishDeletion compares image notes against it.
     */
    private Date sinceDate = new Date();
    /**
     * Starts false, so the first reloadNotes after construction or resetReloadState only sets it
     * and returns; later calls reload.
     */
    private boolean skipNextReload = false;



    /**
     * Only stores the view and context; handler, event bus and repositories are created in
     * onCreate, which has to run before the other methods use them.
     */
    public IndividualChannelPresenterImpl(IndividualChannelView view, Context context) {
        this.view = view;
        this.context = context;
        selectionMode = false;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The Handler is tied to the thread calling onCreate, which is how background work later
        // posts adapter and view updates back to the main thread.
        handler = new Handler();
        eventBus = EventBus.getDefault();

        // With no bundle, no ids or no user, setup stops early and leaves repositories, channel
        // and adapter null; the null checks in onDestroy, onResume and the event handlers cover
        // that state.
        if (bundle == null) {
            view.hideKeyboard();
            return;
        }

        userId = bundle.getString("user_id", null);
        channelId = bundle.getString("channel_id", null);

        if (userId == null || channelId == null || userId.isEmpty() || channelId.isEmpty()) {
            view.hideKeyboard();
            return;
        }

        userRepository = new UserRepository(view.getViewContext());
        channelRepository = new ChannelRepository(view.getViewContext());
        noteRepository = new NoteRepository(view.getViewContext());





        // Opening the channel marks its notes read locally; only when that succeeds is an
        // UpdateRequestEvent posted for this channel.
        if (noteRepository.markChannelNotesRead(channelId)) {
            UoloLogger.info(TAG, "Marking all notes as read");
            eventBus.post(new UpdateRequestEvent(1, channelId));
        } else {
            UoloLogger.info(TAG, "Marking all notes as read failed");
        }

        currentUser = userRepository.getUserById(userId);
        // The UserObject is built before the null check, so it may wrap a null user.
        userObject = new UserObject(currentUser, userId);
        //Check for null
        if (currentUser == null) {
            view.hideKeyboard();
            return;
        }

        // Role id "7" enables the send button and parent mode; the footer names the sender only
        // when the user has child references.
        if (currentUser.roleid != null && currentUser.roleid.equals(String.valueOf(7))) {
            view.setButtonEnabled(true);
            parent = true;

            if (currentUser.child_references != null && !currentUser.child_references.isEmpty()) {
                view.setLoading(true);
                view.setFooterText("Sending as " + currentUser.fname + " " + currentUser.lname);
            } else {
                view.setFooterText("");
                view.setLoading(false);
            }
        } else {
            view.setButtonEnabled(false);
            view.setLoading(false);
        }

        // When no stored channel exists, channelId is taken as the other user's id; a one-to-one
        // channel is built from both users and saved unless a channel with that id is already
        // stored.
        channel = channelRepository.getChannelById(channelId);

        if (channel == null) {
            User buddy = userRepository.getUserById(channelId);
            if (buddy == null) {
                view.hideKeyboard();
                return;
            }

            channel = NoteUtils.createIndividualChannel(currentUser, buddy);

            // if null is returned
            if (channel == null) {
                view.hideKeyboard();
                return;
            }
            if (!channelRepository.channelExists(channel.id)) {
                channelRepository.createChannel(channel);
            }
        }


        Context viewContext = view.getViewContext();

        //Create bitmap icon programmetically
        Resources resources = viewContext.getResources();
        // Tile size and font size feed the LetterTileProvider, which draws the fallback avatar in
        // loadChannelAvatar.
        tileSize = resources.getDimensionPixelOffset(R.dimen.channel_object_tile_size);
        tileFontSize = resources.getDimensionPixelSize(R.dimen.channel_object_tile_font_size);
        // initialize the tileProvider
        tileProvider = new LetterTileProvider(viewContext, tileFontSize);

        // Load the channel and chatter data on background thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadChannelData();
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        // Each repository exists only if onCreate got past its id checks, hence the null guards;
        // the user repository is cleared rather than closed.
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
    public void onResume() {
        resumed = true;
        // Resuming reports the notification state and, once the adapter exists, refreshes its data
        // and asks for the channel's notes to be marked read on a worker thread.
        postNotificationState();
        markNotesRead();

        if (adapter != null) {
            adapter.stopAudioService();
        }
    }

    @Override
    public void onPause() {
        resumed = false;
        // resumed is already false here, so incoming notes keep posting the state until the next
        // resume.
        postNotificationState();

        if (parent) {
            QuickNoteInputUtils qInput = QuickNoteInputUtils.getInstance();
            // The input is saved under channelId on every pause, for parents only.
            // loadChannelData reads it back.
            if (qInput == null) {
                qInput = QuickNoteInputUtils.create(view.getViewContext());
            }
            // The text is stored under channelId, so each channel keeps its own draft.
            qInput.saveInput(channelId, view.getChannelCode());
        }
    }

    // register the event here
    @Override
    public void registerEventBus() {
        // registerEventBus may be called before onCreate, so the default bus is fetched here if
        // needed.
        if (eventBus == null) {
            eventBus = EventBus.getDefault();
        }
        eventBus.register(this);
    }

    @Override
    public void unregisterEventBus() {
        if (eventBus != null) {
            eventBus.unregister(this);
        }
    }

    @Override
    public boolean isVoiceChatEnabled() {
        // Both feature checks pass currentUser to NoteUtils; reloadUser can replace that user
        // after a socket event.
        return NoteUtils.isVoiceChatEnabled(currentUser);
    }

    @Override
    public boolean isPdfAttachmentEnabled() {
        return NoteUtils.isPDFAttachmentEnabled(currentUser);
    }

    @Override
    public void stopAudio() {
        if (adapter != null) {
            adapter.stopAudioService();
        }
    }

    @Override
    public void resetReloadState() {
        // After this, the next reloadNotes call only re-arms the flag instead of reloading.
        skipNextReload = false;
    }

    //Onclick Listener For the topPanel Send Button
    @Override
    public void sendNote() {


        // An empty box sends no text: with voice chat on it opens the channel-posts screen with
        // both ids, unless FileUtils reports free storage below 1024; without voice chat it shows
        // an error and resets the input.
        String message = view.getChannelCode().trim();

        if (message.isEmpty()) {
            if (isVoiceChatEnabled()) {
                long freeSpace = FileUtils.getFreeStorageSpace();
                if (freeSpace < 1024) {
                    // The snackbar builder takes an Activity, so the context given to the
                    // constructor has to be one on this path.
                    new SnackBar.Builder((Activity) context)
                            .withMessage("Insufficient space on Internal storage")
                            .show();


                } else {
                    Bundle args = new Bundle();
                    args.putString("user_id", userId);
                    args.putString("channel_id", channelId);

                    view.showChannelPosts(args);
                }
            } else {
                view.showSnackBar("Can not send note with empty message");
                view.setEmptyText(message);
                view.hideEmptyState();
            }
            return;
        }

        // channelObject is set by loadChannelData on a worker thread, so a send made before that
        // finishes stops here.
        if (currentUser == null || channelObject == null) {
            view.setSubtitle("Something went wrong.");
            return;
        }

        Note note = new Note();

        // The capture time in milliseconds is used as both the local id and the id of the new
        // note.
        note.local_id = String.valueOf(new Date().getTime());
        note.id = note.local_id;
        note.composer_id = currentUser.id;
        note.message = message;
        note.title = "";
        note.tags = "";
        // note_type 1 is what copySelectedMessage and updateSelectionUi treat as a text note, and
        // state 0 is what onNoteLongClicked and onRsvpClicked treat as unsent.
        note.mtype = 2;
        note.mmtype = 1;
        note.mmsize = 0L;
        note.mmpath = "";
        note.note_type = 1;
        note.src = 1;
        note.capture_ts = new Date();
        // channel_id stays empty while the request is built; the recipient is the channel id of
        // the channel object.
        note.channel_id = "";
        note.recipient_id = channelObject.getChannelId();
        note.state = 0;
        note.systemCreatedAt = note.capture_ts;
        note.systemCreatedBy = note.composer_id;

        JSONObject request;
        try {
            // A JSONException aborts the send before anything is posted or stored, and is logged
            // locally and to Crashlytics.
            request = NoteUtils.getBaseRequest(currentUser, note, App.getContext());
            request.put("request", "compose_note/v3.0");
            request.put("version", "3.0");
            request.put("composer_id", currentUser.id);
            request.put("note", NoteUtils.getNoteRequestData(note));
        } catch (JSONException e) {
            UoloLogger.logException(TAG, "JSONException", e);
            Exception ex = new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e,null).toString());
            Crashlytics.logException(ex);
            view.setSubtitle("Something went wrong. Please try again");
            return;
        }

        // Only after the request is posted is the local copy marked read and given the composite
        // channel id, e.g. user "a" and channel "b" give "a,b"; it is then stored and put at the
        // top of the list.
        eventBus.post(new WebSocketRequestEvent(2, request.toString()));
        note.read_status = 1;
        note.channel_id = userId + "," + channelId;
        noteRepository.insertNote(note);
        addNoteToList(note);
        view.setEmptyText("");
        view.setTitleResId(90);

    }

    @Override
    public void refresh() {
        // Without a connection the input is cleared and a subtitle shown; otherwise a
        // swipe-to-refresh socket request is sent, and its results arrive later as events.
        if (!(NetworkUtils.isNetworkConnected(view.getViewContext(),true))) {
            view.clearInput();
            view.setSubtitle("Please check your network connection");
        } else
            AppNoteUtils.sendSocketRequest(NoteUtils.swipeToRefresh);
    }

    @Override
    public void loadMoreNotes() {
        UoloLogger.info(TAG, "get more notes");
        // If the adapter for the recyclerView is null return
        if (adapter == null) {
            UoloLogger.error(TAG, "recycler adapter is null");
            return;
        }

        // load the older notes on a background thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // cache the old notes here
                final ArrayList<NoteObjectInterface> olderNotes = channelObject.loadOlderNotes();

                // insert notes on the main thread
                // if olderNotes.size() == 0 no insertion is made
                if (olderNotes.size() != 0)
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Older notes go after the current cache: with 20 cached and 10
                            // loaded, they are inserted at 20 and the adapter is told about
                            // positions 20 to 29.
                            int index = IndividualChannelPresenterImpl.this.channelObject.getCachedNotes().size();
                            if (IndividualChannelPresenterImpl.this.channelObject.insertNotes(olderNotes, index)) {
                                IndividualChannelPresenterImpl.this.adapter.notifyItemRangeInserted(index, olderNotes.size());
                            }
                        }
                    });
            }
        }).start();

    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getChannelId() {
        return channelId;
    }

    // Add a newly created note to the channel list
    private void addNoteToList(final Note note) {
        // Uses channelObject and adapter without checks; sendNote checks channelObject first. A
        // null note object or a failed insert leaves the list unchanged.
        NoteObjectInterface noteObject = AppNoteUtils.createNoteObject(view.getViewContext(), note);
        if (noteObject != null)
            if (channelObject.insertNote(noteObject, 0)) {
                adapter.notifyItemInserted(0);
                view.setIconResId(0);
            }

    }

    @Override
    public void addNote(final String noteId) {
        if (adapter == null) {
            UoloLogger.error(TAG, "recycler adapter is null");
            return;
        }

        // The note is read from the repository on the calling thread and placed at the top of the
        // list.
        Note note = noteRepository.getNote(noteId);


        NoteObjectInterface noteObject = AppNoteUtils.createNoteObject(view.getViewContext(), note);
        if (noteObject != null) {
            if (channelObject.insertNote(noteObject, 0)) {
                adapter.notifyItemInserted(0);
                view.setIconResId(0);
            }
        }
    }

    // Get the new notes for the recycler view here
    @Override
    public void addNewNotes(final ArrayList<String> noteIds) {
        if (adapter == null) {
            UoloLogger.error(TAG, "recycler adapter is null");
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // get all the items to be added to the list
                // and create in one fell swoop an ArrayList of NoteObjectInterface
                final ArrayList<NoteObjectInterface> notes = new ArrayList<>();
                // Ids whose note cannot be turned into an object are skipped, so the batch can be
                // smaller than noteIds; the notified range uses the real batch size.
                for (String noteId : noteIds) {
                    UoloLogger.info(TAG, "new note: " + noteId);
                    Note note = noteRepository.getNote(noteId);

                    NoteObjectInterface noteObject = AppNoteUtils.createNoteObject(view.getViewContext(), note);
                    if (noteObject == null) {
                        UoloLogger.error(TAG, "new note is null.");
                        continue;
                    }

                    notes.add(noteObject);
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The batch goes in at index 0 on the main thread, keeping the order of
                        // noteIds.
                        if (channelObject.insertNotes(notes, 0)) {
                            adapter.notifyItemRangeInserted(0, notes.size());
                            view.setIconResId(0);
                        } else {
                            UoloLogger.error(TAG, "unable to add notes");
                        }
                    }
                });
            }
        }).start();

    }


    // Load the channel data from the db
    private void loadChannelData() {
        // Runs on the worker thread started by onCreate; view calls are posted to the handler,
        // while the channel object, adapter and allNotes are built here.
        channelObject = new IndividualChannelObject(view.getViewContext(), channel, userId);

        handler.post(new Runnable() {
            @Override
            public void run() {
                view.setTitle(channelObject.getDisplayName());
            }
        });

        // If the child_references is not empty then create the list of children of the current user
        if (currentUser.child_references != null && !currentUser.child_references.isEmpty()) {
            List<User> children = new ArrayList<>();
            // child_references is a comma-separated id list; empty parts and unknown ids are
            // skipped and the current user is appended last, so "c1,,c2" with c2 unknown gives c1
            // followed by the current user.
            String[] childIds = TextUtils.split(currentUser.child_references, ",");
            for (String childId : childIds) {
                if (!childId.isEmpty()) {
                    User child = userRepository.getUserById(childId);
                    if (child != null) {
                        children.add(child);
                    }
                }
            }

            children.add(currentUser);
            // With children the adapter gets the true flag and the children list; otherwise the
            // two-argument constructor is used.
            adapter = new IndividualNoteObjectRecyclerAdapter(view.getViewContext(), userId, true, children);
        } else {
            adapter = new IndividualNoteObjectRecyclerAdapter(view.getViewContext(), userId);
        }

        // The callback routes taps, long taps and RSVP actions from the list back into this
        // presenter.
        adapter.setCallback(new RecyclerCallback());

        ArrayList<NoteObjectInterface> notes = channelObject.getNotes();
        if (notes != null) {
            UoloLogger.info(TAG, "notes: " + notes.size());
        }

        // The same call supplies both allNotes and the adapter's items, so both refer to the
        // channel's note list.
        allNotes = channelObject.getNotes();
        adapter.setItems(allNotes);

        handler.post(new Runnable() {
            @Override
            public void run() {
                view.setAdapter(adapter);
            }
        });




        // The avatar bitmap is prepared on this worker thread; only setting the header image is
        // posted to the handler.
        loadChannelAvatar();

        // Restores the text saved for this channel in onPause. The shared QuickNoteInputUtils
        // instance is created on first use.
        if (parent) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    QuickNoteInputUtils qInput = QuickNoteInputUtils.getInstance();
                    if (qInput == null) {
                        qInput = QuickNoteInputUtils.create(view.getViewContext());
                    }

                    // Restore any saved quick input for this channel
                    view.setEmptyText(qInput.getInput(channelId));
                }
            });
        }
    }

    // Set the status of the option selected for the RSVP
    private void setRsvpStatus(String noteId, int optionIndex) {
        // The adapter returns the note paired with its position; only an RSVP note (type 4) whose
        // reminder differs from the chosen option is changed.
        Pair<NoteObjectInterface, Integer> noteObject = adapter.findItemWithPosition(noteId);
        if (noteObject == null) {
            UoloLogger.error(TAG, "null pair");
            return;
        }

        NoteObjectInterface note = noteObject.first;
        if (note == null) {
            UoloLogger.error(TAG, "null note");
            return;
        }

        if (note.getNoteType() != 4) {
            UoloLogger.info(TAG, "type: " + String.valueOf(note.getNoteType()));
            UoloLogger.error(TAG, "invalid note");
            return;
        }

        RSVPNoteObject object = (RSVPNoteObject) note;
        if (object.getReminder() == optionIndex) {
            UoloLogger.info(TAG, "no change");
            return;
        }

        // The note is flagged modified and the row at the pair's position minus one is redrawn; an
        // exception from the redraw is logged rather than thrown.
        object.setReminder(optionIndex);
        object.setModified(true);
        // Inform the adapter that the note item has changed
        try {
            adapter.notifyItemChanged(noteObject.second - 1);
        } catch (Exception e) {
            UoloLogger.info(TAG, e.toString());
            Exception ex = new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e,null).toString());
            Crashlytics.logException(ex);
        }
        UoloLogger.info(TAG, "notifyItemChanged: " + noteId + " " + String.valueOf(noteObject.second));
    }

    // Show the dialog fragment with the list of options for the RSVP
    private void showRsvpDialog(final String noteId) {
        // The RSVPOptionsAdapter supplies the rows, and the built dialog is handed to the view to
        // show.
        MaterialDialog dialog = (new MaterialDialog.Builder(context))
                .adapter(new RSVPOptionsAdapter(context), new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int i, CharSequence text) {
                        UoloLogger.info(TAG, "i: " + String.valueOf(i));
                        // Dialog row 0 maps to option 1, row 1 to option 3 and row 2 to option 2;
                        // any other row only dismisses the dialog.
                        switch (i) {
                            case 0:
                                setRsvpStatus(noteId, 1);
                                break;

                            case 1:
                                setRsvpStatus(noteId, 3);
                                break;

                            case 2:
                                setRsvpStatus(noteId, 2);
                                break;

                            default:
                                break;
                        }
                        dialog.dismiss();
                    }
                })
                .build();

        view.showDialog(dialog);
    }

    private void loadChannelAvatar() {
        // A stored bitmap is preferred; otherwise a letter tile from the display name is drawn,
        // tileSize on each side.
        Bitmap avatar = channelObject.getBitmap();

        if (avatar == null)
            avatar = tileProvider
                    .drawLetterTile(channelObject.getDisplayName(), channelObject.getDisplayName(), tileSize, tileSize);


        final Bitmap finalAvatar = avatar;
        handler.post(new Runnable() {
            @Override
            public void run() {
                BitmapDrawable drawable = new BitmapDrawable(
                        context.getResources(), finalAvatar);

                // With a profile picture URL, Picasso loads it into the header and shows the
                // prepared avatar as placeholder and on error; without one the avatar is set
                // directly.
                if (TextUtils.isEmpty(channelObject.getProfilePicUrl())) {
                    view.getHeaderImage().setImageDrawable(drawable);
                } else {
                    Picasso
                            .with(context)
                            .load(channelObject.getProfilePicUrl())
                            .placeholder(drawable)
                            .error(drawable)
                            .into(view.getHeaderImage());
                }
            }
        });
    }

    // Update the UI for the received message from the server
    // * Or update the UI for a received contact for a new chat
    public void onEventMainThread(IncomingNoteEvent event) {
        // EventBus delivers this on the main thread because of the onEventMainThread name, so the
        // adapter is touched directly here.
        view.clearInput();
        UoloLogger.info(TAG, "IncomingNoteEvent: " + String.valueOf(event.getData()));
        if (adapter == null) {
            UoloLogger.error(TAG, "recycler adapter is null");
            if (!resumed) {
                postNotificationState();
            }
            return;
        }
        // The insert count is the item-count difference around addRecentNotes: 5 before and 8
        // after gives a range insert of 3 at the top, 6 gives a single insert, and no growth
        // notifies nothing.
        int oldCount = adapter.getItemCount();
        channelObject.addRecentNotes();
        int added = adapter.getItemCount() - oldCount;
        if (added > 1) {
            UoloLogger.info(TAG, "notify item range inserted: " + String.valueOf(added));
            adapter.notifyItemRangeInserted(0, added);
            view.setIconResId(0);
        } else if (added > 0) {
            UoloLogger.info(TAG, "notify item inserted: " + String.valueOf(added));
            adapter.notifyItemInserted(0);
            view.setIconResId(0);
        }

        // reset the notification state if the activity is not currently visible
        if (!resumed) {
            postNotificationState();
        }
    }

    // Post the current state of the application to the server
    private void postNotificationState() {
        // The same event for this channel is posted on resume, on pause and, while paused, for
        // each incoming note.
        eventBus.post(new NotificationCommunicationEvent(1,
                channelId));
    }

    /**
     * upsertNote returns the row index or -1, and only a found row is redrawn; it runs on the
     * handler because onEvent arrives on the posting thread.
     */
    private void updateNoteItem(final Note item) {
        if (adapter == null) {
            UoloLogger.error(TAG, "recycler adapter is null");
            return;
        }

        // Search the item in the list and if it is present
        // swap the note object with another that is synced with the other note
        // Then notifyItemChanged
        handler.post(new Runnable() {
            @Override
            public void run() {
                int index = channelObject.upsertNote(item);
                if (index != -1) {
                    adapter.notifyItemChanged(index);
                }
            }
        });
    }

    // This is the method called for the individual note item
    private void refreshNoteItemAndReload(final Note note) {
        // Like updateNoteItem, but reloadNotes always follows on the main thread, subject to
        // skipNextReload.
        if (adapter == null) {
            UoloLogger.error(TAG, "recycler adapter is null");
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Search the note to get the position
                // of the note that matches
                int note_position = channelObject.upsertNote(note);

                // update only when a note exists
                if (note_position != -1)
                    adapter.notifyItemChanged(note_position);

                // Reload the data from the db
                reloadNotes();
            }
        });
    }


    // Refresh the given notes in the channel and redraw the list
    private void removeNotes(final List<String> noteIds) {

        // Each id is refreshed through channelObject.refreshNote and then the whole list is
        // redrawn, since the positions of the refreshed items are not tracked here.
        if (adapter == null) {
            UoloLogger.error(TAG, "recycler adapter is null");
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                for (String noteId : noteIds) {
                    channelObject.refreshNote(noteId);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    public void reloadNotes() {
        // The first call after construction or resetReloadState only sets skipNextReload;
        // reloading happens from the second call on.
        if (!skipNextReload) {
            skipNextReload = true;
            return;
        }

        if (channelObject == null || adapter == null) {
            return;
        }


        new Thread(new Runnable() {
            @Override
            public void run() {
                // copyNotes runs off the main thread; the copied list replaces the channel's notes
                // on the handler.
                final ArrayList<NoteObjectInterface> notes = channelObject.copyNotes();
                // selectedNotes is cleared and refilled on the handler, right before the
                // adapter gets the new list.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        selectedNotes.clear();

                        // keep the notes that are still selected
                        for (NoteObjectInterface note : notes) {
                            // Selection is matched by id in selectedIds, so a note in the copied
                            // list counts as selected even if it is a different object from the
                            // one picked.
                            if (selectedIds.containsKey(note.getNoteId())) {

                                UoloLogger.info(TAG, "note is found ");
                                selectedNotes.add(note);
                            }
                        }
                        channelObject.replaceNotes(notes);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    @Override
    public void openProfile() {
        Bundle args = new Bundle();
        args.putString("user_id", userId);
        // The channel id is passed as the profile to show, next to the current user's id.
        args.putString("profile_user_id", channelId);
        view.showChannelMembers(args);
    }

    /**
     * Reloads currentUser from the repository, creating the repository if onCreate never did; a
     * missing id hides the keyboard, and a failed lookup leaves currentUser null.
     */
    public void reloadUser() {
        if (userRepository == null) {
            userRepository = new UserRepository(view.getViewContext());
        }

        if (userId == null || userId.isEmpty()) {
            view.hideKeyboard();
            return;
        }

        currentUser = userRepository.getUserById(userId);
        if (currentUser == null) {
            view.hideKeyboard();
            return;
        }
    }

    // New postEvent for the Notes List with Id
    public void onEvent(NewMyNoteEvent event) {
        // A note-less event asks for a full reload; a new note is upserted and then followed by a
        // reload; an existing note is only upserted. onEvent runs on the posting thread, so UI
        // work goes through the handler.
        if (event.getNote() == null) {
            UoloLogger.info(TAG, "Reload Notes Data");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    reloadNotes();
                }
            });
        } else {
            if (event.isNewNote()) {
                UoloLogger.info(TAG, "NewMyNoteEvent : " + event.getNote().id);
                refreshNoteItemAndReload(event.getNote());
            } else {
                UoloLogger.info(TAG, "NewMyNoteEvent : " + event.getNote().id);
                updateNoteItem(event.getNote());
            }

        }
    }

    // Event for the fetching of multiple Notes at the same time
    public void onEvent(RetrievedNotesEvent event) {
        UoloLogger.info(TAG, "RetrievedNoteEvent : ");

        // The retrieved ids go to removeNotes, which refreshes each one in the channel object and
        // redraws the list.
        removeNotes(event.getNoteIds());
    }

    // to handle some events
    // like WebSocketSocket Connection Events
    public void onEvent(WebSocketResponseEvent event) {

        // Status 46 reloads the user and clears the input, 48 shows the empty state and 42 reloads
        // the notes; any other code is ignored.
        if (event.getStatusCode() == 46) {
            reloadUser();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    view.clearInput();
                }
            });
        } else if (event.getStatusCode() == 48) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshView();
                }
            });
        } else if (event.getStatusCode() == 42) {
            UoloLogger.info(TAG, "GOT EVENT_RELOAD_GROUPS EVENT");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    reloadNotes();
                }
            });
        }
    }

    // Refresh the view to its state in case its needed.
    private void refreshView() {
        view.showEmptyState();
    }

    /**
     * Skipped until the adapter exists; adapter.updateData runs on a new worker thread before the
     * read request is posted.
     */
    private void markNotesRead() {
        if (adapter == null) {
            UoloLogger.error(TAG, "recycler adapter is null");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // force an update of the adapter data
                // and request the notes to be marked as read
                adapter.updateData();
                eventBus.post(new UpdateRequestEvent(1, channelId));
            }
        }).start();
    }

    // WIRE UP THE SELECTION
    private class RecyclerCallback implements NotesRecyclerViewCallback {

        @Override
        public void onQuizAction(String url, int pos) {
            view.showNotice(url, pos);
        }

        @Override
        public boolean onTagClicked(String tag) {
            // A non-empty tag opens the channel settings screen with the channel id and tag; the
            // return value says whether the tap was handled.
            if (tag != null && !tag.isEmpty()) {
                Bundle args = new Bundle();
                args.putString("channel_id", channelId);
                args.putString("tag", tag);
                view.showChannelSettings(args);
                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean onRsvpClicked(RSVPNoteObject note) {
            if (note != null) {
                // Dont have option to submit until confiremd saved
                if (note.getState() == 0) {
                    view.showSnackBar("Event hasn't been sent yet");
                    return false;
                }

                // if the rsvp will expire say less than 12hours
                // Dont let a user have the chance to submit
                long timeToBegin = note.getBeginTime().getTime() - new Date().getTime();
                if (timeToBegin > 43200000) {
                    showRsvpDialog(note.getNoteId());
                    return true;
                } else {
                    view.showSnackBar("RSVP for this event has been closed");
                    return false;
                }
            }
            return false;
        }

        @Override
        public boolean onImageClicked(String noteId) {
            // Any selection is cleared before the details open, and also when the id is missing.
            clearSelection();
            if (noteId != null && !noteId.isEmpty()) {
                Bundle args = new Bundle();
                args.putString("note_id", noteId);
                view.showChannelDetails(args);
                return true;
            } else {
                UoloLogger.error(TAG, "note id is not present");
                return false;
            }
        }

        @Override
        public boolean onRsvpDetailsClicked(String url) {
            if (url != null && !url.isEmpty()) {
                // The given string is looked up as a note id by openEventDetails.
                openEventDetails(url);
                return true;
            } else {
                return false;
            }
        }


        @Override
        // Add the functionality for the showing the Lists of Notes
        public boolean onNoteClicked(final NoteObjectInterface item) {
            // In selection mode a tap toggles the note the same way a long tap does; otherwise a
            // non-null note only reports the tap as handled.
            if (selectionMode) {
                UoloLogger.info("PDF TEST", "Show note details:  isInSelectionMode is true");
                return onNoteLongClicked(item);
            } else if (item == null) {
                UoloLogger.info("PDF TEST", "Show note details:  note is null");
                return false;
            } else {
                UoloLogger.info("PDF TEST", "Show note details:  Working fine");
                UoloLogger.info("PDF TEST", "Show note details: error may be in  viewNoteDetails");
                return true;
            }
        }

        @Override
        public boolean onNoteLongClicked(NoteObjectInterface item) {
            // Check if this note is sent
            // if not put up a snackbar showing item hasn't been sent
            if (item.getState() == 0) {
                view.showSnackBar("Can't delete unsent note");
                return false;
            }

            // If this note isn't selected add it to the list
            // else remove it from the selection
            if (!selectedNotes.contains(item)) {
                selectedNotes.add(item);
                item.setSelected(true);
                selectedIds.put(item.getNoteId(), true);
            } else {
                selectedNotes.remove(item);
                item.setSelected(false);
                selectedIds.remove(item.getNoteId());
            }

            // The whole list is redrawn because the note's position is not known here.
            adapter.notifyDataSetChanged();
            updateSelectionUi();
            return true;
        }

        @Override
        public void showMessage(String message) {
            if (view != null) {
                view.showSnackBar(message);
            }
        }
    }

    /**
     * The first selection switches into selection mode and sets the refreshing state; an empty
     * selection leaves it again through clearSelection.
     */
    private void updateSelectionUi() {
        if (!selectionMode) {
            selectionMode = true;
            view.setRefreshing(true);
        }

        if (selectedNotes.size() == 0) {
            clearSelection();
        }
        // The hint is pluralised by count: 1 gives "1 Note selected" and 3 gives "3 Notes
        // selected"; swiping is allowed only for exactly one selected note of type 1.
        String hint = String.valueOf(selectedNotes.size()) + " Note";
        if (selectedNotes.size() == 1) {
            if (selectedNotes.get(0).getNoteType() == 1 ) {
                view.setSwipeEnabled(true);
            } else {
                view.setSwipeEnabled(false);
            }
        }

        if (selectedNotes.size() > 1) {
            hint += "s";
            view.setSwipeEnabled(false);
        }
        hint += " selected";
        view.setHint(hint);
    }

    @Override
    public void clearSelection() {
        // Flags and ids are reset on the selected notes and then on every note in allNotes; an
        // exception in the first pass is logged and the second pass still runs. The adapter is
        // redrawn only if something was selected, but selection mode and the refreshing state are
        // reset either way.
        if (!selectedNotes.isEmpty()) {
            try {
                for (NoteObjectInterface selectedNote : selectedNotes) {
                    selectedNote.setSelected(false);
                    selectedIds.remove(selectedNote.getNoteId());
                }
            } catch (Exception e) {
                UoloLogger.info(TAG, e.toString());
                Exception ex = new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e,null).toString());
                Crashlytics.logException(ex);
            }

            for (NoteObjectInterface note : allNotes) {
                note.setSelected(false);
                selectedIds.remove(note.getNoteId());
            }

            adapter.notifyDataSetChanged();
        }
        selectedNotes.clear();
        view.setRefreshing(false);
        selectionMode = false;
    }

    @Override
    public void confirmDeleteSelected() {
        if (!selectedNotes.isEmpty()) {
            // With two selected notes this builds "Are you sure you want to delete 2 notes?";
            // nothing happens when the selection is empty.
            String message = "Are you sure you want to delete " + selectedNotes.size() + " note";
            if (selectedNotes.size() > 1) {
                message += "s";
            }
            message += "?";
            view.setTitleAndMessage("Delete Notes", message);
        }
    }

    @Override
    public void confirmDeleteAll() {
        // get sinceDate
        // It will be used for backend delete, make sure it only deletes this old notes
        sinceDate = channelObject.getCachedNotes().get(0).getCreatedAt();
        UoloLogger.info(TAG, sinceDate.toString());

        // Select-all and the confirmation only happen when a selection already exists.
        if (!selectedNotes.isEmpty()) {
            selectAllNotes();
            view.showConfirmation("Delete All Notes", "This action will delete all the notes " +
                    "in this conversation. Do you want to delete?");
        }
    }

    // This is meant to select all the notes in the channel.
    private void selectAllNotes() {
        // Notes in state 0 are skipped; the adapter and hint are updated after each note that is
        // not skipped, so the hint ends at the final count.
        for (NoteObjectInterface note : allNotes) {
            // Skip notes that haven't been sent yet
            if (note.getState() == 0) {
                continue;
            }

            // If this note isn't selected add it to the list
            if (!selectedNotes.contains(note)) {
                selectedNotes.add(note);
                note.setSelected(true);
                selectedIds.put(note.getNoteId(), true);
            }

            adapter.notifyDataSetChanged();
            updateSelectionUi();
        }
    }

    @Override
    public void deleteSelectedNotes() {
        deleteNotes(false);
    }

    // Delete Notes from the server here
    public void deleteNotes(boolean older) {
        // Deletion needs a non-empty selection even in older mode, where the ids come from
        // getFacebookNoteIdsBefore for this channel and sinceDate instead of the selection.
        if (!selectedNotes.isEmpty()) {
            try {
                if (older) {
                    List<Note> notesToDelete = noteRepository.getFacebookNoteIdsBefore(channelId, sinceDate);
                    JSONObject request;
                    for (int i = 0; i < notesToDelete.size(); i++) {
                        request = NoteUtils.getBaseRequest(currentUser, App.getContext());
                        request.put("request", "update_notes/v3.1");
                        request.put("version", "3.1");

                        JSONArray notes = new JSONArray();

                        // The inner loop shares i with the outer one and breaks after adding an
                        // index that is a non-zero multiple of 50; the outer i++ then moves past
                        // it. With 120 notes this posts three requests holding indexes 0 to 50, 51
                        // to 100 and 101 to 119.
                        while (i < notesToDelete.size()) {
                            notes.put(createDeleteRequest(notesToDelete.get(i).id));
                            if (i != 0 && (i % 50) == 0) {
                                break;
                            }
                            i++;
                        }

                        request.put("notes", notes);

                        eventBus.post(new WebSocketRequestEvent(2, request.toString()));
                    }
                } else {
                    JSONObject request;
                    for (int i = 0; i < selectedNotes.size(); i++) {
                        request = NoteUtils.getBaseRequest(currentUser, App.getContext());
                        request.put("request", "update_notes/v3.1");
                        request.put("version", "3.1");

                        JSONArray notes = new JSONArray();

                        // Batches selected notes the same way as the older-notes branch above, one
                        // update_notes request per batch.
                        while (i < selectedNotes.size()) {
                            notes.put(createDeleteRequest(selectedNotes.get(i).getNoteId()));
                            if (i != 0 && (i % 50) == 0) {
                                break;
                            }
                            i++;
                        }

                        request.put("notes", notes);

                        eventBus.post(new WebSocketRequestEvent(2, request.toString()));
                    }
                }

                // Once every request is posted, local data is deleted and the selection cleared; a
                // JSONException skips both and shows an error instead.
                finishDeletion(older);
                clearSelection();
            } catch (JSONException e) {
                UoloLogger.logException(TAG, "JSONException", e);
                view.setSubtitle("Unable to delete notes. Please try again later");
                view.setRefreshing(false);
            }
        }
    }

    /**
     * Each entry carries the note id, resptxt "1" and isdeleted 1; a failed put is logged and the
     * partly filled object is still returned.
     */
    public JSONObject createDeleteRequest(String noteId) {
        JSONObject note = new JSONObject();
        try {
            note.put("id", noteId);
            note.put("resptxt", "1");
            note.put("isdeleted", 1);
        } catch (Exception e) {
            UoloLogger.info(TAG, e.toString());
            Exception ex = new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e,null).toString());
            Crashlytics.logException(ex);
        }
        return note;
    }

    @Override
    public void deleteAllNotes() {
        deleteNotes(true);
    }

    @Override
    public void copySelectedMessage() {
        String message = "";
        if (!selectedNotes.isEmpty()) {
            // Only a single selected text note (type 1) is copied; any other selection leaves the
            // clipboard unchanged.
            if (selectedNotes.size() == 1 && selectedNotes.get(0).getNoteType() == 1) {
                message = selectedNotes.get(0).getMessage();
            }

            if (message != null && !message.isEmpty()) {
                ClipboardManager myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData myClip = ClipData.newPlainText("label", message);
                myClipboard.setPrimaryClip(myClip);
                view.setSubtitle("Message copied..");
            }
        }
    }

    private void finishDeletion(boolean older) {
        if (older) {
            // Older mode deletes by channel and sinceDate in the repository; otherwise the
            // selected note objects are deleted.
            noteRepository.deleteOldNotes(channelId, sinceDate);
        } else {
            noteRepository.deleteNoteObjects(selectedNotes);
        }

        // also delete the images
        for (NoteObjectInterface note : older ? allNotes : selectedNotes) {
            if (note.getNoteType() == 3) {
                String filePath = ((ImageNoteObject) note).getMediaPathLocal();
                if (filePath != null && !filePath.isEmpty() &&
                        note.buildNote().systemCreatedAt.getTime() <= sinceDate.getTime()) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }

        // The list is then reloaded, subject to skipNextReload.
        reloadNotes();
    }

    private void openEventDetails(String noteId) {
        // Only an RSVP note (type 4) found in the adapter is used; its begin and end times, title,
        // description and location are passed to the view's showChannelFiles.
        NoteObjectInterface note = adapter.getNoteById(noteId);

        if (note == null || note.getNoteType() != 4) {
            return;
        }

        RSVPNoteObject eventNote = (RSVPNoteObject) note;
        Bundle eventBundle = new Bundle();
        eventBundle.putLong("beginTime", eventNote.getBeginTime().getTime());
        eventBundle.putLong("endTime", eventNote.getEndTime().getTime());
        eventBundle.putString("title", eventNote.getTitle());
        eventBundle.putString("description", eventNote.getDescription());
        eventBundle.putString("eventLocation", eventNote.getLocation());

        view.showChannelFiles(eventBundle);
    }
}
