/*
 * Runs the screen that shows one channel's notes, and sits between the ChannelView and the note,
 * channel and user repositories. loadArguments must run first: it reads the ids and starts a
 * background thread that loads the user and channel, decides who may compose, picks a channel
 * object and builds the recycler adapter. Results reach the view through a Handler on the
 * constructing thread. EventBus events for incoming, changed and retrieved notes and for socket
 * responses keep the list current. The same shared state also handles multi-selection, batched
 * delete requests, composing or scheduling new notes and first-time hint labels.
 */
package com.drarobex.notes.ui.channel;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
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
import com.drarobex.notes.commons.database.communication.AnalyticsEvent;
import com.drarobex.notes.commons.database.communication.IncomingNoteEvent;
import com.drarobex.notes.commons.database.model.Channel;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.database.noteobject.NoteObjectInterface;
import com.drarobex.notes.commons.database.user.UserList;
import com.drarobex.notes.commons.database.user.UserObject;
import com.drarobex.notes.commons.utils.NetworkUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.commons.utils.WebSocketRequestEvent;
import com.drarobex.notes.communication.MediaUploaderEvent;
import com.drarobex.notes.communication.NewMyNoteEvent;
import com.drarobex.notes.communication.NotificationCommunicationEvent;
import com.drarobex.notes.communication.RetrievedNotesEvent;
import com.drarobex.notes.communication.UpdateRequestEvent;
import com.drarobex.notes.communication.WebSocketConnectionEvent;
import com.drarobex.notes.communication.WebSocketResponseEvent;
import com.drarobex.notes.notechannel.BroadcastChannelObject;
import com.drarobex.notes.notechannel.GenericChannelObject;
import com.drarobex.notes.notechannel.GroupChannelObject;
import com.drarobex.notes.notechannel.MaestroChannelObject;
import com.drarobex.notes.noteobject.NoteObjectRecycleAdapter;
import com.drarobex.notes.noteobject.RSVPNoteObject;
import com.drarobex.notes.noteobject.RSVPOptionsAdapter;
import com.drarobex.notes.utils.AppNoteUtils;
import com.drarobex.notes.utils.FTUEPrefUtils;
import com.drarobex.notes.utils.FileUtils;
import com.drarobex.notes.utils.LetterTileProvider;
import com.drarobex.notes.utils.NotesRecyclerViewCallback;
import com.drarobex.notes.utils.QuickNoteInputUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields such as adapter, channelObject, user, userObject and channel start null and are filled in
 * by the background loader. Entry points either check them for null or assume the load has already
 * finished.
 */
public class ChannelPresenterImpl implements ChannelPresenter {

    /**
     * Holds the scheduled-note count from loadNotes, and grows by one each time a note is
     * scheduled; the delayed runnable in scrollToPosition passes it to view.showTimestamp.
     */
    private long scrollPosition = 0;

    /**
     * Decided in loadChannelAsync. It controls the empty view, whether pause() saves the draft
     * input, and whether showControls shows the loading indicator.
     */
    private boolean canComposeNotes = false;

    /**
     * pause() sets this true and stop() sets it false; only while it is false are connection
     * events handled and incoming notes followed by a notification event.
     */
    private boolean isResumed = false;

    /**
     * Read by the delayed runnable in updateConnectionState, so a reconnect inside the delay
     * cancels the disconnected actions.
     */
    private boolean isConnected = true;

    /**
     * WebSocketConnectionEvent handling is skipped unless this is true.
     */
    private boolean isWatchingConnection = false;

    /**
     * Delay in milliseconds between a reported disconnect and showing the disconnected actions.
     */
    private int reconnectDelayMs = 5000;

    /**
     * The first refresh() after construction or after onPause only sets this flag; later calls
     * reload the list.
     */
    private boolean notesLoaded = false;

    /**
     * True only when channel.type is 1; header clicks and the group-info hints are limited to that
     * case.
     */
    private boolean isGroupChannel = false;

    private UserList userList = null;

    /**
     * Set from the force_check_group_info argument, or by loadMore when the composer has no notes
     * yet; while it is true, maybeShowGroupInfo asks the view to clear its list.
     */
    private boolean showGroupInfoPending = false;

    /**
     * Id put on new notes as their composer: the user's own id, or the first child id found among
     * the channel admins. updateSchedule refuses to compose while it is null.
     */
    private String composerId = null;

    private ChannelRepository channelRepository;

    private NoteRepository noteRepository;

    private UserRepository userRepository;

    private String channelId;

    private String userId;

    /**
     * Set on the background loader thread and again by reloadUser; getTitle and the feature-flag
     * methods read it.
     */
    private User user = null;

    /**
     * Loaded by loadChannelAsync and reloaded in onDestroy; the adapter also gets its
     * isgroupdelted flag.
     */
    private Channel channel = null;

    private UserObject userObject;

    private EventBus eventBus;

    /**
     * Bound to the looper of the thread that creates the presenter; background work posts view
     * updates through it.
     */
    private Handler mainHandler;

    private final Context context;

    private ChannelView view;

    /**
     * The shown code only reads this flag, in the scroll listener callbacks.
     */
    private boolean isInitialLoad = true;

    /**
     * Turned on by the first selection change and off by clearSelection; while on, a tap toggles
     * selection instead of opening the note.
     */
    private boolean isSelectionMode = false;

    private NoteObjectRecycleAdapter adapter;

    /**
     * Concrete type depends on channel.type (1 group, 3 broadcast, 4 other). It owns the cached
     * note list that the adapter displays.
     */
    private GenericChannelObject channelObject;

    /**
     * Holds object references, so it goes stale when refresh() swaps in new note objects;
     * selectedNoteIds is used to rebuild it.
     */
    private List<NoteObjectInterface> selectedNotes = new ArrayList<NoteObjectInterface>();

    private LetterTileProvider avatarTileProvider;

    private int tileSize;

    private int tileFontSize;

    boolean showScheduledNotes = false;

    /**
     * Ids of selected notes, keyed so that a selection survives a refresh(); the value is only
     * ever true.
     */
    HashMap<String, Boolean> selectedNoteIds = new HashMap<>();

    /**
     * Database version read from ChannelRepository; the upvote hint in the adapter setup only
     * fires when it equals 12.
     */
    int channelCode;

    /**
     * Set by onAddClicked to the creation time of the first cached note; delete-all and local file
     * removal compare note times against it.
     */
    private Date deleteCutoffDate;

    /**
     * Receives clicks from the adapter. Each boolean method returns true only when it actually
     * started an action, such as opening a screen, showing a dialog or changing the selection.
     */
    private class RecyclerCallback implements NotesRecyclerViewCallback {

        @Override
        public void onQuizAction(final String note_id, final int position) {
            // The note id and list position are passed to the view unchanged.
            view.showMessage(note_id, position);
        }

        @Override
        public boolean onTagClicked(String tagName) {
            boolean showAction = false;
            // A null or empty tag does nothing and returns false; otherwise settings open filtered
            // to this channel and tag.
            if (tagName != null && !tagName.isEmpty()) {
                Bundle args = new Bundle();
                args.putString("channel_id", channelId);
                args.putString("tag", tagName);
                view.openSettings(args);
                showAction = true;
            }
            return showAction;
        }

        @Override
        public boolean onRsvpClicked(RSVPNoteObject rsvp) {
            boolean showAction = false;
            if (rsvp != null) {
                // State 0 marks a note that has not been sent, so there is nothing to RSVP to yet.
                if (rsvp.getState() == 0) {
                    view.setTitle("Event hasn't been sent yet");
                } else {
                    Date eventDate = rsvp.getBeginTime();
                    Date currentDate = new Date();
                    // For example, an event 13 hours away gives about 46,800,000 ms and shows the
                    // options dialog, while one 11 hours away gives about 39,600,000 ms and is
                    // refused.
                    long timeDiff = eventDate.getTime() - currentDate.getTime();
                    // RSVP closes 12 hours before the event begins
                    if (timeDiff > 43200000L) {
                        showRsvpOptionsDialog(rsvp.getNoteId());
                        showAction = true;
                    } else {
                        view.setTitle("RSVP for this event has been closed");
                    }
                }
            }
            return showAction;
        }

        @Override
        public boolean onImageClicked(String noteId) {
            // Any selection in progress is dropped before the editor opens, so the selection UI
            // does not remain behind it.
            clearSelection();
            boolean showAction = false;
            if (noteId != null && !noteId.isEmpty()) {
                Bundle args = new Bundle();
                args.putString("note_id", noteId);
                view.openEditor(args);
                showAction = true;
            } else {
                UoloLogger.error("ChannelPresenter", "note id is not present");
            }
            return showAction;
        }

        @Override
        public boolean onRsvpDetailsClicked(String eventId) {
            boolean showAction = false;
            if (eventId != null && !eventId.isEmpty()) {
                openEventInCalendar(eventId);
                showAction = true;
            }
            return showAction;
        }

        @Override
        public boolean onNoteClicked(NoteObjectInterface note) {
            boolean showAction = false;
            // In selection mode a tap behaves like a long press, toggling the note in or out of
            // the selection.
            if (isSelectionMode) {
                UoloLogger.info("PDF TEST","Show note details:  isInSelectionMode is true");
                showAction = onNoteLongClicked(note);
            } else {
                if (note == null) {
                    UoloLogger.info("PDF TEST","Show note details:  note is null");
                } else {
                    UoloLogger.info("PDF TEST","Show note details:  Working fine");
                    viewNoteDetails(note);
                    UoloLogger.info("PDF TEST","Show note details: error may be in  viewNoteDetails");
                    showAction = true;
                }
            }
            return showAction;
        }

        @Override
        public boolean onNoteLongClicked(NoteObjectInterface note) {
            boolean showAction = false;
            // Unsent notes (state 0) cannot be selected, since selection exists to delete notes
            // from the server.
            if (note.getState() == 0) {
                view.setTitle("Can't delete unsent note");
            } else {
                // Toggles the note: the object list, the note's own flag and the id map all change
                // together, so refresh() and clearSelection can rely on them matching.
                if (!selectedNotes.contains(note)) {
                    selectedNotes.add(note);
                    note.setSelected(true);
                    selectedNoteIds.put(note.getNoteId(), true);
                } else {
                    selectedNotes.remove(note);
                    note.setSelected(false);
                    selectedNoteIds.remove(note.getNoteId());
                }
                // A full redraw is used because the position of the toggled note is not known
                // here; updateSelectionUi then updates the footer.
                adapter.notifyDataSetChanged();
                updateSelectionUi();
                showAction = true;
            }
            return showAction;
        }

        @Override
        public void showMessage(String message) {
            if (view != null) {
                view.setTitle(message);
            }
        }
    }

    /**
     * Builds the Handler from the current thread's looper, so the presenter has to be created on
     * the thread that should receive view updates.
     */
    public ChannelPresenterImpl(ChannelView view, Context context) {
        this.view = view;
        this.context = context;
        eventBus = EventBus.getDefault();
        mainHandler = new Handler();
    }

    /**
     * countScheduledNotes runs against noteRepository, so loadArguments must have created it
     * first.
     */
    public void loadNotes() {
        // run() is called directly on this Runnable, so the count query executes synchronously on
        // the caller's thread.
        new Runnable() {
            @Override
            public void run() {
                long count = noteRepository.countScheduledNotes(channelId);
                scrollToPosition(count);
            }
        }.run();
    }

    /**
     * The runnable reads the field when it fires, not the argument. Calls to 3 and then to 4
     * within 500 ms therefore both show 4.
     */
    public void scrollToPosition(long position) {
        scrollPosition = position;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.showTimestamp(scrollPosition);
            }
        }, 500);
    }

    @Override
    public void loadArguments(Bundle args) {
        if (args == null) {
            view.dismissTutorial();
            return;
        }
        userId = args.getString("user_id");
        UoloLogger.info("ChannelPresenter", "userId: " + userId);
        if (userId == null) {
            UoloLogger.error("ChannelPresenter", "userId is null");
            view.dismissTutorial();
            return;
        }
        channelId = args.getString("channel_id");
        showScheduledNotes = args.getBoolean("scheduled_notes", false);
        if (channelId == null) {
            UoloLogger.error("ChannelPresenter", "channelId is null");
            view.dismissTutorial();
            return;
        }
        // Tile dimensions are read once here and reused by loadChannelImage for the letter-tile
        // fallback avatar.
        tileSize = context.getResources().getDimensionPixelOffset(
                R.dimen.channel_object_tile_size);
        tileFontSize = context.getResources().getDimensionPixelSize(
                R.dimen.channel_object_tile_font_size);
        avatarTileProvider = new LetterTileProvider(context, tileFontSize);
        noteRepository = new NoteRepository(context);
        // The UpdateRequestEvent is posted only when marking read succeeds, so other listeners can
        // update their unread state for this channel.
        if (noteRepository.markChannelNotesRead(channelId)) {
            UoloLogger.info("ChannelPresenter", "Marking all notes as read");
            eventBus.post(new UpdateRequestEvent(1, channelId));
        } else {
            UoloLogger.info("ChannelPresenter", "Marking all notes as read failed");
        }
        // The background load starts here. The view calls below run before the channel, adapter
        // and compose rights exist.
        loadChannelAsync(args);
        UoloLogger.info("ChannelPresenter", "init complete");
        view.showMessage("Group Activity");
        view.hideLoading();

        // loadNotes is skipped when the screen was opened with scheduled_notes set.
        if (!showScheduledNotes) {
            loadNotes();
        }
    }

    @Override
    public void pause() {
        isResumed = true;
        refreshNotesFromServer();
        clearSelection();
        if (canComposeNotes) {
            QuickNoteInputUtils quickNoteInputUtils = QuickNoteInputUtils.getInstance();
            if (quickNoteInputUtils == null) {
                quickNoteInputUtils = quickNoteInputUtils.create(context);
            }
            // The draft is stored under this channel's id, so loadChannelAsync can put it back in
            // the input with getInput(channelId).
            quickNoteInputUtils.saveInput(channelId, view.getChannelId());
        }
        if(adapter!=null)
            adapter.stopAudioService();

    }

    @Override
    public void stop() {
        registerEventBus();
        postNotificationEvent();
        loadNotes();
        isResumed = false;
    }

    /**
     * Posted to the main handler because callers such as loadChannelAsync run on a background
     * thread.
     */
    private void finishView() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                view.dismissTutorial();
            }
        });
    }

    /**
     * Clears nomsgtext and stores the channel, so the no-notes status will not return. The status
     * bar is hidden unless the group is flagged deleted. Callers must have loaded channel and
     * channelRepository.
     */
    private void updateChannelState() {
        channel.nomsgtext = false;
        channelRepository.updateChannel(channel);
        if (!channel.isgroupdelted) {
            view.showStatus(false, Color.RED, "");
        }
    }

    /**
     * Runs on a new thread: it looks up the user and channel, decides compose rights, picks the
     * channel object, loads notes and builds the adapter. View work goes through mainHandler, and
     * a missing user or channel ends the screen.
     */
    private void loadChannelAsync(final Bundle args) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                userRepository = new UserRepository(context);
                user = userRepository.getUserById(userId);
                if (user == null) {
                    UoloLogger.error("ChannelPresenter", "usermodel is null");
                    finishView();
                } else {
                    channelRepository = new ChannelRepository(context);
                    channel = channelRepository.getChannelById(channelId);
                    // The database version is stored for the upvote-hint check in the adapter
                    // setup below.
                    channelCode = channelRepository.getDatabaseVersion();
                    if (channel == null) {
                        UoloLogger.error("ChannelPresenter", "channelModel is null");
                        finishView();
                    } else {
                        noteRepository = new NoteRepository(context);
                        userObject = new UserObject(user, userId);
                        UoloLogger.info("ChannelPresenter", "admins: " + channel.admins);

                        // The first chain picks the status banner: group deleted, or a no-notes
                        // text when nomsgtext is set and no note exists before now. Otherwise
                        // updateChannelState clears the flag.
                        if (channel.isgroupdelted) {
                            view.showStatus(true, Color.RED,
                                    context.getString(R.string.group_deletion_text));
                            canComposeNotes = false;
                        } else if (channel.nomsgtext && noteRepository.countNoteIdsBefore(channelId, new Date()) == 0) {
                            view.showStatus(true, Color.RED,
                                    context.getString(R.string.no_notes_text));
                        } else {
                            updateChannelState();
                        }
                        // This second chain runs after the banner chain, and the canComposeNotes
                        // value it assigns is the one that stands. The order is system-deleted,
                        // comm_type 2, not-an-admin, then admin.
                        if (channel.systemIsDeleted) {
                            view.showStatus(true, Color.RED,
                                    "This group has been deleted.");
                            canComposeNotes = false;
                        } else if (channel.comm_type == 2) {
                            UoloLogger.info("ChannelPresenter", "Two way");
                            canComposeNotes = true;
                            composerId = userId;
                        } else if (channel.admins == null || !channel.admins.contains(userId)) {
                            UoloLogger.info("ChannelPresenter", "not an admin");
                            // check for children
                            UoloLogger.info("ChannelPresenter", "check for children");
                            canComposeNotes = false;
                            for (String childId : userObject.getChildIds()) {
                                UoloLogger.info("ChannelPresenter", "childId " + childId);
                                if (channel.admins != null && channel.admins.contains(childId)) {
                                    canComposeNotes = true;
                                    composerId = childId;
                                    break;
                                }
                            }
                        } else {
                            UoloLogger.info("ChannelPresenter", "Admin");
                            canComposeNotes = true;
                            composerId = userId;
                        }

                        // Types 1, 3 and 4 get their own channel object. Any other type returns
                        // here, so no adapter is built and methods that need one log an error or
                        // return early.
                        if (channel.type == 1) {
                            channelObject = new GroupChannelObject(context, channel);
                            isGroupChannel = true;
                        } else if (channel.type == 3) {
                            channelObject = new BroadcastChannelObject(context, channel);
                            isGroupChannel = false;
                        } else if (channel.type == 4) {
                            channelObject = new MaestroChannelObject(context, channel);
                            isGroupChannel = false;
                        } else {
                            isGroupChannel = false;
                            return;
                        }
                        // Subtitle, hint and empty state are applied on the handler thread.
                        // Positions 3 and 4 get no group-info hint.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.setSubtitle(channelObject.getDisplayName());
                                if (channelObject.getPosition() == 3 ||
                                        channelObject.getPosition() == 4
                                        ) {
                                    view.setHint("");
                                } else {
                                    {
                                        UoloLogger.info("ChannelPresenter", channelObject.getPosition() + " channel type");
                                        view.setHint("Tap here for group info");
                                    }
                                }
                                // Readers see the empty/read-only state. Composers get the input
                                // filled with the draft saved by pause() for this channel.
                                if (!canComposeNotes) {
                                    view.showEmpty();
                                } else {
                                    view.hideEmpty();
                                    QuickNoteInputUtils quickNoteInputUtils = QuickNoteInputUtils.getInstance();
                                    if (quickNoteInputUtils == null) {
                                        quickNoteInputUtils = quickNoteInputUtils.create(context);
                                    }
                                    view.setName(quickNoteInputUtils.getInput(channelId));
                                }
                            }
                        });

                        userList = channelObject.getSubscriberUsers();
                        // The user object's pending flag carries compose rights. The adapter,
                        // loadMore, onError and dismissDialogs read it to choose composer or
                        // reader behaviour.
                        if (canComposeNotes) {
                            userObject.setPending(true);
                        } else {
                            userObject.setPending(false);
                        }

                        // initialize the cursor and recycler
                        channelObject.getNotes();
                        // The adapter is built on the handler thread from the channel object's
                        // cached list, so later inserts into that list must be followed by a
                        // notify call.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter = new NoteObjectRecycleAdapter(channelObject.getCachedNotes(),
                                        R.layout.channel_object_layout,
                                        context, view, channel.isgroupdelted);


                                adapter.setCallback(new RecyclerCallback());
                                UoloLogger.error("ChannelPresenter", "User is Admin : " + userObject.getPending());
                                // Interaction is enabled for the adapter only when the user may
                                // compose.
                                adapter.setEnabled(userObject.getPending());
                                UoloLogger.info("ChannelPresenter", "setting up recyclerview");
                                view.setAdapter(adapter);
                                view.addScrollListener(scrollListener);
                                FTUEPrefUtils ftuePrefUtils = FTUEPrefUtils.getInstance();
                                if (ftuePrefUtils == null) {
                                    ftuePrefUtils = ftuePrefUtils.init(context);
                                }
                                boolean showGroupDetails = ftuePrefUtils.getBoolean("show_group_details", false);
                                boolean showUpvoteFtue = ftuePrefUtils.contains("show_upvote_ftue");

                                UoloLogger.error("ChannelPresenter", "SHOW_UPVOTE_FTUE : " + showUpvoteFtue + "\n" + "SHOW_GROUP_DETAILS : " + showGroupDetails);


                                // The upvote hint (onError) shows only when the database version
                                // is 12, the list has at least one item, the group-details flag
                                // was stored as true, and the upvote key has not been stored at
                                // all.
                                if ((channelCode == 12) && (adapter.getItemCount() >= 1) && showGroupDetails && !showUpvoteFtue) {
                                    UoloLogger.error("ChannelPresenter", "@new condition showVoteFTUE");
                                    ChannelPresenterImpl.this.onError();
                                }
                            }
                        });
                        // Runs on this background thread, so the bitmap or letter tile is prepared
                        // here and only the image setting is posted.
                        loadChannelImage();
                        showGroupInfoHints(args);
                    }
                }
            }
        }).start();
    }

    /**
     * Tells listeners, with type 1 and this channel id, that the channel is open.
     */
    private void postNotificationEvent() {
        eventBus.post(new NotificationCommunicationEvent(1, channelId));
    }

    @Override
    public void onResume() {
        unregisterEventBus();
        if (adapter != null) {
            adapter.release();
        }
        if (channelObject != null) {
            channelObject.release();
        }
        if (channelRepository != null) {
            channelRepository.closeDatabase();
        }
        if (userRepository != null) {
            userRepository.clearDatabase();
        }
        if (noteRepository != null) {
            noteRepository.closeDatabase();
        }
    }

    @Override
    public void onPause() {
        notesLoaded = false;
    }

    private void unregisterEventBus() {
        if (eventBus != null) {
            eventBus.unregister(this);
        }
    }

    /**
     * Re-creates the bus if needed and checks registration first, because EventBus rejects
     * registering the same subscriber twice.
     */
    private void registerEventBus() {
        if (eventBus == null) {
            eventBus = EventBus.getDefault();
        }
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    @Override
    public String getTitle() {
        return user.id;
    }

    @Override
    public String getSubtitle() {
        return channel.id;
    }

    @Override
    public void refresh() {
        UoloLogger.info("ChannelPresenter", "inside reloadData " + notesLoaded);
        // Needs both channelObject and adapter; before the background load has built them, later
        // calls do nothing.
        if (!notesLoaded) {
            notesLoaded = true;
        } else if (channelObject != null && adapter != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Fresh note objects come back, so the old references in selectedNotes no
                    // longer match the displayed items.
                    final ArrayList<NoteObjectInterface> notes = channelObject.copyNotes();

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // selectedNotes is refilled by id: for example, if ids a and c were
                            // selected, the new objects for a and c become the selection.
                            selectedNotes.clear();

                            for (NoteObjectInterface noi : notes) {
                                if (selectedNoteIds.containsKey(noi.getNoteId())) {
                                    UoloLogger.info("ChannelPresenter", "note is found ");
                                    selectedNotes.add(noi);
                                }
                            }
                            // The list is replaced on the handler thread before
                            // notifyDataSetChanged, so the adapter reads the new list from its
                            // next redraw on.
                            channelObject.replaceNotes(notes);
                            // Any exception from the redraw is logged locally and sent to
                            // Crashlytics instead of ending the screen.
                            try {
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                UoloLogger.logException("ChannelPresenter", "exception", e);
                                Crashlytics.logException(new Exception(NoteUtils.
                                        logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
                            }
                        }
                    });
                }
            }).start();
        }
    }

    private void refreshNotesFromServer() {
        if (adapter == null) {
            UoloLogger.error("ChannelPresenter", "recycler adapter is null");
        } else {
            // run() is called on this Thread object below instead of start(), so refreshNotes and
            // the update post execute on the current thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    adapter.refreshNotes();
                    eventBus.post(new UpdateRequestEvent(1, channelId));
                }
            }).run();
        }
    }

    /**
     * The note goes in at list index 0 and adapter position 1. Positions in this class are the
     * list index plus one, as seen also in onNoteChanged and loadMoreNotes.
     */
    private void insertNoteView(Note my) {
        NoteObjectInterface newNote = AppNoteUtils.createNoteObject(context, my);

        if (newNote != null) {
            if (channelObject.insertNote(newNote, 0)) {
                view.showMessageRes(0);
                adapter.notifyItemInserted(1);
            }

        }
    }

    @Override
    public void setChannelName(String noteId) {
        if (adapter == null) {
            UoloLogger.error("ChannelPresenter", "recycler adapter is null");
        } else {
            Note my = noteRepository.getNote(noteId);
            NoteObjectInterface newNote = AppNoteUtils.createNoteObject(context, my);
            if (newNote != null) {
                // The channel id matches when it equals this channel's id or contains it as a
                // substring.
                if (newNote.getChannelId().equals(channelId) ||
                        newNote.getChannelId().contains(channelId)) {
                    if (channelObject.insertNote(newNote, 0)) {
                        adapter.notifyItemInserted(1);
                        view.showMessageRes(0);
                    }
                }
                maybeShowGroupInfo();
            }
        }
    }

    @Override
    public void updateMemberIds(final ArrayList<String> noteIds) {
        if (adapter == null) {
            UoloLogger.error("ChannelPresenter", "recycler adapter is null");
        } else {
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            final ArrayList<NoteObjectInterface> objects = new ArrayList<NoteObjectInterface>();
                            for (String noteId : noteIds) {
                                UoloLogger.info("ChannelPresenter", "new note: " + noteId);
                                Note my = noteRepository.getNote(noteId);
                                NoteObjectInterface newNote = AppNoteUtils.createNoteObject(context, my);
                                if (newNote == null) {
                                    UoloLogger.error("ChannelPresenter", "new note is null.");
                                    continue;
                                }
                                if (newNote.getChannelId().equals(channelId) ||
                                        newNote.getChannelId().contains(channelId)) {
                                    objects.add(newNote);
                                }
                            }
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Example: three matching notes go in at list index 0, so
                                    // adapter positions 1 to 3 are notified, and the channel's
                                    // no-notes flag is cleared.
                                    if (channelObject.insertNotes(objects, 0)) {
                                        view.showMessageRes(0);
                                        adapter.notifyItemRangeInserted(1, objects.size());
                                        updateChannelState();
                                    } else {
                                        UoloLogger.error("ChannelPresenter", "unable to add notes");
                                    }
                                }
                            });
                        }
                    }
            ).start();
            // These calls run right after the thread starts, while the notes may still be loading.
            maybeShowGroupInfo();
            view.closeView();
            view.showConfirm();
        }
    }

    /**
     * Called from the scroll listener when the list nears its end. It appends older notes after
     * the cached ones, or turns pagination off when none are returned.
     */
    private void loadMoreNotes() {
        UoloLogger.info("ChannelPresenter", "get more notes");
        if (adapter == null) {
            UoloLogger.error("ChannelPresenter", "recycler adapter is null");
        } else {
            // run() is called on this Thread object, so loadOlderNotes executes on the caller's
            // thread; only the insert is posted.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final ArrayList<NoteObjectInterface> list = channelObject.loadOlderNotes();
                    // An empty page means nothing older exists, and pagination is switched off so
                    // the listener stops asking.
                    if (list.size() == 0) {
                        if (scrollListener!= null){
                            scrollListener.disablePagination();
                        }
                    } else {
                        mainHandler.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // The insert position is read on the handler thread.
                                        // Example: 20 cached notes and 10 older ones go in at
                                        // index 20, and adapter positions 21 to 30 are notified.
                                        int insertPos = channelObject.getCachedNotes().size();
                                        if (channelObject.insertNotes(list, insertPos)) {
                                            adapter.notifyItemRangeInserted(insertPos + 1, list.size());
                                        }
                                    }
                                }
                        );
                    }
                }
            }).run();
        }
    }

    /**
     * Reloads the user from the repository and rebuilds userObject. A missing or empty userId, or
     * no stored user, dismisses the view instead. The rebuilt UserObject does not copy the pending
     * flag set in loadChannelAsync.
     */
    public void reloadUser() {
        if (userRepository == null) {
            userRepository = new UserRepository(context);
        }
        if (userId == null || userId.isEmpty()) {
            view.dismissTutorial();
            return;
        }

        user = userRepository.getUserById(userId);
        if (user == null) {
            view.dismissTutorial();
        } else {
            userObject = new UserObject(user, userId);
        }
    }

    /**
     * Without a connection the view shows the tutorial and a network message. Otherwise a
     * swipe-to-refresh request goes over the socket, and its results arrive later as events.
     */
    private void refreshFromNetwork() {
        if (!NetworkUtils.isNetworkConnected(context, true)) {
            view.showTutorial();
            view.setTitle("Please check your network connection");
        } else {
            AppNoteUtils.sendSocketRequest(NoteUtils.swipeToRefresh);
        }
    }

    /**
     * upsertNote returns the note's list index, or -1 when nothing changed; only a real index
     * redraws that row (index plus one) and clears the no-notes flag.
     */
    private void onNoteChanged(final Note my) {
        if (adapter == null) {
            UoloLogger.error("ChannelPresenter", "recycler adapter is null");
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    int position = channelObject.upsertNote(my);
                    if (position != -1) {
                        UoloLogger.error("ChannelPresenter", "Adapter count : " + adapter.getItemCount());
                        if (adapter.getItemCount() == 1) {
                            UoloLogger.error("ChannelPresenter", "First note in this group");
                        }
                        adapter.notifyItemChanged(position + 1);
                        updateChannelState();
                    }
                }
            });
        }
    }

    /**
     * The upsert and redraw are the same as in onNoteChanged, but refresh() then runs on every
     * call, even when the upsert returned -1.
     */
    private void onNoteInserted(final Note my) {
        if (adapter == null) {
            UoloLogger.error("ChannelPresenter", "recycler adapter is null");
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    int position = channelObject.upsertNote(my);
                    if (position != -1) {
                        UoloLogger.error("ChannelPresenter", "Adapter count : " + adapter.getItemCount());
                        if (adapter.getItemCount() == 1) {
                            UoloLogger.error("ChannelPresenter", "First note in this group");
                        }

                        adapter.notifyItemChanged(position + 1);
                    }
                    refresh();
                }
            });
        }
    }

    /**
     * Reached from RetrievedNotesEvent. Each id is passed to refreshNote on the handler thread,
     * then the whole list is redrawn, because the positions affected are not known.
     */
    private void removeNotes(final List<String> noteIds) {
        if (adapter == null) {
            UoloLogger.error("ChannelPresenter", "recycler adapter is null");
        } else {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            for (String noteId : noteIds) {
                                channelObject.refreshNote(noteId);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
            );
        }
    }

    /**
     * Uses the adapter's own index from findNoteWithIndex, with no offset added. Nothing happens
     * for a missing note, a note that is not type 4, or an unchanged reminder.
     */
    private void updateRsvpStatus(String noteId, int newReminder) {
        Pair<NoteObjectInterface, Integer> pair = adapter.findNoteWithIndex(noteId);
        if (pair == null) {
            UoloLogger.error("ChannelPresenter", "null pair");
        } else {
            NoteObjectInterface noi = pair.first;
            if (noi == null) {
                UoloLogger.error("ChannelPresenter", "null note");
            } else if (noi.getNoteType() != 4) {
                UoloLogger.info("ChannelPresenter", "type: " + String.valueOf(noi.getNoteType()));
                UoloLogger.error("ChannelPresenter", "invalid note");
            } else {
                RSVPNoteObject rsvp = (RSVPNoteObject) noi;
                int oldReminder = rsvp.getReminder();
                // Only a real change marks the note modified and redraws the row.
                if (oldReminder == newReminder) {
                    UoloLogger.info("ChannelPresenter", "no change");
                } else {
                    rsvp.setReminder(newReminder);
                    rsvp.setModified(true);
                    adapter.notifyItemChanged(pair.second);
                    UoloLogger.info("ChannelPresenter", "notifyItemChanged: " + noteId + " " + pair.second);
                }
            }
        }
    }

    private void showRsvpOptionsDialog(final String noteId) {
        MaterialDialog materialDialog = new MaterialDialog.Builder(context)
                .adapter(new RSVPOptionsAdapter(context), new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int i, CharSequence charSequence) {
                        UoloLogger.info("ChannelPresenter", "i: " + String.valueOf(i));
                        // List item 0 maps to reminder 1, item 1 to reminder 3 and item 2 to
                        // reminder 2; any other index only dismisses the dialog.
                        switch (i) {
                            case 0: {
                                updateRsvpStatus(noteId, 1);
                                break;
                            }
                            case 1: {
                                updateRsvpStatus(noteId, 3);
                                break;
                            }
                            case 2: {
                                updateRsvpStatus(noteId, 2);
                                break;
                            }
                        }
                        dialog.dismiss();
                    }
                }).build();
        view.presentDialog(materialDialog);
    }

    /**
     * Only type 4 notes are handled. Their begin and end times in milliseconds, title, description
     * and location go under the key names used by Android's calendar insert extras, and then to
     * view.openShare.
     */
    private void openEventInCalendar(String noteId) {
        NoteObjectInterface noi = adapter.findNoteById(noteId);
        if (noi != null) {
            if (noi.getNoteType() == 4) {
                RSVPNoteObject rsvp = (RSVPNoteObject) noi;
                Bundle bundle = new Bundle();
                bundle.putLong("beginTime", rsvp.getBeginTime().getTime());
                bundle.putLong("endTime", rsvp.getEndTime().getTime());
                bundle.putString("title", rsvp.getTitle());
                bundle.putString("description", rsvp.getDescription());
                bundle.putString("eventLocation", rsvp.getLocation());
                view.openShare(bundle);
            }
        }
    }


    /**
     * Passes the note id, current user id, composer name and channel display name to the profile
     * screen.
     */
    private void viewNoteDetails(NoteObjectInterface noi) {
        UoloLogger.error("ChannelPresenter", "viewNoteDetails");
        Bundle args = new Bundle();
        args.putString("id", noi.getNoteId());
        args.putString("user_id", userId);
        args.putString("composer", noi.getComposerName());
        args.putString("group_name", channelObject.getDisplayName());
        UoloLogger.info("PDF TEST","inside view note details: ");
        view.openProfile(args);
    }


    private void loadChannelImage() {
        // Position 3 uses a fixed advertisement drawable. All others use the channel bitmap, a
        // letter tile when that bitmap is missing or recycled, or a remote picture when a URL is
        // set.
        if (channelObject.getPosition() == 3) {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                view.getAvatar().setImageResource(R.drawable.ic_advertisement);
                }
            });
        } else {
            Bitmap bitmap = channelObject.getBitmap();
            // A recycled bitmap cannot be drawn, so it is replaced by a letter tile built from the
            // display name.
            if (bitmap == null || bitmap.isRecycled()) {
                bitmap = avatarTileProvider.drawLetterTile(channelObject.getDisplayName(),
                        channelObject.getDisplayName(), tileSize, tileSize);
            }
            final Bitmap avatar = bitmap;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    BitmapDrawable drawable = new BitmapDrawable(context.getResources(), avatar);
                    // When a profile picture URL exists, Picasso loads it and shows the local
                    // drawable both while loading and on failure.
                    if (!TextUtils.isEmpty(channelObject.getProfilePicUrl())) {
                        Picasso.with(context).load(channelObject.getProfilePicUrl()).placeholder(drawable).
                                error(drawable).into(view.getAvatar());
                    } else {
                        view.getAvatar().setImageDrawable(drawable);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        if (channelObject != null && channelRepository != null) {
            channel = channelRepository.getChannelById(channelId);
            if (channel != null) {
                channelObject.loadChannel(channel);
            }
            loadChannelImage();

        } else {
            UoloLogger.error("ChannelPresenter", "null in reload profile image");
        }
    }
    RecyclerViewScrollListener scrollListener = new RecyclerViewScrollListener() {
        @Override
        public void showControls() {
            view.hideRetry();
            // The loading indicator appears only for users who may compose, and only once
            // isInitialLoad is false.
            if (canComposeNotes && !isInitialLoad) {
                view.showLoading();
            }
        }

        @Override
        public void hideControls() {
            view.showRetry();
            // The input is hidden on scroll only once isInitialLoad is false.
            if (!isInitialLoad) {
                view.hideInput();
            }
        }

        @Override
        public void loadMore() {
            UoloLogger.info("ChannelPresenter", "onLoadMore");
            loadMoreNotes();
        }
    };
    /**
     * Opens the group detail screen only for group channels whose channel and user objects are
     * loaded; other channel types ignore header taps.
     */
    View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (channelObject != null && userObject != null && isGroupChannel) {
                Bundle args = new Bundle();
                args.putString("channel_id", channelId);
                args.putString("user_id", userId);
                view.openDetail(args);
                view.refreshView();
            }
        }
    };

    /**
     * The swipe gesture triggers a network refresh, or a connection message when offline.
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            UoloLogger.info("ChannelPresenter", "refresh called");
            refreshFromNetwork();
            // The analytics event is posted whether or not the network refresh was sent.
            eventBus.post(
                    new AnalyticsEvent(
                            "Group Activity",
                            "fetch data",
                            "Swipe Refresh",
                            "Swipe Refresh",
                            userId,
                            1)
            );
        }
    };

    @Override
    public View.OnClickListener getActionListener() {
        return headerClickListener;
    }

    @Override
    public SwipeRefreshLayout.OnRefreshListener getRefreshListener() {
        return refreshListener;
    }

    /**
     * Adds every sent note in the cache to the selection, skipping state 0 notes as long-press
     * does. The list redraw and footer update run once per note inside the loop.
     */
    private void selectAllNotes() {
        ArrayList<NoteObjectInterface> notes = channelObject.getCachedNotes();
        for (NoteObjectInterface note : notes) {
            if (note.getState() == 0) {
                continue;
            }
            if (!selectedNotes.contains(note)) {
                selectedNotes.add(note);
                note.setSelected(true);
                selectedNoteIds.put(note.getNoteId(), true);
            }
            adapter.notifyDataSetChanged();
            updateSelectionUi();
        }
    }

    /**
     * Delivered on the main thread. The adapter's item count before and after addRecentNotes gives
     * how many new rows appeared at the top. The like hint is shown when the list had only one
     * item before.
     */
    public void onEventMainThread(IncomingNoteEvent incomingNoteEvent) {
        view.showTutorial();

        UoloLogger.info("ChannelPresenter", "IncomingNoteEvent: " + incomingNoteEvent.getData());
        UoloLogger.info("ChannelPresenter", "adapter size :: "+" "+String.valueOf(adapter.getItemCount()));
        int prevSize = adapter.getItemCount();
        channelObject.addRecentNotes();
        UoloLogger.info("ChannelPresenter", " IncomingNoteEvent : adapter size: " + String.valueOf(adapter.getItemCount()));
        int newSize = adapter.getItemCount();
        // Example: 5 items before and 8 after gives count 3, so positions 1 to 3 are notified;
        // zero or a negative count notifies nothing.
        int count = newSize - prevSize;
        if (count > 0) {
            adapter.notifyItemRangeInserted(1, count);
            updateChannelState();
        }
        UoloLogger.error("ChannelPresenter", "prevSize : " + prevSize);
        boolean showUpvoteFtue = FTUEPrefUtils.getInstance().getBoolean("show_upvote_ftue", true);
        // A previous size of 1 together with the upvote pref (default true) posts the like hint
        // after one second.
        if (prevSize == 1 && showUpvoteFtue) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ChannelPresenterImpl.this.onError();
                }
            }, 1000L);
        }
        // The notification event is posted only while isResumed is false.
        if (!isResumed) {
            postNotificationEvent();
        }
    }

    /**
     * Delivered on the posting thread, which is why each path moves its list work onto
     * mainHandler. A null note means reload all; otherwise the event's flag picks insert or
     * update.
     */
    public void onEvent(NewMyNoteEvent newNote) {
        if (newNote.getNote() == null) {
            UoloLogger.info("ChannelPresenter", "Reload Notes Data");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        } else if (newNote.isNewNote()) {
            UoloLogger.info("ChannelPresenter", "NewMyNoteEvent : " + newNote.getNote().id);
            onNoteInserted(newNote.getNote());
        } else {
            UoloLogger.info("ChannelPresenter", "NewMyNoteEvent : " + newNote.getNote().id);
            onNoteChanged(newNote.getNote());
        }
    }

    /**
     * The note ids from the event are handed to removeNotes, which calls refreshNote for each of
     * them and redraws.
     */
    public void onEvent(RetrievedNotesEvent retrievedNotesEvent) {
        UoloLogger.info("ChannelPresenter", "RetrievedNoteEvent : ");
        removeNotes(retrievedNotesEvent.getNoteIds());
    }

    /**
     * Only state 1 (connected) and -1 (error) change anything; other states are ignored.
     */
    public void onEventMainThread(WebSocketConnectionEvent connectionEvent) {
        if (!isResumed && isWatchingConnection) {
            if (connectionEvent.getState() == 1) {
                UoloLogger.info("ChannelPresenter", "server connected");
                updateConnectionState(false);
            } else if (connectionEvent.getState() == -1) {
                updateConnectionState(true);
                UoloLogger.info("ChannelPresenter", "server error");
            }
        }
    }

    /**
     * Delivered on the posting thread, so view work is posted. Status 46 reloads the user and
     * shows the tutorial, 48 finishes the screen, 42 reloads the list, and other codes are only
     * logged.
     */
    public void onEvent(WebSocketResponseEvent responseEvent) {
        if (responseEvent.getStatusCode() == 46) {
            reloadUser();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    view.showTutorial();
                }
            });
        } else if (responseEvent.getStatusCode() == 48) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showGroupMembers();
                }
            });
        }else if (responseEvent.getStatusCode() == 42){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    UoloLogger.info("ChannelPresenter", "Got EVENT_RELOAD_GROUPS");
                    refresh();
                }
            });
        } else {
            UoloLogger.info("ChannelPresenter", "Event :: "+responseEvent.getStatusCode()+" will not processed here.");
        }
    }

    /**
     * The only effect is asking the view to finish the screen.
     */
    private void showGroupMembers() {
        view.finishScreen();

    }

    /**
     * A reconnect hides the actions at once. A disconnect shows them only if still disconnected
     * after reconnectDelayMs; for example, a reconnect 3 seconds after a drop means they do not
     * appear.
     */
    private void updateConnectionState(boolean disconnected) {
        if (!disconnected) {
            isConnected = true;
            view.setActionsVisible(false);
        } else {
            isConnected = false;
            mainHandler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (!isConnected) {
                                view.setActionsVisible(true);
                            }
                        }
                    },
                    reconnectDelayMs
            );
        }
    }

    /**
     * Called from the background loader. Without force_check_group_info, a group channel shows its
     * details hint once, and others run loadMore for the create-note or like hints. With it, a
     * group channel gets the fuller hint, and other channels get a share prompt.
     */
    private void showGroupInfoHints(Bundle args) {

        boolean show_create_note = false;
        boolean show_group_info = args.getBoolean("force_check_group_info", false);

        FTUEPrefUtils ftuePrefUtils = FTUEPrefUtils.getInstance();
        if (ftuePrefUtils == null) {
            ftuePrefUtils = ftuePrefUtils.init(context);
        }
       // The pending flag copies the forced flag, so in the forced branch below it is true and the
       // share prompt is posted.
       this.showGroupInfoPending = show_group_info;
        if (!show_group_info) {
            final boolean showGroupDetails = ftuePrefUtils.getBoolean("show_group_details", true);
            // The pref is set to false before the label is posted, so the hint shows only once per
            // install.
            if (isGroupChannel && showGroupDetails) {
                ftuePrefUtils.putBoolean("show_group_details", false);
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                view.setEnabledLabel(
                                        false,
                                        "Here you can see detailed information about the group. " +
                                                "You can view subscribers and manage subscriptions."
                                );
                            }
                        }
                );
            } else {
                // loadMore is posted rather than called because it touches the view and this
                // method runs on the background thread.
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                loadMore();
                            }
                        }
                );
            }
        } else {
            if (show_group_info && isGroupChannel) {
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                view.setEnabledLabel(
                                        true,
                                        "Here you can see detailed information about the group. " +
                                                "You can view subscribers, change their roles and manage their subscriptions."
                                );
                            }
                        }
                );
            } else {
                // In this branch the show_create_note pref is only read and logged; it does not
                // decide whether the prompt is shown.
                show_create_note = ftuePrefUtils.getBoolean("show_create_note", true);
                if (!show_create_note) {
                    UoloLogger.info("ChannelPresenter", "show create note pref is false");
                }

                if (showGroupInfoPending) {
                    mainHandler.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    view.setStatus(true, "Share Text, Image, Checklist and RSVP Event");
                                }
                            }
                    );
                }
            }
        }
    }

    @Override
    public void loadMore() {
        if (userObject == null) {
            return;
        } else {
            if (userObject.getPending()) {
                if (!userObject.hasDivision()) {
                    // Counts notes composed by this user; zero or less marks the group info as
                    // pending and asks for a first note.
                    long count = noteRepository.countNotesByComposer(userObject.getId());
                    if (count <= 0) {
                        showGroupInfoPending = true;
                        view.setStatus(true, "Share Text, Image, Checklist and RSVP Event.\n" +
                                "Let's post a new note.");
                        UoloLogger.info("ChannelPresenter", "show create note");
                    }
                } else {
                    FTUEPrefUtils ftuePrefUtils = FTUEPrefUtils.getInstance();
                    if (ftuePrefUtils == null) {
                        ftuePrefUtils = ftuePrefUtils.init(context);
                    }
                    boolean showCreateNote = ftuePrefUtils.getBoolean("show_create_note", true);
                    if (!showCreateNote) {
                        UoloLogger.info("ChannelPresenter", "show create note pref is false");
                        UoloLogger.info("ChannelPresenter", "override pref value with true");
                    }
                    if (showCreateNote) {
                        view.setStatus(false, "" +
                                "Share Text, Image, Checklist, PDF, Voice and RSVP Event.\n" +
                                "Let's post a new note.");
                        // The pref is cleared after showing, so this prompt appears once.
                        ftuePrefUtils.putBoolean("show_create_note", false);
                        UoloLogger.info("ChannelPresenter", "show create note");
                    }
                }
            } else {
                UoloLogger.error("ChannelPresenter", "user is not admin");
                FTUEPrefUtils ftuePrefUtils = FTUEPrefUtils.getInstance();
                if (ftuePrefUtils == null) {
                     ftuePrefUtils = ftuePrefUtils.init(context);
                }
                // Readers see the like hint (via onError) while show_upvote_ftue is true or has
                // not been stored.
                boolean showUpvoteFtue = ftuePrefUtils.getBoolean("show_upvote_ftue", true);
                if (showUpvoteFtue) {
                    onError();
                }
            }
        }
    }

    @Override
    public void updateSchedule(String message, Calendar calendar) {
        if (message.isEmpty()) {
            if (isEditable()) {
                // The picker opens only when FileUtils reports at least 1024 free; below that a
                // snackbar warns, and this cast needs context to be an Activity.
                if (FileUtils.getFreeStorageSpace() < 1024) {
                    new SnackBar.Builder((Activity) context).withMessage("Insufficient space on Internal storage").show();
                } else {
                    Bundle args = new Bundle();
                    args.putString("user_id", userId);
                    args.putString("channel_id", channelId);
                    view.openPicker(args);
                }
            } else {
                view.setTitle("Can not send note with empty message");
                view.setName(message);
                view.notifyChanged();
            }
        } else {
            // Composing needs the loaded user and channel objects and a composerId; without
            // compose rights composerId stays null and only an error title is shown.
            if (userObject == null || channelObject == null || composerId == null) {
                view.setTitle("Something went wrong.");
            } else {
                Note note = new Note();
                // The creation time in milliseconds serves as both local id and id until the
                // server assigns one.
                note.local_id = String.valueOf(new Date().getTime());
                note.id = note.local_id;
                note.composer_id = composerId;
                note.message = message;
                note.title = "";
                note.tags = "";
                note.mtype = 1;
                note.mmtype = 1;
                note.mmsize = 0;
                note.mmpath = "";
                note.note_type = 1;
                note.src = 1;
                note.capture_ts = new Date();
                note.recipient_id = "";
                note.channel_id = channelObject.getChannelId();
                // State 0 marks the note as unsent, which also blocks selecting or RSVPing it in
                // the list.
                note.state = 0;
                note.systemCreatedAt = note.capture_ts;
                note.systemCreatedBy = note.composer_id;
                // A null calendar means send now: the compose request is built and posted to the
                // socket as a type 0x02 request.
                if (calendar == null) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = NoteUtils.getBaseRequest(userObject, note, App.getAppContext());
                        jsonObject.put("request", "compose_note/v3.0");
                        jsonObject.put("version", "3.0");
                        jsonObject.put("composer_id", composerId);
                        jsonObject.put("note", NoteUtils.getNoteRequestData(note));

                    } catch (JSONException e) {
                        UoloLogger.logException("ChannelPresenter", "JSONException", e);
                        Crashlytics.logException(new Exception(NoteUtils.
                                logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
                        view.setTitle("Something went wrong. Please try again");
                        // On a JSON error the method returns before insertNote, so the note is
                        // neither stored nor shown.
                        return;
                    }
                    eventBus.post(new WebSocketRequestEvent(0x02, jsonObject.toString()));
                    note.read_status = 1;
                } else {
                    UoloLogger.error("ChannelPresenter", "Posting schedule notes to MediaUploaderService.");
                    note.read_status = 1;
                    note.schedulestate = 1;
                    note.schedulets = calendar.getTime();
                    eventBus.post(new MediaUploaderEvent(note, 1));
                }
                // The note is stored locally in both cases; the socket post and the uploader event
                // come before this insert.
                noteRepository.insertNote(note);
                // An immediate note is inserted at the top of the list. A scheduled one only bumps
                // the scheduled count shown by showTimestamp, for example from 2 to 3.
                if (calendar == null) {
                    insertNoteView(note);
                } else {
                    scrollToPosition(scrollPosition + 1);
                }
                view.setName("");
                if (calendar == null) {
                    updateChannelState();
                }
            }
        }
    }

    @Override
    public boolean isEditable() {
        return NoteUtils.isVoiceChatEnabled(user);
    }

    @Override
    public boolean isLoading() {
        return NoteUtils.isVideosEnabled(user);
    }

    @Override
    public boolean hasChanges() {
        return NoteUtils.isPDFAttachmentEnabled(user);
    }

    /**
     * Turns selection mode on the first time and builds the footer text. Example: one selected
     * note gives "1 Note selected" and shows the quick camera only for type 1; three give "3 Notes
     * selected" and hide it.
     */
    private void updateSelectionUi() {
        if (!isSelectionMode) {
            isSelectionMode = true;
            view.setLoading(true);
        }
        // An empty selection leaves selection mode at once through clearSelection; the footer is
        // still set after it.
        if (selectedNotes.size() == 0) {
            clearSelection();
        }
        String header = String.valueOf(selectedNotes.size()) + " Note";
        if (selectedNotes.size() == 1) {
            if (selectedNotes.get(0).getNoteType() == 1) {
                view.setQuickCameraVisible(true);
            } else {
                view.setQuickCameraVisible(false);
            }
        }
        if (selectedNotes.size() > 1) {
            header = header + "s";
            view.setQuickCameraVisible(false);
        }
        String bottomTitle = header + " selected";
        view.setFooter(bottomTitle);

    }

    @Override
    public void refreshList() {
        if (adapter != null)
            adapter.stopAudioService();
    }

    @Override
    public void clearSelection() {
        UoloLogger.info("ChannelPresenter", "SELECTED NOTES SIZE " + selectedNotes.size());
        if (!selectedNotes.isEmpty()) {
            try {
                for (NoteObjectInterface note : selectedNotes) {
                    note.setSelected(false);
                    selectedNoteIds.remove(note.getNoteId());
                }
            } catch (Exception e) {
                UoloLogger.info("ChannelPresenter", e.toString());
                Crashlytics.logException(new Exception(NoteUtils.
                        logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
            }
            // Also unmarks every cached note, covering items whose objects differ from those held
            // in selectedNotes.
            for (NoteObjectInterface object : channelObject.getCachedNotes()) {
                object.setSelected(false);
                selectedNoteIds.remove(object.getNoteId());
            }
            adapter.notifyDataSetChanged();
        }

        selectedNotes.clear();
        view.setLoading(false);
        isSelectionMode = false;
    }

    @Override
    public void retry() {
        if (!selectedNotes.isEmpty()) {
            String title = "Are you sure you want to delete " + selectedNotes.size() + " note";
            if (selectedNotes.size() > 1) {
                title += "s";
            }
            title += "?";
            view.setHeader("Delete Notes", title);
        }

    }

    @Override
    public void onAddClicked() {
        deleteCutoffDate = channelObject.getCachedNotes().get(0).getCreatedAt();
        UoloLogger.info("ChannelPresenter", " delte " + deleteCutoffDate.toString());
        if (!selectedNotes.isEmpty()) {
            selectAllNotes();
            view.setDetails("Delete All Notes", "This action will delete all the notes in this group. Do you want to delete?");
        }
    }

    @Override
    public void openGallery() {
        // Sends the delete-all request, covering notes up to the cutoff set by onAddClicked.
        sendDeleteNotesRequest(true);
    }

    @Override
    public void openCamera() {
        // Sends a delete request only for the notes in selectedNotes.
        sendDeleteNotesRequest(false);
    }

    /**
     * Each request is posted as a type 0x02 socket request. The local rows and files are removed
     * after all requests are posted, and a JSON error skips the local deletion and keeps the
     * selection.
     */
    private void sendDeleteNotesRequest(boolean deleteall) {
        if (!selectedNotes.isEmpty()) {
            try {
                JSONObject jsonObject = null;
                if (deleteall) {
                    // Delete-all targets the stored notes of this channel before deleteCutoffDate,
                    // not just the selected ones.
                    List<Note> notelist = noteRepository.getFacebookNoteIdsBefore(channelId, deleteCutoffDate);
                    for (int i = 0; i < notelist.size(); i++) {
                        jsonObject = NoteUtils.getBaseRequest(user, App.getAppContext());
                        jsonObject.put("request", "update_notes/v3.1");
                        jsonObject.put("version", "3.1");
                        JSONArray list = new JSONArray();
                        // requests are split into batches of about 50 notes
                        for (; i < notelist.size(); i++) {
                            list.put(NoteUtils.getDeleteNoteJsonObject(notelist.get(i).id));
                            // Index 0 never ends a batch, so the first request holds indices 0 to
                            // 50 (51 ids) and later ones 50 each. Example: 120 notes give batches
                            // of 51, 50 and 19, since the outer i++ moves past the break index.
                            if (i == 0 || i % 50 != 0) {
                                continue;
                            } else {
                                break;
                            }
                        }
                        jsonObject.put("notes", list);
                        eventBus.post(new WebSocketRequestEvent(0x02, jsonObject.toString()));
                    }
                } else {
                    // The same batching applies to the selected notes: 60 selected give batches of
                    // 51 and 9.
                    for (int i = 0; i < selectedNotes.size(); i++) {
                        jsonObject = NoteUtils.getBaseRequest(user, App.getAppContext());
                        jsonObject.put("request", "update_notes/v3.1");
                        jsonObject.put("version", "3.1");
                        JSONArray list = new JSONArray();
                        for (; i < selectedNotes.size(); i++) {
                            list.put(NoteUtils.getDeleteNoteJsonObject(selectedNotes.get(i).getNoteId()));
                            if (i == 0 || i % 50 != 0) {
                                continue;
                            } else {
                                break;
                            }
                        }
                        jsonObject.put("notes", list);
                        eventBus.post(new WebSocketRequestEvent(0x02, jsonObject.toString()));
                    }
                }
                // The local rows are removed before clearSelection, because removeDeletedNotes
                // still reads selectedNotes.
                removeDeletedNotes(deleteall);
                clearSelection();

            } catch (JSONException e) {
                UoloLogger.logException("ChannelPresenter", "JSONException", e);
                Crashlytics.logException(new Exception(NoteUtils.
                        logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
                view.setTitle("Unable to delete notes. Please try again later");
                view.setLoading(false);
            }

        }

    }

    /**
     * Deletes the local rows, by cutoff or by the selected objects, then removes cached media
     * files of selected notes and reloads the list.
     */
    private void removeDeletedNotes(boolean deleteall) {
        String newknown = "";
        if (deleteall) {
            noteRepository.deleteOldNotes(channelId, deleteCutoffDate);
        } else {
            noteRepository.deleteNoteObjects(selectedNotes);
        }
        try {
            for(NoteObjectInterface nt : selectedNotes)
            {
                try{
                    // newknown holds the id and timestamp of the note being processed, so the
                    // outer exception report can name it.
                    Date ts = nt.buildNote().systemCreatedAt;
                    newknown = nt.buildNote().id +" "+(ts!=null?ts:"SYTEM CREATED AT IS NULL");
                }
                catch(Exception e){
                    UoloLogger.error("ChannelPresenter", "Exception"+e);
                    Crashlytics.logException(new Exception(NoteUtils.
                            logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
                }
                String path = nt.buildNote().mmpath_local;
                // A local file is removed only when a path exists, a cutoff has been set by
                // onAddClicked, and the note was created at or before it; selected-only deletes
                // without that cutoff keep their files.
                if (!TextUtils.isEmpty(path) && deleteCutoffDate != null && nt.buildNote().systemCreatedAt != null && nt.buildNote().systemCreatedAt.getTime() <= deleteCutoffDate.getTime()) {
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }
        catch(Exception e){
            UoloLogger.error("ChannelPresenter", "Exception"+e);
            Crashlytics.logException(new Exception(NoteUtils.
                    logExceptionOnCrashlytics(App.getAppContext(), e, newknown).toString()));
        }
        // refresh() reloads the list only when notesLoaded is already true; otherwise it just sets
        // the flag.
        refresh();
    }


    /**
     * While group info is pending, the view is asked to clear its list.
     */
    private void maybeShowGroupInfo() {
        if (showGroupInfoPending) {
            view.clearList();
        }
    }

    @Override
    public void dismissDialogs() {
        mainHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (userObject == null) {
                            UoloLogger.error("ChannelPresenter", " showQuestionFTUE : userObject null");
                        } else {
                            String label = "Someone Confused";
                            String description = "";
                            if (userObject.getPending()) {
                                description = "Here you can see how many users feel fuzzy about the note you have posted";
                            } else {
                                label = "Confused..?";
                                description = " Tap here and sender will get to know that the message is not understood";
                            }
                            view.setEnabledLabels(false, description, label);
                        }
                    }
                }
        );
    }

    @Override
    public void onError() {
        mainHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (userObject == null) {
                            UoloLogger.error("ChannelPresenter", " showUpvoteFTUE : userObject null");
                        } else {
                            String label = "Someone Liked";
                            String description = "";
                            if (userObject.getPending()) {
                                description = "Here you can see how many users liked the note you have posted";
                            } else {
                                label = "Like";
                                description = " Tap here and sender will get to know that you liked the message";
                            }
                            view.setStatusPair(false, description, label);
                        }
                    }
                }
        );
    }

    @Override
    public void reset() {
        String message = "";
        if (!selectedNotes.isEmpty()) {
            if (selectedNotes.size() == 1 && selectedNotes.get(0).getNoteType() == 1) {
                message = selectedNotes.get(0).getMessage();
            }
            if (message != null && !message.isEmpty()) {
                ClipboardManager clipboard = (ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", message);
                clipboard.setPrimaryClip(clip);
                view.setTitle("Message copied..");
            }
        }

    }

    @Override
    public int getCount() {
        ArrayList<NoteObjectInterface> objects = channelObject.getCachedNotes();
        int count = 0;
        for (int i = 0; i < objects.size(); i++) {
            NoteObjectInterface noteObject = objects.get(i);
            if (noteObject.getNoteType() <= 7 && noteObject.getNoteStatus() <= 3) {
                count = i + 1;
                break;
            }
        }
        return count;
    }
}
