/*
 * Drives the edit-profile screen: it loads the user named by the user_id bundle entry, fills the
 * two mobile fields, validates an edit and posts it as a JSON request on the EventBus. start must
 * run first, since it registers on the bus and loads the user and userRepository that later calls
 * use; stop unregisters. A WebSocketResponseEvent with status 49 makes saveUpdatedProfile write
 * the submitted numbers to the local user and report success to the view. requestState and
 * requestTime, set on submit, let canExit hold the screen for the timeout and then repost the
 * pending request.
 */
package com.drarobex.notes.ui.profile.editprofile;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.utils.NetworkUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.commons.utils.ValidationUtils;
import com.drarobex.notes.commons.utils.WebSocketRequestEvent;
import com.drarobex.notes.communication.WebSocketResponseEvent;

import de.greenrobot.event.EventBus;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfilePresenterImpl implements EditProfilePresenter {
    private Context context;
    private EditProfileView view;
    private UserRepository userRepository;
    private String userId;

    private User user;

    private EventBus eventBus;
    private Handler handler;

    private int requestState;
    /**
     * Milliseconds canExit waits after a submit before allowing exit and reposting the request.
     */
    private final int requestTimeoutMs = 20000;
    private String pendingRequest;
    private Date requestTime;

    private final String logTag = "EditProfilePresenter";

    /**
     * Set by populateFields; decides whether submitChanges reads the primary number from the input
     * or keeps the stored one.
     */
    private boolean mobileChanged = false;

    /**
     * Numbers from the last submit, kept so saveUpdatedProfile can store them when the response
     * arrives.
     */
    private String primaryMobile;
    private String secondaryMobile;

    public EditProfilePresenterImpl(Context context, EditProfileView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void start(Bundle bundle) {
        eventBus = EventBus.getDefault();
        handler = new Handler();

        // Guards against registering the same presenter twice on the bus.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }

        // Each failure path asks the view to finish but does not return, so user stays null and
        // populateFields then does nothing.
        if (bundle == null) {
            view.requestFinish();
        } else {
            userId = bundle.getString("user_id");
            if (userId == null || userId.isEmpty()) {
                view.requestFinish();
            } else {
                userRepository = new UserRepository(context);
                user = userRepository.getUserById(userId);
                if (user == null) {
                    view.requestFinish();
                }
            }
        }
    }// populate for user if required

    @Override
    public void populateFields() {
        if (user != null) {
            String mobile1 = user.mobile1 != null ? user.mobile1 : "";
            String mobile2 = user.mobile2 != null ? user.mobile2 : "";

            // When the stored primary number equals the username, the primary field is treated as
            // fixed: mobileChanged is false and the bottom layout is hidden. Any other value,
            // including a missing one shown as an empty string, leaves it editable.
            if (mobile1.equals(user.username)) {
                mobileChanged = false;
                view.hideBottomLayout();
            } else {
                mobileChanged = true;
            }
            view.setPrimaryMobile(mobile1);
            view.setSecondaryMobile(mobile2);
        }
    }

    @Override
    public void stop() {
        if (eventBus != null) {
            eventBus.unregister(this);
        }
    }

    @Override
    public void submitChanges() {
        // With mobileChanged false the input is ignored and the stored mobile1 is resubmitted,
        // which may be null.
        if (mobileChanged) {
            primaryMobile = view.getPrimaryMobile();
        } else {
            primaryMobile = user.mobile1;
        }

        secondaryMobile = view.getSecondaryMobile();

        // Checks run in order and only the first failure is shown. An empty secondary number is
        // allowed, and the unchanged check treats stored nulls as empty strings, so an empty
        // secondary input matches a null stored one.
        if (primaryMobile == null || primaryMobile.isEmpty()) {
            view.showMessage("Please provide primary mobile number");
        } else if (!ValidationUtils.isValidPhone(primaryMobile)) {
            view.showMessage("Please provide valid primary mobile number");
        } else if (!secondaryMobile.isEmpty() && !ValidationUtils.isValidPhone(secondaryMobile)) {
            view.showMessage("Please provide valid secondary number");
        } else if (primaryMobile.equals(secondaryMobile)) {
            view.showMessage("Please provide different mobile numbers");
        } else if (primaryMobile.equals((user.mobile1 != null ? user.mobile1 : "")) && secondaryMobile.equals((user.mobile2 != null ? user.mobile2 : ""))) {
            view.showMessage("Contacts have not changed. Nothing to update");
        } else if (!NetworkUtils.isNetworkConnected(context, true)) {
            view.showMessage("Unable To connect. Check your network connection");
        } else {
            try {
                JSONObject messageObject = NoteUtils.getBaseRequest(user, App.getInstance());
                messageObject.put("request", "edit_profileinfo");

                final JSONObject dataObject = new JSONObject();
                dataObject.put("mobile1", primaryMobile);
                dataObject.put("mobile2", secondaryMobile);
                messageObject.put("data", dataObject);

                // Posted with code 2; the same string is kept in pendingRequest so canExit can
                // repost it with code 4.
                eventBus.post(new WebSocketRequestEvent(2, messageObject.toString()));

                requestTime = new Date();
                pendingRequest = messageObject.toString();
                UoloLogger.info("", "Edit Info" + messageObject.toString(5));


                // request in progress
                requestState = 2;
                view.setProgressState(requestState);
            } catch (JSONException e) {
                UoloLogger.logException(logTag,"JSONException",e);
                view.showMessage("Something went wrong. Please try again");
            }
        }
    }

    /**
     * Runs only from a status 49 response. It copies the submitted numbers into user, then
     * persists and reports success only when at least one is non-null, which holds after any
     * submit that passed validation.
     */
    private void saveUpdatedProfile() {
        user.mobile1 = primaryMobile;
        user.mobile2 = secondaryMobile;

        if (primaryMobile != null || secondaryMobile != null) {
            UoloLogger.info(logTag, "onProfileUpdated - update user " + user.username + " " + user.mobile1 + " " + user.id);
            userRepository.updateUser(user);
            // request succeeded
            requestState = 4;
            view.setProgressState(requestState);
            view.notifyProfileUpdated();
        }
    }

    @Override
    public boolean canExit() {
        // Exit is refused only while a submit is pending and under the timeout. Example: submitted
        // at t, a call at t+5000 ms gives 5000 < 20000 and returns false; at t+25000 ms the
        // request is reposted with code 4 and exit is allowed. requestState stays 2 after that, so
        // each later call reposts again.
        boolean allowedToExit = true;
        if (requestState == 2 && requestTime != null) {

            if (new Date().getTime() - requestTime.getTime() < requestTimeoutMs) {
                allowedToExit = false;
            } else if (pendingRequest != null) {
                eventBus.post(new WebSocketRequestEvent(4, pendingRequest));
            } else {
                UoloLogger.error(logTag, "request string is null");
            }
        }
        return allowedToExit;
    }

    /**
     * EventBus calls this on the main thread for each WebSocketResponseEvent posted while this
     * presenter is registered; any status other than 49 is ignored.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(WebSocketResponseEvent event) {
        switch (event.getStatusCode()) {
            // profile info updated
            case 49:
                UoloLogger.info(logTag, "on profile updated event");
                saveUpdatedProfile();
                break;
            default:
                break;
        }
    }

}
