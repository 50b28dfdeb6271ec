/*
 * Drives the join-group screen: it validates an entered code, sends a join request as an event on
 * the EventBus, and on a reply stores the group and the user's new subscription. init must run
 * first; it registers on the bus, loads the user and creates the handler that the delayed help
 * check and reply handling run on. A request goes out in sendJoinRequest, and its reply arrives in
 * onEvent. The reply is handled a second later in handleResponse and, on success, in
 * saveGroupFromResponse, which ends with a success dialog. progressState blocks new clicks while a
 * request runs, and isPaused defers that dialog until onResumed.
 */
package com.drarobex.notes.ui.joingroup;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.R;
import com.drarobex.notes.commons.database.Data.ChannelRepository;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.model.Channel;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.database.user.UserObject;
import com.drarobex.notes.commons.utils.NetworkUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.commons.utils.ValidationUtils;
import com.drarobex.notes.commons.utils.WebSocketRequestEvent;
import com.drarobex.notes.communication.WebSocketResponseEvent;
import com.drarobex.notes.utils.FTUEPrefUtils;
import com.drarobex.notes.utils.TypefaceUtils;

import de.greenrobot.event.EventBus;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the presenter of JoinGroupActivity
 */

public class JoinGroupPresenterImpl implements JoinGroupPresenter {
    /**
     * A request counts as in flight for 15 000 ms; after that isRequestReady resends it.
     */
    private final int timeoutMillis = 15 * 1000;

    /**
     * STATE_PROGRESS makes onJoinClicked ignore clicks; each send, success and failure path sets
     * this field and pushes it to the view.
     */
    private JoinGroupActivity.PROGRESS_STATE progressState = JoinGroupActivity.PROGRESS_STATE.STATE_IDLE;
    private final Context context;
    private boolean isPrivileged = false;
    private String userId;
    private JoinGroupView view;
    private UserRepository userRepository;
    private EventBus eventBus;
    private UserObject userObject;
    private int selectedUserIndex = -1;
    private Typeface regularTypeface, boldTypeface;
    User user;
    private ChannelRepository channelRepository;
    private boolean hasPendingJoin = false;
    private Handler handler;
    private boolean forceCreateGroup = false;
    private boolean showHelp = false;
    /**
     * Set by onPaused and cleared by onResumed; while it is set, a success dialog is parked in
     * hasPendingResult and pendingChannel.
     */
    private boolean isPaused = false;
    private boolean hasPendingResult = false;
    private Channel pendingChannel;
    /**
     * Send time and JSON text of the last join request, kept for the timeout resend in
     * isRequestReady.
     */
    private Date requestTime;
    private String requestString;

    public JoinGroupPresenterImpl(JoinGroupView view, Context context) {
        this.view = view;
        this.context = context;

        regularTypeface = TypefaceUtils.getTypeface(this.context, 1);
        boldTypeface = TypefaceUtils.getTypeface(this.context, 5);
    }

    @Override
    public void init(final Bundle argsBundle) {
        // A null bundle, a missing "user_id" or an unknown user each ends in showErrorAndExit;
        // only the full path creates the handler and schedules the help check.
        if (argsBundle == null) {
            view.showErrorAndExit();
        } else {
            // Set up the resources.
            eventBus = EventBus.getDefault();
            registerEventBus();
            eventBus.post(new WebSocketRequestEvent(1, ""));
            view.showMessage("Join Group Activity");
            view.hideLoading();

            userRepository = new UserRepository(context);
            userId = argsBundle.getString("user_id");

            if (userId == null) {
                view.showErrorAndExit();
            } else {
                user = userRepository.getUserById(userId);

                if (user == null) {
                    view.showErrorAndExit();
                } else {
                    userObject = new UserObject(user, userId);
                    String status = String.valueOf(userObject.getStatus());

                    if (status != null && !status.isEmpty()) {
                        // A status that parses as the integer 7 marks the user privileged; any
                        // other or non-numeric status leaves the flag false.
                        if (ValidationUtils.isInteger(status) && Integer.valueOf(userObject.getStatus()) == 7) {
                            isPrivileged = true;
                        }
                    }

                    // The handler is created on the calling thread and is also used by onEvent to
                    // delay reply handling; help is checked 800 ms later.
                    handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showHelpIfNeeded(argsBundle);
                        }
                    }, 800);
                }
            }
        }
    }

    @Override
    public void registerEventBus() {
        if (eventBus == null) {
            eventBus = EventBus.getDefault();
        }

        // The check keeps repeated calls from registering this presenter twice.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    @Override
    public void unregisterEventBus() {
        if (eventBus != null) {
            eventBus.unregister(this);
        }
    }

    private boolean isAlreadyMember(final String groupCode) {
        if (channelRepository == null) {
            channelRepository = new ChannelRepository(context);
        }

        // The code is upper-cased before lookup, the same form onJoinClicked sends, so "ab12c" and
        // "AB12C" find the same channel.
        final Channel channel = channelRepository.getChannelByUniqueCode(groupCode.toUpperCase());

        // True only when the channel exists locally, is not flagged deleted, and its id is in the
        // current user's subscribed channel list.
        return (channel != null && !channel.isgroupdelted && userObject != null && userObject.getSubscribedChannelList().contains(channel.id));
    }

    private void sendJoinRequest(String groupCode, String userId) {
        try {
            // The base request from NoteUtils is built from userObject. The join adds the request
            // name, the code and the id of whoever joins, which may be a child.
            final JSONObject joinGroupRequest = NoteUtils.getBaseRequest(userObject, App.getInstance());

            joinGroupRequest.put("request", "join_group/v3.0");
            joinGroupRequest.put("groupcode", groupCode);
            joinGroupRequest.put("userid_join", userId);

            final WebSocketRequestEvent requestEvent = new WebSocketRequestEvent(2, joinGroupRequest.toString());
            // The time is stamped before posting so the timeout counts from the send, and the JSON
            // text is kept for a resend.
            requestTime = new Date();
            eventBus.post(requestEvent);
            requestString = joinGroupRequest.toString();

            UoloLogger.info("JoinGroupPresenter", "request sent: " + requestEvent.getData());
            progressState = JoinGroupActivity.PROGRESS_STATE.STATE_PROGRESS;
            view.showProgressState(progressState);
        } catch (JSONException e) {
            UoloLogger.logException("JoinGroupPresenter", "JSONException", e);
            UoloLogger.error("JoinGroupPresenter", "Unable to send request");

            view.showSnackBar("Unable to Connect to the server");
            progressState = JoinGroupActivity.PROGRESS_STATE.STATE_FAILED;
            view.showProgressState(progressState);
        }
    }

    private void showSuccessDialog(final Channel channel) {
        // While paused, the channel is parked and onResumed calls this method again, so the dialog
        // is not shown on a screen in the background.
        if (isPaused) {
            hasPendingResult = true;
            pendingChannel = channel;
        } else {
            final String message = "Congratulations! You have successfully joined the group: " + channel.name + ".\nYour group's unique code is";
            // The dialog text is the fixed greeting followed by the channel name in green, bold
            // and 1.2 times size; all three spans cover exactly the name.
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("Congratulations! You have successfully joined the group: ");
            final ForegroundColorSpan greenSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.green_primary));
            final StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            final RelativeSizeSpan largeSpan = new RelativeSizeSpan(1.2f);
            SpannableStringBuilder greenSpannableStringBuilder = new SpannableStringBuilder(channel.name);
            greenSpannableStringBuilder.setSpan(greenSpan, 0, greenSpannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            greenSpannableStringBuilder.setSpan(boldSpan, 0, greenSpannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            greenSpannableStringBuilder.setSpan(largeSpan, 0, greenSpannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append(greenSpannableStringBuilder);

            MaterialDialog dialog = new MaterialDialog.Builder(context)
                    .title(channel.name)
                    .content(spannableStringBuilder)
                    .typeface(regularTypeface, boldTypeface)
                    .positiveText("Go To Group")
                    .negativeText("Dismiss")
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(final DialogInterface dialogInterface) {
                            // Any dismissal, from either button or otherwise, closes the screen.
                            view.closeScreen();
                        }
                    })
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            // The group is opened first; the dismiss that follows then closes the
                            // screen through the dismiss listener.
                            openGroup(channel.id);
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            dialog.dismiss();
                        }
                    })
                    .build();

            view.showDialog(dialog);
        }
    }

    private void openGroup(final String channelId) {
        final Bundle extras = new Bundle();
        extras.putString("channel_id", channelId);
        // The user id here is the one given to init, even when the join was made for a child.
        extras.putString("user_id", getUserId());
        view.openActivityForResult(extras, 92);
    }

    private void saveGroupFromResponse(final JSONObject response) {
        try {
            // Expects the shape {"response": {"group": {...}}}; a missing key throws JSONException
            // and lands in the failure branch.
            final JSONObject responseObject = response.getJSONObject("response");
            final JSONObject groupData = responseObject.getJSONObject("group");
            final Channel channel = NoteUtils.parseChannel(groupData);

            if (channelRepository == null) {
                channelRepository = new ChannelRepository(context);
            }

            // Updates an existing channel row or inserts a new one, so rejoining doesn't add a
            // second row.
            if (channelRepository.channelExists(channel.id)) {
                channelRepository.updateChannel(channel);
            } else {
                channelRepository.createChannel(channel);
            }

            UoloLogger.info("JoinGroupPresenter", "Old Channles " + userObject.joinSubscribedChannels());

            // The user is reloaded before the channel is added, so the update starts from the
            // stored subscriptions rather than the copy loaded in init.
            user = userRepository.getUserById(userId);
            userObject = new UserObject(user, userId);

            UoloLogger.info("JoinGroupPresenter", userObject.joinSubscribedChannels());

            UoloLogger.info("JoinGroupPresenter", "new channels: " + userObject.addSubscribedChannel(channel.id));
            userRepository.updateUserObject(userObject);

            // The view is updated in this order: button to success, then the tooltip hidden, then
            // the dialog (parked if paused), then the result with code 91 and the channel id.
            progressState = JoinGroupActivity.PROGRESS_STATE.STATE_SUCCESS;
            view.showProgressState(progressState);
            view.onJoinSuccess();
            showSuccessDialog(channel);

            UoloLogger.info("JoinGroupPresenter", "create group: set result");
            view.onResultReceived(91, 1, channel.id);
        } catch (JSONException e) {
            UoloLogger.logException("JoinGroupPresenter", "JSONException", e);

            progressState = JoinGroupActivity.PROGRESS_STATE.STATE_FAILED;
            view.showProgressState(progressState);
            view.showSnackBar("Unable to connect to the server. Kindly Try again");
        }
    }

    private void handleResponse(final WebSocketResponseEvent event) {
        UoloLogger.info("JoinGroupPresenter", "parse response");

        try {
            // getRequestId carries the response JSON text, which is parsed here.
            final JSONObject result = new JSONObject(event.getRequestId());
            final int success = result.getInt("success");

            // A success value of 1 saves the group. Otherwise response_code 504 means no such
            // group, and any other code gives a generic error. A missing success or response_code
            // key throws and ends in the catch below.
            if (success == 1) {
                UoloLogger.info("JoinGroupPresenter", "save group data");
                saveGroupFromResponse(result);
            } else {
                if (result.getInt("response_code") == 504) {
                    progressState = JoinGroupActivity.PROGRESS_STATE.STATE_FAILED;
                    view.showProgressState(progressState);
                    view.showSnackBar("No such group exists");
                } else {
                    UoloLogger.error("JoinGroupPresenter", "success is 0");

                    progressState = JoinGroupActivity.PROGRESS_STATE.STATE_FAILED;
                    view.showProgressState(progressState);
                    view.showSnackBar("Unable To connect to server");
                }
            }
        } catch (JSONException e) {
            UoloLogger.logException("JoinGroupPresenter", "JSONException", e);

            progressState = JoinGroupActivity.PROGRESS_STATE.STATE_FAILED;
            view.showProgressState(progressState);
            view.showSnackBar("Unable to connect to the server. Kindly try again");
        }
    }

    /**
     * EventBus calls this by its onEvent name for every WebSocketResponseEvent posted while the
     * presenter is registered.
     */
    public void onEvent(final WebSocketResponseEvent event) {
        UoloLogger.info("JoinGroupPresenter", "onEvent");
        UoloLogger.info("JoinGroupPresenter", event.getRequestId() + " " + event.getStatusCode());

        // Empty payloads are ignored. Only status code 44 is handled, 1000 ms later on the handler
        // from init; other codes are just logged.
        if (!event.getRequestId().isEmpty()) {
            if (event.getStatusCode() == 44) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handleResponse(event);
                    }
                }, 1000);
            } else {
                UoloLogger.error("JoinGroupPresenter", "event: " + event.getStatusCode());
            }
        }
    }

    @Override
    public void onJoinClicked() {
        // A click while a request is in flight is ignored, so a second request is not sent on top
        // of the first.
        if (progressState == JoinGroupActivity.PROGRESS_STATE.STATE_PROGRESS) {
            UoloLogger.error("JoinGroupPresenter", "in process");
        } else {
            // Checks run in order: empty, length not 5, already a member locally, no network. The
            // first that fails shows its message and nothing is sent.
            final String groupCode = view.getGroupCode().trim();

            if (groupCode.isEmpty()) {
                view.showSnackBar("Please provide a group code");
            } else if (groupCode.length() != 5) {
                view.showSnackBar("Invalid Group Code");
            } else if (isAlreadyMember(groupCode)) {
                view.showSnackBar("You have already joined the group.");
            } else if (!NetworkUtils.isNetworkConnected(context, true)) {
                view.showSnackBar("Unable to connect. Please check your newtork connection");
            } else {
                // Without children, the request goes out at once for the user; with children, a
                // chooser lists the user first and each child after.
                if (userObject.getChildIds().isEmpty()) {
                    sendJoinRequest(groupCode.toUpperCase(), userObject.getId());
                } else {
                    // Example: two children give a three-item array, with index 0 the user's full
                    // name and 1 and 2 the children's "first last" names from the repository.
                    String[] organizations = new String[userObject.getChildIds().size() + 1];

                    organizations[0] = userObject.getFullName();

                    for (int i = 0; i < userObject.getChildIds().size(); i++) {
                        User user = userRepository.getUserById(userObject.getChildIds().get(i));
                        organizations[i + 1] = user.fname + " " + user.lname;
                    }

                    selectedUserIndex = -1;

                    new MaterialDialog.Builder(context)
                            .title("Join Group As")
                            .items(organizations).itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(final MaterialDialog dialog, final View view, final int i, final CharSequence charSequence) {
                            UoloLogger.info("JoinGroupPresenter", "pos " + i);
                            selectedUserIndex = i;

                            // Index 0 maps to the user and index k to child k-1, so with children
                            // [A, B] picking row 2 joins as B. An index of -1 returns false and
                            // sends nothing.
                            if (selectedUserIndex != -1) {
                                String userId;

                                /**
                                 * If selected user index is 0, the user joins the group as themselves,
                                 * else pick the user from the user's children list
                                 */
                                if (selectedUserIndex == 0) {
                                    userId = userObject.getId();
                                } else {
                                    userId = userObject.getChildIds().get(selectedUserIndex - 1);
                                }

                                sendJoinRequest(groupCode.toUpperCase(), userId);
                                return true;
                            }

                            return false;
                        }
                    })
                            .typeface(regularTypeface, boldTypeface)
                            .content("Select the user with which you would like to join the group")
                            .positiveText("Select")
                            .negativeText("Cancel")
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {

                                }
                            })
                            .show();
                }
            }
        }
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public void release() {
        // Called from the fragment's onDestroy; each resource is released only if it was created.
        if (eventBus != null) {
            eventBus.unregister(this);
        }

        if (userRepository != null) {
            userRepository.clearDatabase();
        }

        if (channelRepository != null) {
            channelRepository.closeDatabase();
        }
    }

    @Override
    public void onResumed() {
        isPaused = false;

        // Replays a success dialog that arrived while paused, and clears the flag so it is shown
        // once.
        if (hasPendingResult) {
            hasPendingResult = false;
            showSuccessDialog(pendingChannel);
        }
    }

    @Override
    public void onPaused() {
        isPaused = true;
    }

    @Override
    public boolean isRequestReady() {
        boolean isReady = true;

        // Ready unless a request has been in flight for under 15 s. Example: sent at 0 s, a check
        // at 10 s gives false. A check at 16 s reposts the stored JSON as a type-4 event and gives
        // true, with progressState still STATE_PROGRESS.
        if (progressState == JoinGroupActivity.PROGRESS_STATE.STATE_PROGRESS && requestTime != null) {
            final Date now = new Date();

            if (now.getTime() - requestTime.getTime() < timeoutMillis) {
                isReady = false;
            } else {
                if (requestString != null) {
                    eventBus.post(new WebSocketRequestEvent(4, requestString));
                } else {
                    UoloLogger.error("JoinGroupPresenter", "request string is null");
                }
            }
        }

        return isReady;
    }

    private void showHelpIfNeeded(Bundle argsBundle) {
        // A "force_create_group" flag shows the forced help. Otherwise help shows only while the
        // "show_create_group" preference is true (default true), and it is turned off as it is
        // shown.
        forceCreateGroup = argsBundle.getBoolean("force_create_group", false);

        if (forceCreateGroup) {
            view.showCreateGroupHelp(true);
        } else {
            FTUEPrefUtils prefUtils = FTUEPrefUtils.getInstance();
            // FTUEPrefUtils is initialized with the context when no instance exists yet.
            if (prefUtils == null) {
                prefUtils = FTUEPrefUtils.init(context);
            }

            boolean showJoinGroupHelp = prefUtils.getBoolean("show_create_group", true);
            UoloLogger.info("JoinGroupPresenter", "showHelp: " + showJoinGroupHelp);

            if (showJoinGroupHelp) {
                view.showCreateGroupHelp(false);
                showHelp = true;
                prefUtils.putBoolean("show_create_group", false);
            }
        }
    }

    @Override
    public void onHelpDismissed() {
        // Acts only after non-forced help from showHelpIfNeeded: it clears the flag, stores the
        // preference as false again and tells the view.
        if (showHelp) {
            showHelp = false;

            FTUEPrefUtils prefUtils = FTUEPrefUtils.getInstance();
            if (prefUtils == null) {
                prefUtils = FTUEPrefUtils.init(context);
            }

            prefUtils.putBoolean("show_create_group", false);
            view.onHelpDismissed();
        }
    }
}
