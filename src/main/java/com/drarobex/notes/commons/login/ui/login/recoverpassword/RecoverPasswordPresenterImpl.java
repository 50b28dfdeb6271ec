/*
 * Runs the recover-password flow behind RecoverPasswordView: it reads and checks the username,
 * sends an OTP request over Retrofit, parses the JSON reply and moves a state number through the
 * same values as the fragment's PROGRESS_ constants. requestOtp starts a request and sets state 1;
 * the asynchronous otpCallback routes the reply through handleResponse to the success,
 * user-not-found, limit or server-error handler. The attached flag, true between attach and
 * detach, stops the error handlers from touching the view after detach. The paused flag defers the
 * success dialog until resume.
 */
package com.drarobex.notes.commons.login.ui.login.recoverpassword;

import android.content.Context;

import com.drarobex.notes.commons.login.utils.OTPPrefUtils;
import com.drarobex.notes.commons.utils.NetworkUtils;
import com.drarobex.notes.commons.utils.NotesAPI;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.commons.utils.ValidationUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RecoverPasswordPresenterImpl implements RecoverPasswordPresenter {
    private RecoverPasswordView view;
    private Context context;
    private boolean paused=false;
    private boolean attached=false;
    /**
     * Set when a success arrives while paused; resume clears it and delivers the dialog then.
     */
    private boolean resultPending=false;
    /**
     * When the last request was sent; canRetry reads it.
     */
    private Date lastRequestTime;
    // OTP request progress states
    private int state;
    /**
     * True when the last submitted username passed email validation rather than phone validation;
     * it is handed to showOtpDialog.
     */
    private boolean isEmailInput = false;
    // Username for which OTP has been requested
    private String username;

    /**
     * Minimum gap in milliseconds before canRetry allows another attempt while a request is still
     * pending.
     */
    private int retryIntervalMillis = 15000;

    // Callback for OTP request
    private Callback<Response> otpCallback = new Callback<Response>() {
        @Override
        public void success(Response response, Response response2) {
            // A readable body is parsed; a null body is handled like a transport failure.
            String responseString= NetworkUtils.readResponseBody(response);
            if (responseString!=null) {
                UoloLogger.info("RecoverPassword", "response received");
                handleResponse(responseString);

            }
            else{
                UoloLogger.error("RecoverPassword", "responseString is null");
                onServerError();
            }
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            UoloLogger.info("RecoverPassword", "url"+retrofitError.getUrl());
            UoloLogger.info("RecoverPassword", "kind "+retrofitError.getKind().toString());
            if(retrofitError.getSuccessType()!=null){
                UoloLogger.info("RecoverPassword", "successType :" +retrofitError.toString());
            }
            else{
                UoloLogger.error("RecoverPassword", "successType is null");
            }
            // Every transport failure, whatever its kind, ends as a server error after logging.
            onServerError();
        }
    };
    public RecoverPasswordPresenterImpl(RecoverPasswordView view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void attach() {
        attached = true;
    }

    @Override
    public void detach() {
        attached = false;
    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void resume() {
        paused = false;
        // Only a success queued while paused is replayed here; error outcomes are never queued.
        if (resultPending) {
            resultPending = false;
            deliverResult();
        }
    }

    @Override
    public boolean canRetry() {
        // Any state other than submitting, or no request yet, allows a retry. For example, a
        // request sent 10 s ago gives 10000 < 15000, so false; after 15 s it is true.
        if (state != 1 //PROGRESS_SUBMIT
                || lastRequestTime == null) {
            return true;
        }
        Date currentTime = new Date();
        if ((currentTime.getTime() - lastRequestTime.getTime()) >= retryIntervalMillis) {
            return true;
        } else {
            return false;
        }
    }
    public void requestOtp() {
        // State 4 is never left by requestOtp, so once limited, every tap reopens the limit dialog
        // instead of contacting the server.
        if (state == 4) { //limit exceeded
            view.showRecoveryLimitDialog();
        }
        else if (state == 1) {
            // Blocks duplicate submissions until a reply or a connection error moves state off 1.
            view.showMessage("Already sent a request");
        }
        else {
            String username = view.getUsername();
            if (username == null || username.isEmpty()) {
                view.showMessage("Please provide username");
            }
            else {
                isEmailInput = false;
                if (ValidationUtils.isValidPhone(username)){
                    // Phone numbers starting with 0 are refused here and never sent.
                    if(username.charAt(0)=='0'){
                        view.showMessage("We are unable to send OTP. Please contact us at support@examplesoft.example");
                        return;
                    }
                }

                else if (ValidationUtils.isValidEmail(username)) {
                    isEmailInput = true;
                }
                else {
                    view.showMessage("Please provide a valid email address or phone number");
                    return;
                }
                // Checked only after the input passes validation, so an invalid username is
                // reported first even when offline.
                if (!NetworkUtils.isNetworkConnected(context, true)) {

                    view.showMessage("Unable to proceed. Please check your network connection");

                }
                else {
                    // Remember it for later
                    this.username = username;


                    // A new adapter is built for each request; the reply arrives later in
                    // otpCallback.
                    RestAdapter retrofit = new RestAdapter.Builder().setEndpoint("https://app.examplesoft.example/").build();
                    NotesAPI service = retrofit.create(NotesAPI.class);

                    service.requestOTP(username, otpCallback);
                    // The timestamp and state 1 are what canRetry and the duplicate guard read.
                    lastRequestTime = new Date();
                    state = 1;
                    view.setProgressState(state);

                }
            }
        }
    }

    @Override
    public void onConnectionError() {
        // Only an in-flight request is marked failed; in any other state the call has no effect.
        if (state == 1) { //PROGRESS_SUBMIT
            state = 3;//PROGRESS_FAILED
            view.setProgressState(state);
            view.showMessage("Unable to connect. Please check your network connection.");
        }
    }

    private void onServerError() {
        // After detach, the reply is ignored and state is not changed.
        if (!attached) {
            return;
        }
        state = 3; //progress_failed
        view.showMessage("Unable to connect to server. Please try again later.");
        view.setProgressState(state);
    }

    private void onUserNotFound() {
        if (!attached) {
            UoloLogger.error("RecoverPassword", "not attached");
            return;
        }
        state = 3;
        view.showMessage("Provided username does not exist. Kindly provide valid username");
        view.setProgressState(state);
    }

    private void onLimitExceeded() {
        if (!attached) {
            return;
        }
        // State is recorded even while paused, but the view is updated only when not paused. A
        // later tap then shows the limit dialog through requestOtp.
        state = 4; // progress_limited
        if (!paused) {
            view.showMessage("Recovery Limit Exceeded");
            view.setProgressState(state);
            view.showRecoveryLimitDialog();
        }


    }

    /**
     * Saves the key under the username remembered in requestOtp, then shows or queues the OTP
     * dialog.
     */
    private void onOtpRequestSucceeded(String otpKey) {
        state = 2; //progress_complete
        view.setProgressState(state);
        saveOtpKey(username, otpKey);
        deliverResult();
    }

    private void deliverResult() {
        if (paused) {
            resultPending = true;
        }
        else {
            view.showOtpDialog(this.username, this.isEmailInput);
        }
    }

    /**
     * Saves the OTP key for the given username.
     */
    private void saveOtpKey(String username, String otpKey) {
        OTPPrefUtils otpPref = new OTPPrefUtils(context);
        otpPref.saveKey(username, otpKey);
    }

    private void handleResponse(String responseString) {
        try {
            JSONObject responseObject = new JSONObject(responseString);
            // Both fields must be present. A missing field or a malformed body raises
            // JSONException, which is reported as a server error. statusCode 1 means success, with
            // the key under data.key.
            int status = responseObject.getInt("statusCode");
            int responseError = responseObject.getInt("response_code");
            if (status == 1) {

                String key = responseObject.getJSONObject("data").getString("key");
                onOtpRequestSucceeded(key);
            }
            else {

                // Failure codes: 600 is an unknown user and 601 is the recovery limit; any other
                // code counts as a server error.
                switch (responseError) {

                    case 600:  //user_not_found
                        onUserNotFound();
                        break;
                    case 601: // recovery limit exceeded
                        onLimitExceeded();
                        break;
                    default:
                        onServerError();
                        break;
                }
            }
        } catch (JSONException e) {
            onServerError();
        }
    }
}
