/*
 * Creates a group from the form. createGroup checks the name, loads the current user and the
 * subscribed channels from local repositories, rejects a name that is already in use, and posts a
 * create_group/v3.0 request on the EventBus. The reply comes back through onEvent and is handled
 * one second later on the Handler's thread. It then either stores the new channel and updates the
 * user (state 3) or reports failure (state 2). The state field blocks repeat submissions and is
 * mirrored to the view, and destroy must be called to undo the bus registration made in the
 * constructor.
 */
package com.drarobex.notes.ui.creategroup;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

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
import com.drarobex.notes.commons.utils.WebSocketRequestEvent;
import com.drarobex.notes.communication.WebSocketResponseEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateGroupPresenterImpl implements CreateGroupPresenter {


    private Context context;
    private CreateGroupView view;
    /**
     * 0 idle, 1 request pending, 2 failed, 3 created; only createGroup sets 1, and only reply
     * handling moves it to 2 or 3.
     */
    private int state = 0;
    private boolean responseReceived = false;

    private EventBus eventBus;
    private UserObject userObject;
    private UserRepository userRepository;
    /**
     * Loaded once, by the first createGroup call that gets this far, then reused for the
     * duplicate-name check; ids missing from the repository are skipped.
     */
    private ArrayList<Channel> channels;
    private ChannelRepository channelRepository;
    /**
     * Channel whose success dialog was put off while paused; resume shows it.
     */
    private Channel pendingChannel;
    private boolean paused = false;
    private boolean dialogPending = false;
    /**
     * Send time and body of the last request: canExit uses them to block leaving or to post the
     * request again.
     */
    private Date requestTime;
    private String requestBody;
    private Handler handler;

    private Typeface boldFont;
    private Typeface regularFont;

    public CreateGroupPresenterImpl(CreateGroupView view, Context context) {
        this.context = context;
        this.view = view;
        this.eventBus = EventBus.getDefault();
        this.eventBus.register(this);
        // Bound to the looper of the constructing thread (the fragment's onCreate), so delayed
        // replies are handled on that thread.
        this.handler = new Handler();
    }

    @Override
    public void createGroup() {
        // A press while state is 1 does nothing, so only one request is pending at a time; states
        // 2 and 3 allow a new attempt.
        if (state != 1) {
            String groupName = this.view.getGroupName().trim();
            String groupDescription = this.view.getGroupDescription().trim();

            // Checked after trimming, so a blank name such as "   " has length 0 and is rejected
            // before any database or network work.
            if (groupName.length() < 1) {
                this.view.showMessage("Group name must be at least 1 characters long");
                return;
            }

            if (this.userRepository == null) {
                this.userRepository = new UserRepository(this.context);
            }

            // Without a user id no request can be built, so the host is closed.
            String id = this.view.getUserId();
            if (id == null) {
                this.view.showMessage("Unable To Process your request.");
                this.view.finishHost();
                return;
            }


            // The user is read from the repository only once; later attempts reuse the cached
            // UserObject, which saveCreatedGroup also updates.
            if (this.userObject == null) {
                User user = this.userRepository.getUserById(id);
                if (user == null) {
                    this.view.showMessage("Unable To Process your request.");
                    this.view.finishHost();
                    return;
                }

                this.userObject = new UserObject(user, id);
            }

            // Checked before any request is built, so an offline attempt leaves state unchanged
            // and can simply be retried.
            if (!NetworkUtils.isNetworkConnected(this.context, true)) {
                this.view.showMessage("Please check your network connection.");
                return;
            }


            if (channels == null) {
                channels = new ArrayList<>();

                ArrayList<String> subscribedChannelIds = this.userObject.getSubscribedChannelList();
                if (channelRepository == null) {
                    channelRepository = new ChannelRepository(this.context);
                }
                for (String channelId : subscribedChannelIds) {
                    Channel channel = channelRepository.getChannelById(channelId);
                    if (channel != null) {
                        channels.add(channel);
                    }
                }
            }


            // Case-insensitive: "Work" is rejected when a subscribed channel named "work" already
            // exists.
            for (Channel c : channels) {
                if (c.name.toLowerCase().equals(groupName.toLowerCase())) {
                    view.showMessage(groupName + " - group already exists");
                    return;
                }
            }

            try {
                // The payload is the user's base request plus a request name and a nested group
                // object holding the trimmed name and description.
                JSONObject object = NoteUtils.getBaseRequest(this.userObject, App.getInstance());
                object.put("request", "create_group/v3.0");


                JSONObject group = new JSONObject();
                group.put("name", groupName);
                group.put("description", groupDescription);

                object.put("group", group);

                // Handed to the web-socket layer over the EventBus; the reply returns through
                // onEvent.
                eventBus.post(new WebSocketRequestEvent(2, object.toString()));

                // Kept only after posting, for canExit's 15-second window and the later re-post.
                requestBody = object.toString();
                requestTime = new Date();

                // Set to 1 only once the request has gone out, so a JSONException leaves the
                // button usable for another try.
                state = 1;
                view.setSubmitState(state);


            } catch (JSONException ex) {
                UoloLogger.logException("CreateGroupPresenter", "JSONException", ex);
                this.view.showMessage("Something terribly went wrong. Tre again");
            }


        }
    }

    @Override
    public void destroy() {
        this.eventBus.unregister(this);
        // Drops any delayed handleResponse still queued, so a reply that arrives just before
        // destruction never runs.
        this.handler.removeCallbacksAndMessages(null);

        if (this.userRepository != null) {
            this.userRepository.clearDatabase();
        }

        if (this.channelRepository != null) {
            this.channelRepository.closeDatabase();
        }

    }

    @Override
    public void pause() {
        this.paused = true;
    }

    @Override
    public void resume() {
        this.paused = false;

        // Cleared before showing, so a deferred dialog appears once even if pause and resume
        // repeat.
        if (dialogPending) {
            dialogPending = false;
            showSuccessDialog(pendingChannel);
        }

    }

    @Override
    public boolean canExit() {
        boolean canExit = true;

        // Leaving is blocked only while a request is pending and less than 15000 ms old. For
        // example, asking 10 s after sending gives diff 10000 and returns false. Asking 20 s after
        // gives 20000, posts the saved body again with code 4, and returns true.
        if (state == 1 && this.requestTime != null) {
            Date now = new Date();

            long diff = now.getTime() - this.requestTime.getTime();

            if (diff < 15000) {
                canExit = false;
            } else {
                if (requestBody != null) {
                    this.eventBus.post(new WebSocketRequestEvent(4, this.requestBody));
                } else {
                    UoloLogger.error("CreateGroupPresenter", "request string is null");
                }
            }
        }

        return canExit;
    }

    private void showSuccessDialog(final Channel channel) {
        // While paused the dialog is not built; the channel is stored and resume calls back here.
        if (paused) {
            dialogPending = true;
            pendingChannel = channel;
        } else {
            String message = "Congratulations! You have successfully create a new group: " +
                    channel.name + ".\nYour group's unique code is";

            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
                    "Congratulations! You have successfully created a new group: ");

            ForegroundColorSpan foreground_green = new ForegroundColorSpan(
                    this.context.getResources().getColor(R.color.green_primary));
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            RelativeSizeSpan sizeIncreaseSpan = new RelativeSizeSpan(1.2f);

            SpannableStringBuilder spannableStringBuilder2 =
                    new SpannableStringBuilder(channel.name);

            spannableStringBuilder2.setSpan(
                    foreground_green, 0, spannableStringBuilder2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableStringBuilder2.setSpan(
                    boldSpan, 0, spannableStringBuilder2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableStringBuilder2.setSpan(
                    sizeIncreaseSpan, 0, spannableStringBuilder2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Appending carries the name builder's spans over, so the name shows green, bold and
            // 1.2 times larger inside the main text.
            spannableStringBuilder.append(spannableStringBuilder2);

            SpannableStringBuilder spannableStringBuilder3 = new SpannableStringBuilder();
            spannableStringBuilder.append("\n" +
                    "\nYour group's unique code is: ");

            SpannableStringBuilder spannableStringBuilder4 =
                    new SpannableStringBuilder(channel.unique_code);

            // A span object can cover only one range in a Spannable, and setting it again moves
            // it. Wrapping gives the code its own copies and keeps the name's colour and bold in
            // place.
            spannableStringBuilder4.setSpan(
                    CharacterStyle.wrap(foreground_green), 0, spannableStringBuilder4.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder4.setSpan(
                    CharacterStyle.wrap(boldSpan), 0, spannableStringBuilder4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableStringBuilder.append(spannableStringBuilder4);


            // Loaded from assets on first use and cached for later dialogs.
            if (this.boldFont == null) {
                this.boldFont = Typeface.createFromAsset(this.context.getAssets(), "fonts/Dosis/Dosis-Bold.ttf");
            }

            if (this.regularFont == null) {
                this.regularFont = Typeface.createFromAsset(this.context.getAssets(), "fonts/Dosis/Dosis-Regular.ttf");
            }


            final MaterialDialog dialog = new MaterialDialog.Builder(this.context)
                    .title(channel.name)
                    .content(spannableStringBuilder)
                    .typeface(this.boldFont, this.regularFont)
                    .positiveText("Go To Group")
                    .negativeText("Dismiss")
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            CreateGroupPresenterImpl.this.view.finishHost();
                        }
                    })
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            // The group screen is requested before dismiss() fires the listener
                            // that closes the host.
                            openGroupScreen(channel.id);
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            dialog.dismiss();
                        }
                    }).build();


            view.showDialog(dialog);
        }

    }

    private void openGroupScreen(String channelId) {
        Bundle data = new Bundle();
        data.putString("channel_id", channelId);
        // The user id is read from the view when the button is clicked, not cached.
        data.putString("user_id", view.getUserId());

        view.openGroupScreen(data);
    }

    private void saveCreatedGroup(JSONObject response) {
        try {
            // Expects the group under response.group; a missing key throws JSONException and is
            // reported as a connection failure with state 2.
            Channel channel = NoteUtils.parseChannel(
                    response.getJSONObject("response").getJSONObject("group"));


            if (this.channelRepository == null) {
                this.channelRepository = new ChannelRepository(this.context);
            }

            // Updates a stored channel with the same id, otherwise inserts it.
            if (this.channelRepository.channelExists(channel.id)) {
                this.channelRepository.updateChannel(channel);
            } else {
                this.channelRepository.createChannel(channel);
            }

            // userObject is only set after createGroup has created userRepository, so a non-null
            // userObject means the repository update below can run.
            if (this.userObject != null) {
                // The channel joins both the subscribed and admin lists before the user record is
                // written back.
                String newChannels = this.userObject.addSubscribedChannel(channel.id);
                this.userObject.addAdminChannel(channel.id);

                UoloLogger.info("CreateGroupPresenter", "new channels: " + newChannels);
                this.userRepository.updateUserObject(this.userObject);

                // The button shows success before the view is handed the channel to open.
                state = 3;
                view.setSubmitState(state);
                responseReceived = true;

                view.onChannelCreated(channel);

            } else {
                UoloLogger.error("CreateGroupPresenter", "userObject is null");
                // The channel stays stored, but the user record is not updated; only the host is
                // closed.
                this.view.finishHost();
            }
        } catch (JSONException ex) {
            UoloLogger.logException("CreateGroupPresenter", "JSONException", ex);
            this.state = 2;
            this.view.setSubmitState(this.state);
            this.view.showMessage("Unable to connect to the server. Kindly Try again");
        }

    }

    private void handleResponse(WebSocketResponseEvent event) {
        responseReceived = true;
        UoloLogger.info("CreateGroupPresenter", "parse Response");

        try {
            // The text carried by the event's getRequestId() is parsed as the whole JSON reply.
            JSONObject response = new JSONObject(event.getRequestId());
            // Only a create_group/v3.0 reply is handled here. Another request name, a missing key
            // or bad JSON falls through to the generic failure below.
            if (response.getString("request")
                    .equals("create_group/v3.0")) {
                // success 1 saves the group. Otherwise, response_code 504 gets its own message,
                // and any other code takes the generic path.
                if (response.getInt("success") == 1) {
                    UoloLogger.info("CreateGroupPresenter", "save Group data");
                    saveCreatedGroup(response);

                    return;
                } else if (response.getInt("response_code") == 504) {
                    this.state = 2;
                    view.setSubmitState(this.state);
                    this.view.showMessage("No such group exists");
                    return;
                }
            }

        } catch (JSONException ex) {
            UoloLogger.logException("CreateGroupPresenter", "JSONException", ex);
        }

        // Reached for every reply not handled above; state 2 lets the user submit again.
        this.state = 2;
        view.setSubmitState(this.state);
        this.view.showMessage("Unable to connect to the server. Kindly try again");

    }

    /**
     * Delivered by EventBus because the constructor registered this object; only events with a
     * non-empty request id and status code 45 are handled.
     */
    public void onEvent(final WebSocketResponseEvent event) {
        UoloLogger.info("CreateGroupPresenter", "onEvent: " + event.getRequestId());

        if (!event.getRequestId().isEmpty() &&
                event.getStatusCode() == 45) {
            UoloLogger.info("CreateGroupPresenter", "post runnable");
            // Handled after 1000 ms on the handler's thread, where the view updates are made;
            // destroy cancels it if it is still queued.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    UoloLogger.info("CreateGroupPresenter", "runnable run");
                    handleResponse(event);
                }
            }, 1000);
        }

    }
}
