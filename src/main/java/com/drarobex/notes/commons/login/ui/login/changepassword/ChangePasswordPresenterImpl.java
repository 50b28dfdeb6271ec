/*
 * Validates a password change and carries it out along one of three paths, keeping a single state
 * (0 idle, 1 working, 2 failed, 3 success) that it mirrors onto the view's button. With the
 * current password shown, it sends a Basic-auth change request and handles the reply in
 * oldPasswordCallback. With that field hidden and no OTP, it hands the new password straight to
 * the view; with OTP, it sends the new password, the username and a stored key, and handles the
 * reply in otpCallback. onCreate must run first: it reads the username and the OTP flag from the
 * arguments and registers for connectivity events, which onDestroy unregisters.
 */
package com.drarobex.notes.commons.login.ui.login.changepassword;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;

import com.drarobex.notes.commons.database.communication.NetworkConnectivityEvent;
import com.drarobex.notes.commons.login.utils.PasswordPrefUtils;
import com.drarobex.notes.commons.utils.NetworkUtils;
import com.drarobex.notes.commons.utils.NotesAPI;
import com.drarobex.notes.commons.utils.UoloLogger;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChangePasswordPresenterImpl implements ChangePasswordPresenter {

    private ChangePasswordView view;
    private Context context;
    private Handler handler;

    // OTP related data members
    private String username;

    /**
     * It defines the current state of the this presenter's work
     *
     * Must be one of 0 (idle), 1 (working), 2 (failed) or 3 (success).
     */
    private int state = 0;

    // back press tracking
    private Date lastBackPressTime = null;

    // requested time
    private Date requestStartTime;

    // flags
    private boolean isOtpInvolved = false;
    /**
     * When set, the OTP outcome is recorded in pendingError or pendingSuccess instead of a dialog
     * being shown.
     */
    private boolean isInBackground = false;
    private boolean pendingError = false;
    private boolean pendingSuccess = false;

    public ChangePasswordPresenterImpl(ChangePasswordView view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void onCreate(Bundle args) {
        // The handler is created here, on the thread that calls onCreate.
        handler = new Handler();
        if (args != null) {
            // The username kept here is used only by the OTP request; the Basic-auth path asks the
            // view instead.
            username = args.getString("username", username);
            // The OTP flag chooses between sending the OTP request and handing the new password to
            // the view when the current-password field is hidden.
            isOtpInvolved = args.getBoolean("isOTPInvolved", false);
            // Registration happens only when arguments are present, so without them connectivity
            // events never reach onEventMainThread.
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void submitPasswordChange(boolean isOldPasswordHidden) {
        // State 1 means a request is in flight; repeated clicks are dropped so only one request
        // runs at a time.
        if (state == 1) {
            UoloLogger.info("ChangePasswordPresenter","already working");
            // work already been going on, this call can be ignored
        } else {
            String oldPassword = "";
            // The current password is required only when its field is shown; otherwise it stays
            // the empty string.
            if (!isOldPasswordHidden) {
                oldPassword = view.getOldPassword().trim();
                if (oldPassword.isEmpty()) {
                    view.showSnackBar("Please enter current password.");
                    return;
                }
            }
            String newPassword = view.getNewPassword();
            String confirmNewPassword = view.getConfirmPassword();
            // Checks run in order and stop at the first failure with one snackbar message; for
            // example, a new password of "abc" fails the length check before the confirmation is
            // looked at.
            if (newPassword == null || newPassword.isEmpty()) {
                view.showSnackBar("Please enter the desired password.");
            } else if (newPassword.length() < 6) {
                view.showSnackBar("Password should be at least 6 characters long.");
            } else if (confirmNewPassword == null || confirmNewPassword.isEmpty()) {
                view.showSnackBar("Please confirm your password.");
            } else if (!newPassword.equals(confirmNewPassword)) {
                view.showSnackBar("New passwords do not match.");
            } else if (oldPassword.compareTo(confirmNewPassword) == 0) {
                // compareTo returns 0 for equal strings. With the current field hidden,
                // oldPassword is empty, and an empty new password was already rejected above, so
                // this branch never triggers there.
                view.showSnackBar("Old password and new Password should not be same.");
            } else {
                // handleNewPassword reports a failure by setting state 2, so the new-password-only
                // path counts as started only when state is still idle afterwards.
                boolean workStarted = true;
                if (isOldPasswordHidden) {
                    // State is cleared before handleNewPassword so that a change to 2 made inside
                    // it can be detected.
                    state = 0;
                    handleNewPassword(newPassword);
                    workStarted = state == 0;
                } else {
                    // False when offline, when the view has no username or when encoding fails;
                    // the button then stays where those branches left it.
                    workStarted = requestPasswordChange(oldPassword, newPassword);
                }
                if (workStarted) {
                    // Only work that has started moves to state 1 and shows the working button.
                    requestStartTime = new Date();
                    state = 1;
                    view.setButtonState(state);
                }
            }
        }


    }

    @Override
    public void onRequestError() {
        // Also reached through the fragment's onConnectionFailed and onTokenReceived, so the state
        // 2 set here is what submitPasswordChange checks after handleNewPassword.
        state = 2;
        view.setButtonState(state);
        view.showSnackBar("Something went wrong. Please try again");
    }

    private void handleNewPassword(String newPassword) {
        // Without OTP, the new password goes to the view synchronously, and the fragment passes it
        // on with verifyOtp or calls onRequestError.
        if (!isOtpInvolved) {
            view.onTokenReceived(newPassword);
        } else {
            sendOtpRequest(newPassword);
        }
    }

    /**
     * Declared raw, so success receives an Object that is cast to Response; that first argument
     * holds the body read below.
     */
    private Callback<Response> oldPasswordCallback = new Callback() {
        @Override
        public void success(Object o, Response response) {
            handleOldPasswordResponse((Response) o, response);
        }

        @Override
        public void failure(RetrofitError error) {
            UoloLogger.error("ChangePasswordPresenter", "failure");
            UoloLogger.error("ChangePasswordPresenter", String.valueOf(error));
            // Any transport or HTTP error marks the button failed before the status is inspected.
            state = 2;
            view.setButtonState(state);

            UoloLogger.info("ChangePasswordPresenter", "url" + error.getUrl());

            UoloLogger.info("ChangePasswordPresenter", "kind " + error.getKind().toString());
            if (error.getResponse() != null) {
                int status = error.getResponse().getStatus();
                if (error.getSuccessType() != null) {
                    UoloLogger.info("ChangePasswordPresenter", "successType :" + error.getSuccessType().toString());
                } else {
                    UoloLogger.error("ChangePasswordPresenter", "successType is null");
                }

                // A 401 means the current password was rejected; any other status, or no response
                // at all, goes to the view's connection-failed handling, which reports a request
                // error.
                if (status == 401) {
                    view.showSnackBar("Password does not match. Provide correct password");
                    markFailed();
                } else {
                    view.onConnectionFailed();
                }
            } else {
                view.onConnectionFailed();
            }

        }

        public void handleOldPasswordResponse(Response o, Response response) {
            String responseString = NetworkUtils.readResponseBody(o);

            if (responseString == null) {
                UoloLogger.error("ChangePasswordPresenter", "responseString is null");
                onPasswordStored();
            } else {
                UoloLogger.info("ChangePasswordPresenter", "response: " + responseString);
                UoloLogger.info("ChangePasswordPresenter", "url: " + o.getUrl());
                try {
                    JSONObject responseJson = new JSONObject(responseString);
                    // statusCode 0 means the server rejected the current password. Any other value
                    // is read as success and must carry data.token; without it, the JSONException
                    // branch marks a failure.
                    int statusCode = responseJson.getInt("statusCode");
                    if (statusCode == 0) {
                        view.showSnackBar("Current password does not match. Provide correct password");
                        markFailed();
                    } else {
                        JSONObject data = responseJson.getJSONObject("data");
                        final String token = data.getString("token");
                        // Success is shown on the button before the token is handed to the host
                        // activity.
                        markSuccess();
                        view.updateAuthToken(token);
                    }
                } catch (JSONException e) {
                    UoloLogger.logException("ChangePasswordPresenter", "JSONException", e);
                    markFailed();
                }
            }
        }
    };

    /**
     * Request for change password
     *
     * @param oldPassword current password
     * @param newPassword new password
     * @return true if request has been initiated
     */
    private boolean requestPasswordChange(String oldPassword, String newPassword) {
        boolean requestInitiated = false;
        // check network connectivity
        boolean netAvailable = NetworkUtils.isNetworkConnected(context, true);
        // Offline, the view's resetButton sets the state back to 0 and the method returns false
        // without sending anything.
        if (!netAvailable) {
            view.showSnackBar("Unable to proceed. Check you network connection.");
            view.resetButton();
        } else {
            String username = view.getUsername();
            // A missing or empty username ends here without a message and without starting work.
            if (username == null || username.isEmpty()) {
                return requestInitiated;
            }
            // Basic auth value: Base64 of "user:password" in UTF-8. For example, "a:b" becomes
            // "YTpi". NO_WRAP keeps a line break out of the header value.
            String usernamePassword = username + ":" + oldPassword;
            String authString = null;
            try {
                authString = "Basic " + Base64.encodeToString(usernamePassword.getBytes("UTF-8"), Base64.NO_WRAP);
            } catch (UnsupportedEncodingException exception) {
                UoloLogger.logException("ChangePasswordPresenter", "UnsupportedEncodingException", exception);
                return requestInitiated;
            }

            UoloLogger.info("ChangePasswordPresenter", "auth header created");

            // build rest adapter
            RestAdapter adapter = new RestAdapter.Builder()
                    .setEndpoint("https://app.example/")
                    .build();
            // build api interface
            NotesAPI api = adapter.create(NotesAPI.class);

            // send request
            UoloLogger.info("ChangePasswordPresenter", "send request to change password");
            // Asynchronous: the result arrives in oldPasswordCallback, so true only means the
            // request was sent.
            api.changePassword(authString, newPassword, oldPasswordCallback);
            requestInitiated = true;
        }
        return requestInitiated;
    }

    private void onPasswordStored() {
    }

    @Override
    public void markFailed() {
        state = 2;
        view.setButtonState(state);
    }

    public void markSuccess() {
        state = 3;
        view.setButtonState(state);
    }

    @Override
    public boolean isIdle() {
        // Only state 1 counts as busy; failed and success states count as idle.
        return state != 1;
    }

    @Override
    public boolean confirmBackPress() {
        boolean backPressAllowed = true;
        // A finished change lets the back press through at once.
        if (state == 3) {
            // everything is fine and set
        } else if (state == 1) {
            // cannot go back while work is in progress
            lastBackPressTime = null;
            // The timestamp is cleared above, so a back press after the work ends starts a fresh
            // two-press confirmation.
            backPressAllowed = false;
        } else if (lastBackPressTime == null) {
            // The first press records the time; a second press is measured against it.
            lastBackPressTime = new Date();
            view.showSnackBar("Change password before going forward");
            view.showToast("Press again to go back");
            backPressAllowed = false;
        } else {
            Date now = new Date();
            // Example: presses 1500 ms apart allow going back, while presses 2500 ms apart warn
            // again and clear the timestamp, so the next press starts a new window.
            long diff = now.getTime() - lastBackPressTime.getTime();
            UoloLogger.info("ChangePasswordPresenter", "difference: " + String.valueOf(diff));
            if (diff < 2000) {
                backPressAllowed = true;
            } else {
                view.showSnackBar("Change password before going forward");
                view.showToast("Press again to go back");
                backPressAllowed = false;
                lastBackPressTime = null;
            }
        }
        return backPressAllowed;
    }

    @Override
    public void resetState() {
        state = 0;
        view.setButtonState(state);
    }

    @Override
    public void onNetworkRestored() {
        // if I am in middle of some work, it's useless until network is available, so declare it failed.
        if (state == 1) {
            // Only state 1 changes; idle, failed and finished states are left alone.
            state = 2;
            view.setButtonState(state);
            view.showSnackBar("Unable to connect to network. Please check your network connection");
        }
    }

    // OTP

    private void sendOtpRequest(String newPassword) {
        // check network connectivity
        boolean netAvailable = NetworkUtils.isNetworkConnected(context, true);
        if (!netAvailable) {
            view.showSnackBar("Unable to proceed. Check you network connection.");
            view.resetButton();
            // After resetButton, which sets state 0, so submitPasswordChange sees the failure.
            state = 2;
        } else {

            // The username comes from the arguments given to onCreate; without it, the OTP request
            // cannot be built, so the change fails and the retry dialog is shown.
            if (username == null) {
                view.showSnackBar("Unable to process your request. Please request another OTP");
                UoloLogger.error("ChangePasswordPresenter", "username is null");
                markFailed();
                view.showOtpFailedDialog();
                return;
            } else {
                PasswordPrefUtils passwordPrefUtils = new PasswordPrefUtils(context);
                String secret = passwordPrefUtils.getPasswordKey(username);
                // A missing or empty stored key for this username ends with the OTP failure
                // dialog, and state is set to failed here.
                if (secret == null || secret.isEmpty()) {
                    view.showSnackBar("Unable to process your request. Please request another OTP");
                    UoloLogger.error("ChangePasswordPresenter", "password key is not present");
                    markFailed();
                    view.showOtpFailedDialog();
                    return;
                } else {
                    // build rest adapter
                    RestAdapter adapter = new RestAdapter.Builder()
                            .setEndpoint("https://app.example/")
                            .build();
                    // build api interface
                    NotesAPI api = adapter.create(NotesAPI.class);

                    // send request
                    UoloLogger.info("ChangePasswordPresenter", "send request to change password");

                    // The new password is sent with the username and the key stored for it, and
                    // the reply is handled in otpCallback.
                    api.changePasswordOTP(username, newPassword, secret, otpCallback);
                }
            }
        }

    }

    private Callback<Response> otpCallback = new Callback() {
        @Override
        public void success(Object o, Response response) {
            handleOtpResponse((Response) o, response);
        }

        @Override
        public void failure(RetrofitError error) {
            // Any transport or HTTP error is treated as an OTP failure.
            onOtpFailure();
        }

        public void handleOtpResponse(Response o, Response response) {
            String responseString = NetworkUtils.readResponseBody(o);
            UoloLogger.info("ChangePasswordPresenter", "Response -> " + responseString);
            if (responseString == null) {
                UoloLogger.error("ChangePasswordPresenter", "responseString is null");
                onOtpFailure();
            } else {
                UoloLogger.info("ChangePasswordPresenter", "pasre json response");
                try {
                    JSONObject responseJson = new JSONObject(responseString);
                    int statusCode = responseJson.getInt("statusCode");
                    // Only statusCode 1 counts as success; any other value, a missing body or an
                    // unparsable reply ends in onOtpFailure.
                    if (statusCode != 1) {
                        // failure
                        UoloLogger.error("ChangePasswordPresenter", "status code: " + statusCode);
                        onOtpFailure();
                    } else {
                        UoloLogger.info("ChangePasswordPresenter", "password change success");
                        onPasswordChangeSuccess();
                    }
                } catch (JSONException e) {
                    UoloLogger.error("ChangePasswordPresenter", "unable to parse json response");
                    UoloLogger.logException("ChangePasswordPresenter", "JSONException", e);

                    UoloLogger.error("ChangePasswordPresenter", "at the end so change password error");
                    onOtpFailure();
                }
            }
        }
    };

    /**
     * Both outcomes set the button state first; the dialog is shown right away unless the
     * presenter is in the background, in which case a pending flag is set instead.
     */
    private void onOtpFailure() {
        state = 2;
        view.setButtonState(state);
        view.showSnackBar("Unable to process your request. Please request another OTP");
        if (!isInBackground) {
            view.showOtpFailedDialog();
        } else {
            pendingError = true;
        }
    }

    private void onPasswordChangeSuccess() {
        state = 3;
        view.setButtonState(state);
        if (!isInBackground) {
            view.showPasswordChangedDialog();
        } else {
            pendingSuccess = true;
        }
    }

    public void onEventMainThread(NetworkConnectivityEvent event) {
        // EventBus calls this on the main thread because of the onEventMainThread name; only an
        // event state of 1 triggers onNetworkRestored.
        if (event.getState() == 1) {
            onNetworkRestored();
        }
    }
}
