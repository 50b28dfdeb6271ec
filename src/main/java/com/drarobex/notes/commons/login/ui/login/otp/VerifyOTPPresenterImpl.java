/*
 * Runs the OTP verification flow. It validates the username and OTP, sends them with a stored OTP
 * key to a verification endpoint through Retrofit, and turns the JSON reply into view updates. An
 * int state (idle, awaiting, verifying, failed) blocks duplicate requests and decides which errors
 * are reported. A Handler-driven countdown of 300 seconds runs while an automatically retrieved
 * OTP is awaited, and OTPs that arrive as OTPEvents on the default EventBus go through the same
 * verifyOtp path. initialize must run before the bus, handler or pref helper is used, and
 * onDestroy unregisters and clears pending tasks.
 */
package com.drarobex.notes.commons.login.ui.login.otp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.drarobex.notes.commons.database.communication.OTPEvent;
import com.drarobex.notes.commons.login.utils.OTPPrefUtils;
import com.drarobex.notes.commons.login.utils.PasswordPrefUtils;
import com.drarobex.notes.commons.utils.NetworkUtils;
import com.drarobex.notes.commons.utils.NotesAPI;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.commons.utils.ValidationUtils;

import de.greenrobot.event.EventBus;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class VerifyOTPPresenterImpl implements VerifyOTPPresenter{

    private VerifyOTPView view;
    private Context context;
    private Date lastRequestTime;
    private EventBus eventBus;
    private OTPPrefUtils otpPrefUtils;
    /**
     * The last non-null OTP taken from an OTPEvent.
     */
    private String receivedOtp;
    private Handler handler;

    private String username;
    /**
     * When true, incoming OTPs are verified with the stored username, and progress is reported by
     * snackbar instead of the button.
     */
    private boolean autoRetrieval = true;
    // States: 1 idle, 2 awaiting OTP, 3 verifying, 4 failed
    private int state = 1;
    private boolean paused = false;
    /**
     * Set when a key arrives while paused, so that onResume shows the success dialog later.
     */
    private boolean pendingUsernameUpdate = false;

    /**
     * 300 seconds matches the initial "5 : 00" timer text, and each countdown tick takes one off.
     */
    private int remainingSeconds = 300;

    public VerifyOTPPresenterImpl(Context context, VerifyOTPView view){
        this.context = context;
        this.view = view;
    }

    @Override
    public void initialize(Bundle bundle) {
        eventBus = EventBus.getDefault();
        // Registration lets onEventMainThread receive OTPEvents.
        eventBus.register(this);
        handler = new Handler();
        otpPrefUtils = new OTPPrefUtils(context);

        // With no arguments the screen opens in manual mode: the form is shown and the countdown
        // panel hidden.
        if(bundle == null){
            autoRetrieval = false;
            view.setBackFrameVisible(true);
            view.setFrontFrameVisible(false);
        }else {
            username = bundle.getString("username", null);
            autoRetrieval = bundle.getBoolean("autoRetrieval", false);
            view.setUsername(TextUtils.isEmpty(username) ? "" : username);
            if (username == null || !autoRetrieval) {
                autoRetrieval = false;
                view.setBackFrameVisible(true);
                view.setFrontFrameVisible(false);
            }
            if (autoRetrieval) {
                // The first tick runs after 1 s. The timer text is set to "5 : 00" even when the
                // countdown panel is hidden.
                state = 2;
                handler.postDelayed(countdownTask, 1000);
            }
            view.setTimerText("5 : 00");
        }
    }

    @Override
    public void onPause() {
        paused = true;
    }

    @Override
    public void onResume() {
        paused = false;
        if (pendingUsernameUpdate) {
            view.showVerificationSuccess(username);
            pendingUsernameUpdate = false;
        }
    }

    @Override
    public void onResend() {
        // Stops the countdown so it cannot expire later and switch the frames again.
        autoRetrieval = false;
        state = 1;
        handler.removeCallbacks(countdownTask);
        view.setBackFrameVisible(true);
        view.setFrontFrameVisible(false);
    }

    @Override
    public void onNetworkError() {
        // Only a request in flight is marked failed; in any other state the error is ignored.
        if(state == 3) {
            state = 4;
            view.setProgressState(state);
            view.showMessage("Unable to connect. Please check your network connection.");
        }
    }

    @Override
    public void onDestroy() {
        eventBus.unregister(this);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void verifyOtp(String username, String otp) {
        // While a request is in flight, a second call only shows a message. This covers double
        // taps and an OTP event that arrives mid-request.
        if(state == 3){
            view.showMessage("Verification in process");
        }else{
            // Stored before validation so that onKeyReceived later saves the key under this
            // username.
            this.username = username;
            if(!NetworkUtils.isNetworkConnected(context, true)){
                view.showMessage("Unable to proceed. Please check your network connection");
            }else if(username==null || username.isEmpty()){
                view.showMessage("Please provide username");
            }else if(!ValidationUtils.isValidEmail(username) && !ValidationUtils.isValidPhone(username)){
                view.showMessage("Please provide valid Email Address or Mobile Number");
            }else if(otp==null || otp.isEmpty()){
                view.showMessage("Please provide OTP");
            }else{
                // The OTP key is looked up per username. If there is none, the activity is asked
                // for a new OTP after 3 s and the state is left unchanged.
                String otpKey = otpPrefUtils.getOtpKey(username);
                if(otpKey==null || otpKey.isEmpty()) {
                    UoloLogger.error("VerifyOTPPresenter", "OTPKey is not present");
                    view.showMessage("Unable to process your request. Please request Another OTP");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.requestNewOtp();
                        }
                    }, 3000);
                }else {
                    RestAdapter
                            restAdapter = new RestAdapter.Builder().setEndpoint("https://api.notesapp.example/").build();
                    NotesAPI api = restAdapter.create(NotesAPI.class);
                    // The call is asynchronous and responseCallback handles the reply. The state
                    // becomes 3 right after the request is queued.
                    api.verifyOTP(username, otp, otpKey, responseCallback);
                    lastRequestTime = new Date();
                    state = 3;
                    if(!autoRetrieval)
                        view.setProgressState(state);
                    else
                        view.showMessage("Verfying OTP");
                }
            }
        }
    }

    @Override
    public boolean canResend() {
        // For example, state 2 (awaiting OTP) returns false, and state 4 (failed) returns true.
        return (state!=2 && state!=3);
    }

    /**
     * When the countdown runs out, the manual form is shown and the button is reset to idle.
     */
    private void onCountdownExpired() {
        view.showMessage("It might take some time to receive the OTP");
        view.setFrontFrameVisible(false);
        view.setBackFrameVisible(true);
        state = 1;
        view.setProgressState(state);
    }

    private void onKeyReceived(String key) {
        // The key is saved under the username from the last verifyOtp call. The state stays at 3,
        // so later verifyOtp calls only show the in-process message.
        PasswordPrefUtils passwordPrefUtils = new PasswordPrefUtils(this.context);
        passwordPrefUtils.saveKey(username, key);
        handler.removeCallbacks(countdownTask);

        // The dialog is deferred while paused because the fragment is not in the foreground.
        if (paused) {
            pendingUsernameUpdate = true;
        } else {
            view.showVerificationSuccess(username);
        }
    }

    private void onKeyMismatch() {
        view.showMessage("Unable to process your request. Please request another OTP");
        // A new OTP is requested from the activity 2 s later, which gives the message time to be
        // read.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.requestNewOtp();
            }
        }, 2000);
        state = 4;
        view.setProgressState(state);
    }

    private void onOtpMismatch() {
        view.showMessage("Incorrect OTP provided. Please provide correct OTP");
        state = 4;
        view.setProgressState(state);
    }

    private void onServerError() {
        view.showMessage("Unable to connect to the server. Please try again later");
        state = 4;
        view.setProgressState(state);
    }

    /**
     * Bound to every verification request made in verifyOtp.
     */
    private Callback<Response> responseCallback = new Callback<Response>() {

        @Override
        public void success(Response response, Response response2) {
            handleVerifyResponse(response, response2);
        }

        // statusCode 1 means success and carries data.key. Otherwise response_code 607 and 608 are
        // told apart and any other code counts as a server error. A null body or bad JSON is
        // logged and also counts as a server error.
        public void handleVerifyResponse(Response response, Response response2) {
            // A null body is treated as a server error in the else branch below.
            String jsonstring = NetworkUtils.readResponseBody(response);
            UoloLogger.info("VerifyOTPPresenter", "response received");
            if (jsonstring != null) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonstring);
                    if (jsonObject.getInt("statusCode") != 1) {
                        switch (jsonObject.getInt("response_code")) {
                            case 607: //Key Mismatch
                                UoloLogger.error("VerifyOTPPresenter", "key mismatch");
                                onKeyMismatch();
                                break;
                            case 608: //OTP Mismatch
                                UoloLogger.error("VerifyOTPPresenter", "otp mismatch");
                                onOtpMismatch();
                                break;
                            default:
                                onServerError();
                        }
                    } else {
                        // A missing "data" object or "key" throws JSONException and ends in
                        // onServerError.
                        JSONObject dataObj = jsonObject.getJSONObject("data");
                        String key = dataObj.getString("key");
                        onKeyReceived(key);
                    }
                } catch (JSONException e) {
                    UoloLogger.logException("VerifyOTPPresenter", "JSONException", e);
                    onServerError();
                }
            } else {
                onServerError();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            // Any transport or HTTP failure reported by Retrofit is shown as a server error.
            onServerError();
        }
    };

    /**
     * Each tick takes one second off and reschedules itself 1 s later until it reaches zero. From
     * 300, the first tick shows "4 : 59", and 125 shows "2 : 05". At 0 it calls onCountdownExpired
     * and stops rescheduling.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            remainingSeconds--;
            if (remainingSeconds <= 0) {
                onCountdownExpired();
            } else {
                String mins = String.valueOf(remainingSeconds / 60);
                String secs = String.format("%02d", remainingSeconds % 60);
                String countdownText = mins + " : " + secs;
                view.setTimerText(countdownText);
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * EventBus delivers this on the main thread, and only request code 1 is handled. Auto mode
     * verifies with the stored username. Manual mode fills the OTP field and verifies with the
     * username field's untrimmed text.
     */
    public void onEventMainThread(OTPEvent otpEvent) {
        if (otpEvent.getRequestCode() == 1) {
            receivedOtp = otpEvent.getOtp();
            if (receivedOtp != null && !receivedOtp.isEmpty()) {

                if (autoRetrieval) {
                    verifyOtp(username, receivedOtp);
                } else {
                    view.showMessage("We received an OTP : " + receivedOtp);
                    view.setOtp(receivedOtp);
                    verifyOtp(view.getUsername(), receivedOtp);
                }
            }
        }
    }
}
