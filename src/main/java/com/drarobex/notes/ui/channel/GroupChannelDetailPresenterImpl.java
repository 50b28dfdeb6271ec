/*
 * Presenter behind the group channel detail screen: it loads the channel and the current user from
 * local repositories, fills the view with title, creator, creation date, code, member list and
 * avatar, and runs three group actions (leaving the group, removing a member, making a member
 * admin). Each action follows the same sequence: a confirmation dialog, then an undoable snackbar,
 * then a JSON request posted on the EventBus when the snackbar hides, then a 15-second timeout
 * that is raced against the matching ResponseEvent. The action in flight is tracked by the shared
 * fields pendingAction, actionCancelled, targetUser and pendingRequest. The presenter also drives
 * the group picture flow: pick from camera or gallery, crop, upload, then store the returned URL
 * locally. init must run first, because every other path depends on the handler, repositories and
 * channel it sets up.
 */
package com.drarobex.notes.ui.channel;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.github.mrengineer13.snackbar.SnackBar;
import com.google.gson.JsonObject;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;
import com.veldeto.smartparent.R;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.Data.ChannelRepository;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.model.Channel;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.database.user.UserList;
import com.drarobex.notes.commons.database.user.UserObject;
import com.drarobex.notes.commons.utils.ChannelUtils;
import com.drarobex.notes.commons.utils.DateUtils;
import com.drarobex.notes.commons.utils.DisplayUtils;
import com.drarobex.notes.commons.utils.NetworkUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.commons.utils.WebSocketRequestEvent;
import com.drarobex.notes.communication.ResponseEvent;
import com.drarobex.notes.notechannel.GroupChannelObject;
import com.drarobex.notes.ui.createnote.MediaUploaderModel;
import com.drarobex.notes.ui.createnote.UploaderCallback;
import com.drarobex.notes.user.UserObjectRecyclerAdapter;
import com.drarobex.notes.utils.ContextMenuCallback;
import com.drarobex.notes.utils.FTUEPrefUtils;
import com.drarobex.notes.utils.LetterTileProvider;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements GroupChannelDetailPresenter; all view updates and Handler posts are expected on the
 * thread that called init, since the Handler is created there.
 */
public class GroupChannelDetailPresenterImpl implements GroupChannelDetailPresenter {

    /**
     * Bundle key under which saveState and restoreState keep profilePicPath, so a crop or upload
     * in progress survives the activity being recreated.
     */
    private final String profileImagePathKey = "profile_image_path";

    private GroupChannelDetailView view;
    private Context context;
    private String userId;
    private String channelId;

    private User user;
    private UserObject userObject;
    private UserObject targetUser;
    private UserList userList;

    private UserRepository userRepository;
    private ChannelRepository channelRepository;
    private MenuInflater menuInflater;

    /**
     * Comma-terminated list of ids removed in this session, e.g. after removing "a" then "b" it
     * reads "a,b,"; read back through getRemovedUserIds.
     */
    public String removedUserIds = "";

    private MaterialDialog progressDialog;
    private EventBus eventBus;

    private UserObjectRecyclerAdapter userAdapter;
    private GroupChannelObject groupChannel;

    /**
     * Item layout handed to UserObjectRecyclerAdapter in populateViews.
     */
    private int layoutRes = 2130968922;

    /**
     * Only read in loadChannel; when false the exit progress control is hidden.
     */
    private boolean exitAllowed = true;
    /**
     * Set by the snackbar undo listeners; onHide checks it so an undone action never sends its
     * request.
     */
    private boolean actionCancelled = false;
    /**
     * Action in flight: -1 none, 1 leave group, 2 remove member, 3 make admin; the same value
     * later routes the server response.
     */
    private int pendingAction = -1;
    /**
     * Ids of the current user and of their children who subscribe to this channel; filled once in
     * loadChannel and used to decide who leaves on exit.
     */
    private List<String> selectedUserIds = new ArrayList<>();

    /**
     * Id that sendLeaveRequest asks the server to remove; set by onExitRequested and null when no
     * single target was chosen.
     */
    private String removeUserId = null;
    /**
     * Reset to -1 in onExitRequested; not read anywhere else in this class.
     */
    private int selectedIndex = -1;
    private Handler handler;

    private SnackBarRunnable snackBarRunnable;

    private Typeface boldFont;
    private Typeface regularFont;

    private MediaUploaderModel mediaUploader;
    private String profilePicPath;

    private LetterTileProvider letterTileProvider;
    private int tileSize;
    private int fontSize;

    /**
     * One sixth of the maximum image width, e.g. 1080 px gives 180 px; integer division drops the
     * remainder.
     */
    int thumbnailWidth;

    public GroupChannelDetailPresenterImpl(GroupChannelDetailView view, Context context) {
        this.view = view;
        this.context = context;
        thumbnailWidth = DisplayUtils.getMaxImageWidth(context) / 6;
    }

    @Override
    public String getRemovedUserIds() {
        return removedUserIds;
    }

    /**
     * Bails out through finishCancelled when the bundle, user id, user or channel is missing, so
     * later methods may assume those exist once setup gets past that point. The order matters:
     * loadChannel sets groupChannel and userList before populateViews reads them, and
     * letterTileProvider and the tile sizes are set before updateAvatar draws the fallback tile.
     */
    @Override
    public void init(Bundle savedState) {
        if (savedState == null) {
            view.finishCancelled();
            return;
        }

        // Registration happens before the early returns, which is why onDestroy checks each field
        // for null rather than assuming setup completed.
        eventBus = EventBus.getDefault();
        eventBus.register(this);

        handler = new Handler();

        snackBarRunnable = new SnackBarRunnable();

        boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/Dosis/Dosis-Bold.ttf");
        regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/Dosis/Dosis-Regular.ttf");

        setupToolbar();

        userId = savedState.getString("user_id");
        channelId = savedState.getString("channel_id");
        if (userId == null) {
            UoloLogger.error("GroupChannelDetailPresenter", "null user id");
            view.finishCancelled();
            return;
        }

        userRepository = new UserRepository(context);
        user = userRepository.getUserById(userId);
        if (user == null) {
            UoloLogger.error("GroupChannelDetailPresenter", "null user");
            view.finishCancelled();
            return;
        }
        userObject = new UserObject(user, userId);
        menuInflater = view.getMenuInflater();

        boolean success = loadChannel();

        if (!success) {
            view.finishCancelled();
            return;
        }

        // populateViews must follow a successful loadChannel; it dereferences groupChannel and
        // userList unconditionally.
        populateViews();

        view.setProgressLongClick(longClickListener);

        mediaUploader = new MediaUploaderModel(context);


        tileSize = context.getResources().getDimensionPixelOffset(R.dimen.channel_object_tile_size);
        fontSize = context.getResources().getDimensionPixelSize(R.dimen.channel_object_tile_font_size);
        // The tile font size is fixed here, while the tile bounds are passed later as tileSize by
        // tileSize in updateAvatar.
        letterTileProvider = new LetterTileProvider(context, fontSize);
        updateAvatar();

        // once the view is sure to be loaded, start the ftue
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showFtueHints();
            }
        }, 800);
    }

    /**
     * A long click on the progress control starts the exit flow.
     */
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            onExitRequested();
            return true;
        }
    };

    /**
     * The three undo listeners only flag cancellation and clear state; the request itself is
     * suppressed later in onHide.
     */
    SnackBar.OnMessageClickListener exitCancelListener = new SnackBar.OnMessageClickListener() {
        @Override
        public void onMessageClick(Parcelable token) {
            cancelExit();
        }
    };

    SnackBar.OnMessageClickListener cancelRemoveListener = new SnackBar.OnMessageClickListener() {
        @Override
        public void onMessageClick(Parcelable token) {
            cancelRemove();
        }
    };

    SnackBar.OnMessageClickListener cancelMakeAdminListener = new SnackBar.OnMessageClickListener() {
        @Override
        public void onMessageClick(Parcelable token) {
            cancelMakeAdmin();
        }
    };

    /**
     * A new listener is returned on each call. onHide is where deferred actions are committed:
     * once the undo snackbar disappears without being cancelled, the request matching
     * pendingAction is sent.
     */
    @Override
    public SnackBar.OnVisibilityChangeListener getVisibilityListener() {
        return new SnackBar.OnVisibilityChangeListener() {
            @Override
            public void onShow(int visibility) {
                UoloLogger.info("GroupChannelDetailPresenter", "snackabr show");
            }

            @Override
            public void onHide(int visibility) {
                UoloLogger.info("GroupChannelDetailPresenter", "snackbar hide");
                // pendingAction -1 or any other value sends nothing, so a snackbar raised by
                // showConnectionError (no listener, state already reset) does not trigger a
                // request.
                if (!actionCancelled) {
                    if (pendingAction == 1) {
                        sendLeaveRequest();
                    } else if (pendingAction == 2) {
                        sendRemoveRequest();
                    } else if (pendingAction == 3) {
                        sendMakeAdminRequest();
                    }
                }
            }
        };
    }

    /**
     * Releases resources in the reverse direction of init; every field is null-checked because
     * init may have stopped early.
     */
    @Override
    public void onDestroy() {
        if (eventBus != null) {
            eventBus.unregister(this);
        }

        if (userRepository != null) {
            userRepository.clearDatabase();
        }

        if (channelRepository != null) {
            channelRepository.closeDatabase();
        }

        if (userAdapter != null) {
            userAdapter.noOp();
        }

        if (groupChannel != null) {
            groupChannel.release();
        }

        if (userList != null) {
            userList.clearUsers();
        }
    }

    /**
     * Only a non-null path is written, so restoreState falls back to null when no picture flow was
     * started.
     */
    @Override
    public void saveState(Bundle bundle) {
        if (profilePicPath != null) {
            bundle.putString(profileImagePathKey, profilePicPath);
        }
    }

    @Override
    public void restoreState(Bundle savedState) {
        if (savedState != null) {
            profilePicPath = savedState.getString(profileImagePathKey, null);
        }
    }

    /**
     * Triggered from the member context menu; the selected member is read later from the adapter,
     * not from the MenuItem.
     */
    @Override
    public void onMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.channel_object_context_remove_user:
                UoloLogger.info("GroupChannelDetailPresenter", "remove user");
                onRemoveUserRequested();
                break;
            case R.id.channel_object_context_make_admin:
                UoloLogger.info("GroupChannelDetailPresenter", "make admin");
                onMakeAdminRequested();
                break;
        }
    }

    @Override
    public void copyGroupCode() {
        if (groupChannel != null) {
            ClipboardManager clipboardManager =
                    (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

            // The group code is used as both the clip label and the copied text.
            clipboardManager.setPrimaryClip(
                    ClipData.newPlainText(groupChannel.getUniqueCode(), groupChannel.getUniqueCode()));
            view.showMessage("Group Code Copied To Clipboard");
        }
    }

    /**
     * Relies on groupChannel being set; the view is only reachable after a successful init.
     */
    @Override
    public void onInviteClicked() {
        Bundle bundle = new Bundle();
        bundle.putString("group_id", groupChannel.getChannelId());
        view.openInvitation(bundle);
    }

    /**
     * Runs before the user and channel are loaded, so it cannot use any channel data.
     */
    private void setupToolbar() {

        view.showMessage("Group Info Activity");
        view.hideLoading();
    }

    /**
     * Returns false for a null channel id or an unknown channel, and init then finishes the
     * screen. On success it also sets the admin flag on userObject, fills selectedUserIds, toggles
     * the admin actions and builds groupChannel and userList.
     */
    private boolean loadChannel() {
        boolean success = false;

        if (channelId == null) {
            UoloLogger.error("GroupChannelDetailPresenter", "null channel id");
        } else {
            channelRepository = new ChannelRepository(context);
            Channel channel = channelRepository.getChannelById(channelId);
            if (channel == null) {
                UoloLogger.error("GroupChannelDetailPresenter", "null channel");
            } else {
                success = true;
                // the user counts as admin if they or one of their children
                // is an admin of the channel
                if (!channel.admins.contains(userObject.getId())) {
                    userObject.setPending(false);
                    for (String childId : userObject.getChildIds()) {
                        if (channel.admins.contains(childId)) {
                            // current user is not an admin, but their child is
                            userObject.setPending(true);
                            break;
                        }
                    }
                } else {
                    // user is an admin
                    userObject.setPending(true);
                }

                // A parent and several children can all be added here; the count later chooses
                // between a direct exit dialog and the multi-user path.
                if (channel.subscribers.contains(userObject.getId())) {
                    selectedUserIds.add(userObject.getId()); // selected parent
                }

                for (String childId : userObject.getChildIds()) {
                    if (channel.subscribers.contains(childId)) {
                        selectedUserIds.add(childId);
                    }
                }

                // Admin actions are shown only when the user or one of their children is a channel
                // admin.
                if (userObject.getPending()) {
                    view.setActionsVisible(true);
                } else {
                    view.setActionsVisible(false);
                }

                UoloLogger.info("GroupChannelDetailPresenter", "subscribers: " + channel.subscribers);

                groupChannel = new GroupChannelObject(context, channel);
                userList = groupChannel.getSubscriberUsers();

                for (int i = 0; i < userList.size(); i++) {
                    UoloLogger.info("GroupChannelDetailPresenter", "user id: " + userList.get(i).getId());
                }

                // The exit control is hidden when exiting is disabled, when nobody in this family
                // subscribes, or when the stored allow-exit setting is 0.
                int allowExit = NoteUtils.getAllowExitGroup(context);
                if (!exitAllowed || !hasSelectedUsers() || allowExit == 0) {
                    view.hideProgress();
                }
            }
        }
        return success;
    }

    /**
     * Called once from init after loadChannel; fills every header field and installs the member
     * adapter.
     */
    private void populateViews() {
        String title = groupChannel.getName();

        view.showTitle(title);

        userAdapter = new UserObjectRecyclerAdapter(context, layoutRes, userList);
        // The same condition decides the count label below: when members are shown or the viewer
        // is an admin the label reads, e.g., "12 Subscribers", otherwise the adapter's count is
        // labelled "Admins".
        userAdapter.filterAdminsOnly(groupChannel.isShowMembers() || userObject.getPending());
        userAdapter.setContextMenuCallback(new UserContextCallback());

        if (groupChannel.isShowMembers() || userObject.getPending()) {
            view.setMemberCount(userAdapter.getUserCount() + " Subscribers");
        } else {
            view.setMemberCount(userAdapter.getUserCount() + " Admins");
        }
        view.setAdapter(userAdapter);

        String creatorId = groupChannel.getCreatedBy();
        UoloLogger.info("GroupChannelDetailPresenter", "Created_by: " + creatorId);
        // The creator is looked up among the subscribers; a creator not in that list falls back to
        // the "Default Group" subtitle.
        UserObject createdByUser = userList.findUser(creatorId);
        if (createdByUser != null) {
            UoloLogger.info("GroupChannelDetailPresenter", "created_by_user " + createdByUser.getFullName());
            SpannableStringBuilder creatorStr = new SpannableStringBuilder(createdByUser.getFullName());
            creatorStr.setSpan(new StyleSpan(Typeface.BOLD), 0, creatorStr.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.showSubtitle(TextUtils.concat("Created By: ", creatorStr));
        } else {
            view.showSubtitle("Default Group");
        }

        // Pattern gives day without padding, abbreviated month and four-digit year; a null result
        // leaves the name line empty.
        String dateStr = DateUtils.formatDate(groupChannel.getSystemCreatedAt(), "d-MMM-yyyy");

        if (dateStr != null) {
            SpannableStringBuilder createdAtStr = new SpannableStringBuilder(dateStr);
            createdAtStr.setSpan(new StyleSpan(Typeface.BOLD), 0, createdAtStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setName(TextUtils.concat("Created At: ", createdAtStr));
        }
        else{
            view.setName("");
        }

        String channelCode = groupChannel.getUniqueCode();
        view.setCode(channelCode);

    }

    // util method, returns true if the user or at least one of their children
    // is subscribed to the channel
    public boolean hasSelectedUsers() {

        // Only the number of users the repository finds matters: it returns true when at least one
        // of selectedUserIds resolves to a stored user.
        List<User> usrList = userRepository.getUsersByIds(selectedUserIds);

        String[] users = new String[usrList.size()];
        if (users.length > 0) {
            return true;
        }
        return false;
    }

    /**
     * Chooses whose membership the exit removes. A user with no children removes themselves. A
     * parent with exactly one subscribed member removes that member. With several subscribed
     * members it collects their full names and resets selectedIndex, and shows no dialog on that
     * path.
     */
    private void onExitRequested() {
        targetUser = new UserObject(user, user.id);
        removeUserId = null;

        if (userObject.getChildIds().isEmpty()) {
            // parent has no children
            removeUserId = user.id;
            showExitDialog();
        } else {
            // parent has children
            if (selectedUserIds.size() == 1) {
                // only one subscribed user, show confirmation dialog
                removeUserId = selectedUserIds.get(0);
                showExitDialog();
            } else {
                // more than one subscribed user
                List<User> users = userRepository.getUsersByIds(selectedUserIds);
                String[] childrenNames = new String[users.size()];

                for (int i = 0; i < users.size(); i++) {
                    User currentUser = users.get(i);
                    childrenNames[i] = currentUser.fname + " " + currentUser.lname;
                }
                selectedIndex = -1;
            }
        }
    }

    /**
     * Checks the network first, then arms the deferred exit: the request is only sent from onHide
     * once the "Exiting Group" snackbar hides without being undone.
     */
    private void startExit() {
        if (!NetworkUtils.isNetworkConnected(context, true)) {
            view.showMessage("Unable to connect to the network. Please check your network connection");
        } else {
            actionCancelled = false;
            pendingAction = 1;
            view.setProgressState(GroupChannelDetailActivity.PROGRESS_STATE.STATE_PROGRESS);
            snackBarRunnable.setMessage("Exiting Group", exitCancelListener);
            handler.post(snackBarRunnable);
        }
    }

    /**
     * Besides clearing the deferred action, this returns the progress control to idle, which the
     * remove and make-admin cancels do not touch.
     */
    private void cancelExit() {
        pendingAction = -1;
        actionCancelled = true;
        targetUser = null;
        view.setProgressState(GroupChannelDetailActivity.PROGRESS_STATE.STATE_IDLE);
    }

    /**
     * Runs on a success response with pendingAction 1. Cancelling the timeout first stops
     * onRequestTimeout from posting a cancel event and an error message after the server has
     * already answered.
     */
    private void onExitConfirmed() {
        pendingAction = -1;
        handler.removeCallbacks(timeoutRunnable);
        view.setProgressState(GroupChannelDetailActivity.PROGRESS_STATE.STATE_SUCCESS);
        UoloLogger.info("GroupChannelDetailPresenter", "OnExitConfirmed. Changin Channel status to isDelted=true");

        // When the last subscribed family member leaves, the channel is flagged deleted, saved and
        // the screen finishes with success; the subscriber and admin lists are still updated and
        // saved afterwards.
        if (selectedUserIds.size() == 1) {
            // the only subscribed user has left, mark the channel as deleted
            groupChannel.setIsGroupDeleted(true);
            channelRepository.updateChannelFromNoteChannel(groupChannel);
            view.finishWithSuccess();
        }
        // Removing removeUserId from both the subscriber and admin lists keeps the local copy in
        // line with the server after the leave.
        ArrayList<String> subscriberIds = groupChannel.getSubscribers();
        subscriberIds.remove(removeUserId);
        groupChannel.setSubscribers(subscriberIds);

        ArrayList<String> adminIds = groupChannel.getAdmins();
        adminIds.remove(removeUserId);
        groupChannel.setAdmins(adminIds);

        channelRepository.updateChannelFromNoteChannel(groupChannel);
    }

    /**
     * Only a positive click proceeds, via startExit; cancel just dismisses the dialog.
     */
    private void showExitDialog() {
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context)
                .title("Exit Group")
                .content("Are you sure you want to exit \" " + groupChannel.getName() + " \" ? " +
                        "You will no longer receive notes from " + groupChannel.getName() + ".")
                .typeface(boldFont, regularFont)
                .positiveText("Exit")
                .negativeText("Cancel")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        startExit();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                    }
                });
        view.presentDialog(dialogBuilder.build());
    }

    /**
     * Without a target id nothing is sent and only a generic message is shown. Otherwise the body
     * is the user's base request plus request "leave_group/v3.0" and data {group_id,
     * user_remove_id}, posted as a code 2 WebSocketRequestEvent for the socket layer.
     */
    private void sendLeaveRequest() {
        if (removeUserId == null) {
            view.showMessage("Something went wrong");
        } else {
            try {
                JSONObject baseObj = NoteUtils.getBaseRequest(user, App.getAppContext());
                baseObj.put("request", "leave_group/v3.0");

                JSONObject details = new JSONObject();
                details.put("group_id", channelId);
                details.put("user_remove_id", removeUserId);

                baseObj.put("data", details);

                eventBus.post(new WebSocketRequestEvent(2, baseObj.toString()));
                UoloLogger.info("GroupChannelDetailPresenter", "Event Posted");

                // Kept so that onRequestTimeout can post the same payload again with code 4.
                pendingRequest = baseObj.toString();

                // A response handled in onEventMainThread must arrive within 15 seconds, otherwise
                // onRequestTimeout resets the action.
                handler.postDelayed(timeoutRunnable, 15000L);
            } catch (JSONException e) {
                UoloLogger.logException("GroupChannelDetailPresenter", "JSONException", e);
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
                showConnectionError();
            }
        }
    }

    /**
     * Marks the progress control as failed and shows a snackbar with no undo listener; reused for
     * build errors and failed responses.
     */
    private void showConnectionError() {
        view.setProgressState(GroupChannelDetailActivity.PROGRESS_STATE.STATE_FAILED);

        snackBarRunnable.setMessage("Unable To Connect To Server", null);
        handler.post(snackBarRunnable);
    }

    /**
     * targetUser comes from the adapter's long-pressed row; a null selection is only logged.
     */
    private void onRemoveUserRequested() {
        targetUser = userAdapter.getSelectedUser();
        if (targetUser == null) {
            UoloLogger.error("GroupChannelDetailPresenter", "target user is null");
        } else {
            showRemoveDialog(targetUser);
        }
    }

    /**
     * The dialog captures the member passed in, while the later request reads the targetUser
     * field; the two are the same object unless another action replaces targetUser in between.
     */
    private void showRemoveDialog(final UserObject user) {
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context)
                .title("Remove User")
                .content("Are you sure you want to remove \" " + user.getFullName() + " \" ?")
                .typeface(boldFont, regularFont)
                .positiveText("Remove")
                .negativeText("Cancel")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        startRemove(user);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                    }
                });
        view.presentDialog(dialogBuilder.build());
    }

    /**
     * Arms the deferred removal; sendRemoveRequest runs from onHide when the snackbar closes
     * without undo.
     */
    private void startRemove(UserObject user) {
        if (!NetworkUtils.isNetworkConnected(context, true)) {
            view.showMessage("Unable to connect to the network. Please check your network connection");
        } else {
            pendingAction = 2;
            actionCancelled = false;
            snackBarRunnable.setMessage("Removing " + user.getFullName(), cancelRemoveListener);
            handler.post(snackBarRunnable);
        }
    }

    private void cancelRemove() {
        actionCancelled = true;
        targetUser = null;
        pendingAction = -1;
    }

    /**
     * Removal reuses the leave request with the member's id as user_remove_id. The JSON build
     * either succeeds and shows the blocking dialog, or calls showConnectionError and returns
     * before any dialog or timeout is set.
     */
    private void sendRemoveRequest() {
        // pendingAction is set again here because onEventMainThread routes the eventual response
        // by this value.
        pendingAction = 2;
        if (targetUser == null) {
            UoloLogger.error("GroupChannelDetailPresenter", "target user is null");
        } else {
            // send network request
            try {
                JSONObject finalObj = NoteUtils.getBaseRequest(user, App.getAppContext());
                finalObj.put("request", "leave_group/v3.0");

                JSONObject obj2 = new JSONObject();
                obj2.put("group_id", channelId);
                obj2.put("user_remove_id", targetUser.getId());

                finalObj.put("data", obj2);

                eventBus.post(new WebSocketRequestEvent(2, finalObj.toString()));
                pendingRequest = finalObj.toString();

                UoloLogger.info("GroupChannelDetailPresenter", "Event Posted");
            } catch (JSONException e) {
                UoloLogger.logException("GroupChannelDetailPresenter", "JSONException", e);
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
                showConnectionError();
                return;
            }

            // A non-cancelable spinner blocks further input until a response or timeout.
            // Dismissing it, which onRemovalConfirmed and resetPendingState both do, also removes
            // the pending timeout.
            progressDialog = new MaterialDialog.Builder(context)
                    .content("Processing your request")
                    .typeface(boldFont, regularFont)
                    .canceledOnTouchOutside(false)
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            handler.removeCallbacks(timeoutRunnable);
                        }
                    })
                    .progress(true, 0)
                    .build();

            progressDialog.setCancelable(false);
            view.presentDialog(progressDialog);
            handler.postDelayed(timeoutRunnable, 15000L);
        }
    }

    /**
     * Runs on a success response with pendingAction 2. It updates the stored channel and the
     * adapter, records the id in removedUserIds, and dismisses the dialog, which also cancels the
     * timeout.
     */
    private void onRemovalConfirmed() {
        UoloLogger.info("GroupChannelDetailPresenter", "onRemovalConfirmed");
        pendingAction = -1;
        ChannelUtils.removeUserFromChannel(context, channelId, targetUser.getId());
        userAdapter.removeUserById(targetUser.getId());
        removedUserIds += targetUser.getId() + ",";
        progressDialog.dismiss();
        userAdapter.refresh();
        view.showMessage(targetUser.getFullName() + " successfully removed");
    }

    /**
     * Same selection rule as onRemoveUserRequested, leading to the make-admin dialog.
     */
    private void onMakeAdminRequested() {
        targetUser = userAdapter.getSelectedUser();
        if (targetUser == null) {
            UoloLogger.error("GroupChannelDetailPresenter", "target user is null");
        } else {
            showMakeAdminDialog(targetUser);
        }
    }

    private void showMakeAdminDialog(final UserObject userObject) {
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context)
                .title("Make Admin")
                .content("Are you sure you want to make " + userObject.getFullName() + " an admin of " +
                        "this group?\nThe user will be able to share notes in this group. The user will also have rights to" +
                        " edit group settings and remove users.")
                .typeface(boldFont, regularFont)
                .positiveText("Make Admin")
                .negativeText("Cancel")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        startMakeAdmin(userObject);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                    }
                });
        view.presentDialog(dialogBuilder.build());
    }

    /**
     * Arms the deferred make-admin request, committed in onHide when the snackbar closes without
     * undo.
     */
    private void startMakeAdmin(UserObject user) {
        if (!NetworkUtils.isNetworkConnected(context, true)) {
            view.showMessage("Unable to connect to the network. Please check your network connection");
        } else {
            pendingAction = 3;
            actionCancelled = false;
            snackBarRunnable.setMessage("Making " + user.getFullName() + " admin", cancelMakeAdminListener);
            handler.post(snackBarRunnable);
        }
    }

    private void cancelMakeAdmin() {
        actionCancelled = true;
        targetUser = null;
        pendingAction = -1;
    }

    /**
     * Sends request "make_admin/v3.0" with data {group_id, user_admin_id}. Unlike the removal
     * path, the progress dialog and timeout below are set up even when building the JSON fails.
     */
    private void sendMakeAdminRequest() {
        UoloLogger.info("GroupChannelDetailPresenter", "make admin");
        pendingAction = 3;
        if (targetUser == null) {
            UoloLogger.error("GroupChannelDetailPresenter", "target user is null");
        } else {
            // send network request
            try {
                JSONObject objFinal = NoteUtils.getBaseRequest(user, App.getAppContext());
                objFinal.put("request", "make_admin/v3.0");

                JSONObject obj2 = new JSONObject();
                obj2.put("group_id", channelId);
                obj2.put("user_admin_id", targetUser.getId());

                objFinal.put("data", obj2);

                eventBus.post(new WebSocketRequestEvent(2, objFinal.toString()));
                pendingRequest = objFinal.toString();
                UoloLogger.info("GroupChannelDetailPresenter", "Event Posted");
            } catch (JSONException e) {
                UoloLogger.logException("GroupChannelDetailPresenter", "JSONException", e);
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
                showConnectionError();
            }

            progressDialog = new MaterialDialog.Builder(context)
                    .content("Processing your request")
                    .typeface(boldFont, regularFont)
                    .canceledOnTouchOutside(false)
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            handler.removeCallbacks(timeoutRunnable);
                        }
                    })
                    .progress(true, 0)
                    .build();

            progressDialog.setCancelable(false);
            view.presentDialog(progressDialog);
            handler.postDelayed(timeoutRunnable, 15000L);
        }
    }

    /**
     * Runs on a code 3 success response. Setting pending marks the member as admin in this
     * presenter's terms before the adapter row is replaced and redrawn.
     */
    private void onMakeAdminConfirmed() {
        UoloLogger.info("GroupChannelDetailPresenter", "onMakeAdminConfirmed");
        pendingAction = -1;
        targetUser.setPending(true);
        userAdapter.replaceUser(targetUser);
        progressDialog.dismiss();
        userAdapter.refresh();
        view.showMessage(targetUser.getFullName() + " successfully made admin");
    }

    /**
     * Feeds the adapter's long-press context menu for member rows.
     */
    private class UserContextCallback implements ContextMenuCallback {
        @Override
        public MenuInflater getMenuInflater(int position) {
            // No inflater is handed out while another action is in flight or when the viewer is
            // not an admin.
            if (pendingAction != -1 || !userObject.getPending()) {
                return null;
            }
            return menuInflater;
        }

        @Override
        public int getMenuResId(int position) {
            // Every position maps to the same menu resource.
            switch (position) {
                case 0:
                    return R.menu.channel_object_context;
                default:
                    return R.menu.channel_object_context;
            }
        }
    }

    /**
     * Common cleanup after a timeout or an unsuccessful response: only a leave attempt flips the
     * progress control to failed, and the dialog is dismissed unless it was already cancelled.
     */
    private void resetPendingState() {
        if (pendingAction == 1) {
            // group exit failed
            view.setProgressState(GroupChannelDetailActivity.PROGRESS_STATE.STATE_FAILED);
        }
        if (progressDialog != null && !progressDialog.isCancelled()) {
            progressDialog.dismiss();
        }

        pendingAction = -1;
    }

    /**
     * Posted 15 seconds after a request is sent; removed when the progress dialog is dismissed or
     * when onExitConfirmed runs.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            onRequestTimeout();
        }
    };

    /**
     * Posts the stored request again with code 4 before clearing local state, so the socket layer
     * receives the exact payload that timed out.
     */
    private void onRequestTimeout() {
        eventBus.post(new WebSocketRequestEvent(4, pendingRequest));
        resetPendingState();
        view.showMessage("Unable to process your request. Please try again later.");
    }

    private String pendingRequest;

    /**
     * Called by EventBus on the main thread for every ResponseEvent. Code 1 answers leave and
     * remove, chosen by pendingAction. Code 3 answers make-admin. A "success" of 1 completes the
     * action and returns. Any other status, a parse error or a different code falls through to
     * showConnectionError; codes 1 and 3 reset pending state first.
     */
    public void onEventMainThread(ResponseEvent event) {
        UoloLogger.info("GroupChannelDetailPresenter", "event: " + event.getMessage());
        if (event.getCode() == 1) {
            String socketMessage = event.getMessage();
            try {
                JSONObject jsonObject = new JSONObject(socketMessage);
                int status = jsonObject.getInt("success");
                if (status == 1) {
                    // success
                    if (pendingAction == 1) {
                        onExitConfirmed();
                        return;
                    } else if (pendingAction == 2) {
                        onRemovalConfirmed();
                        return;
                    } else {
                        UoloLogger.error("GroupChannelDetailPresenter", "current process = " + String.valueOf(pendingAction));
                        resetPendingState();
                        return;
                    }
                }
            } catch (JSONException e) {
                UoloLogger.logException("GroupChannelDetailPresenter", "JSONException", e);
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
            }
            resetPendingState();
        } else if (event.getCode() == 3) {
            String socketMessage = event.getMessage();
            try {
                JSONObject jsonObject = new JSONObject(socketMessage);
                int status = jsonObject.getInt("success");
                if (status == 1) {
                    onMakeAdminConfirmed();
                    return;
                }
            } catch (JSONException e) {
                UoloLogger.logException("GroupChannelDetailPresenter", "JSONException", e);
                UoloLogger.logException("GroupChannelDetailPresenter", "exception in websocket connect", e);
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
            }
            resetPendingState();
        }
        showConnectionError();
    }

    /**
     * Closes the picker, then opens the camera 300 ms later; the gallery variant below uses the
     * same delay.
     */
    @Override
    public void onCameraClicked() {
        view.isPickerClosed();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.openCamera();
            }
        }, 300);
    }

    @Override
    public void onGalleryClicked() {
        view.isPickerClosed();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.openGallery();
            }
        }, 300);
    }

    @Override
    public void onPickerClosed() {
        view.isPickerClosed();
    }

    /**
     * The camera reports its output path in the "filename" extra. Source and destination are the
     * same file, so the crop overwrites the captured image in place.
     */
    @Override
    public void onCameraResult(Intent data) {
        profilePicPath = data.getStringExtra("filename");
        if (profilePicPath == null || profilePicPath.isEmpty()) {
            // no file path was returned by the camera
            UoloLogger.error("GroupChannelDetailPresenter", "file is empty");
            view.showMessage("Something went wrong. Please try again");
        } else {
            Uri sourceUri = Uri.fromFile(new File(profilePicPath));
            Uri destUri = Uri.fromFile(new File(profilePicPath));
            view.cropImage(sourceUri, destUri);
        }
    }

    /**
     * Decoding and saving run on a new thread so the main thread is not blocked; every view call
     * from that thread is posted through the handler created in init.
     */
    @Override
    public void onGalleryResult(Intent data) {
        final Uri selectedUri = data.getData();

        if (selectedUri == null) {
            view.showMessage("Something went wrong. Please try again");
            UoloLogger.error("GroupChannelDetailPresenter", "null uri");
        } else {
            // EXIF orientation and capped screen dimensions are read on the main thread and passed
            // to the decoder, which uses them to rotate and scale the bitmap.
            final int orientation = MediaUploaderModel.getExifOrientation(context, selectedUri);

            final int reqH = DisplayUtils.getScreenHeightCapped(context);
            final int reqW = DisplayUtils.getScreenWidthCapped(context);

            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    FileDescriptor fileDescriptor = null;
                    FileInputStream inputStream = null;
                    try {
                        inputStream = (FileInputStream) context.getContentResolver().openInputStream(selectedUri);

                        fileDescriptor = inputStream.getFD();
                    } catch (Exception e) {
                        UoloLogger.logException("GroupChannelDetailPresenter", "Exception", e);
                        Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
                    }

                    final Bitmap bitmap = mediaUploader.decodeBitmapFromDescriptor(fileDescriptor, orientation, reqW, reqH);
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            UoloLogger.logException("GroupChannelDetailPresenter", "IOException", e);
                        }
                    }
                    try {
                        // saveBitmap supplies the file the crop works on; a null or empty path
                        // ends the flow with a message.
                        profilePicPath = mediaUploader.saveBitmap(bitmap, false, true);
                        if (profilePicPath == null || profilePicPath.isEmpty()) {
                            UoloLogger.error("GroupChannelDetailPresenter", "filepath not present");
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.showMessage("Something went wrong. Please try again");
                                }
                            });
                            return;
                        }

                        final Uri sourceUri = Uri.fromFile(new File(profilePicPath));
                        final Uri destUri = Uri.fromFile(new File(profilePicPath));

                        UoloLogger.info("GroupChannelDetailPresenter", "uri: " + sourceUri.toString());

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.cropImage(sourceUri, destUri);
                            }
                        });
                    } catch (FileNotFoundException e) {
                        UoloLogger.logException("GroupChannelDetailPresenter", "FileNotFoundException", e);
                        Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.showMessage("Something went wrong. Please try again");
                            }
                        });
                    }
                    // Only the saved file is needed after this point, so the bitmap's memory is
                    // released on every path that reaches here.
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            });

            t.start();
        }
    }

    /**
     * A null crop output or no network stops here; otherwise the updating dialog is shown before
     * the upload starts.
     */
    @Override
    public void onCropResult(Intent data) {
        Uri uri = Crop.getOutput(data);
        UoloLogger.info("GroupChannelDetailPresenter", "crop uri: " + uri);

        if (uri == null) {
            view.showMessage("Something went wrong. Please try again");
        } else {
            if (!NetworkUtils.isNetworkConnected(context, true)) {
                view.showMessage("Unable to connect. Please check your network connection.");
            } else {
                view.showUpdatingDialog();
                uploadProfilePic();
            }
        }
    }

    /**
     * Uploads the cropped file at profilePicPath together with the channel and user; both
     * callbacks dismiss the updating dialog on failure.
     */
    private void uploadProfilePic() {
        File file = new File(profilePicPath);
        mediaUploader.sendUpdateGroupRequest(groupChannel.toChannel(), user, file, new UploaderCallback() {
            @Override
            public void onSuccess(JsonObject data, String responseString) {
                UoloLogger.info("GroupChannelDetailPresenter", "on Success");
                String url;
                try {
                    // Reads response.group.profilepicpath; any missing level throws and lands in
                    // the catch, which reports an upload failure.
                    url = data.get("response").getAsJsonObject().get("group").getAsJsonObject().get("profilepicpath").getAsString();
                    UoloLogger.info("GroupChannelDetailPresenter", "profile path: " + url);
                    saveProfilePic(url);
                } catch (Exception e) {
                    UoloLogger.logException("GroupChannelDetailPresenter", "Exception", e);
                    Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
                    view.dismissUpdatingDialog();
                    view.showMessage("Unable to upload image. Please try again in a while");
                }

            }

            // The note-related success callback has no body; only the group-update success above
            // is relevant here.
            @Override
            public void onSuccess(JsonObject data, String noteId,User user, Note note) {

            }

            @Override
            public void onError(Exception e, String errorString) {
                UoloLogger.logException("GroupChannelDetailPresenter", "onError", e);
                view.dismissUpdatingDialog();
                view.showMessage("Unable to upload image. Please try again in a while.");
            }
        });
    }

    /**
     * Stores both the local file and the server URL on the channel, then rebuilds groupChannel
     * from the saved copy so updateAvatar picks up the new URL.
     */
    private void saveProfilePic(String profilePicUrl) {
        Channel channel = groupChannel.toChannel();
        channel.profile_pic_local_path = profilePicPath;
        channel.profile_pic_url = profilePicUrl;
        channelRepository.updateChannel(channel);
        // Fires a code 3 request event with an empty payload after the local update.
        EventBus.getDefault().post(new WebSocketRequestEvent(3, ""));
        groupChannel = new GroupChannelObject(context, channel);
        updateAvatar();
        view.dismissUpdatingDialog();
        view.markProfileUpdated();
    }

    /**
     * The fallback image is the user's own avatar or, if that is null, a letter tile drawn from
     * the group name; it serves as both placeholder and error image while Picasso loads the group
     * URL. An empty URL shows the fallback directly.
     */
    private void updateAvatar() {
        Bitmap avatar = userObject.getAvatar();
        if (avatar == null) {
            avatar = letterTileProvider.drawLetterTile(groupChannel.getName(), groupChannel.getName(), tileSize, tileSize);
        }
        BitmapDrawable placeholder = new BitmapDrawable(context.getResources(), avatar);

        if (!TextUtils.isEmpty(groupChannel.getProfilePicUrl())) {
            Picasso.with(context).load(groupChannel.getProfilePicUrl())
                    .placeholder(placeholder)
                    .error(placeholder)
                    .into(view.getPhotoView());
        } else {
            view.getPhotoView().setImageDrawable(placeholder);
        }
    }

    /**
     * Runs 800 ms after init and only for admins. At most one hint is shown per visit: the
     * group-code tooltip first, and the invite tooltip on a later visit. Each flag is cleared when
     * its hint is shown.
     */
    private void showFtueHints() {
        if (userObject != null && userObject.getPending()) {
            FTUEPrefUtils ftuePrefUtils = FTUEPrefUtils.getInstance();
            if (ftuePrefUtils == null) {
                ftuePrefUtils = FTUEPrefUtils.init(context);
            }
            boolean showGroupCodeTooltip = ftuePrefUtils.getBoolean("show_group_code", true);
            UoloLogger.info("GroupChannelDetailPresenter", "show group code hint pref value: " + showGroupCodeTooltip);
            if (showGroupCodeTooltip) {
                view.showGroupCodeTooltip();
                ftuePrefUtils.putBoolean("show_group_code", false);
            } else {
                boolean showInviteParentsHint = ftuePrefUtils.getBoolean("show_invite_parents", true);
                if (showInviteParentsHint) {
                    view.showInviteTooltip();
                    ftuePrefUtils.putBoolean("show_invite_parents", false);
                }
            }
        }
    }

    /**
     * Shows the invite hint to any viewer, admin or not, the first time it runs; because this
     * clears the same flag, showFtueHints only shows the invite hint while that flag is still set.
     */
    @Override
    public void onResume() {
        FTUEPrefUtils ftuePrefUtils = FTUEPrefUtils.getInstance();
        if (ftuePrefUtils == null) {
            ftuePrefUtils = FTUEPrefUtils.init(context);
        }
        boolean showInviteParentsHint = ftuePrefUtils.getBoolean("show_invite_parents", true);
        if (showInviteParentsHint) {
            view.showInviteTooltip();
            ftuePrefUtils.putBoolean("show_invite_parents", false);
        }
    }

    @Override
    public void onPause() {

    }

    /**
     * A single reusable snackbar task: callers set the message and listener, then post it. A
     * second setMessage before the post runs replaces the first message.
     */
    private class SnackBarRunnable implements Runnable {
        private String message;
        private SnackBar.OnMessageClickListener listener;

        public void setMessage(String message, SnackBar.OnMessageClickListener listener) {
            this.message = message;
            this.listener = listener;
        }

        @Override
        public void run() {
            view.showSnackBar(message, listener);
        }
    }
}
