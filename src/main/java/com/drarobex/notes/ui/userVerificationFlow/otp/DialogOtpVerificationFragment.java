/*
 * Shows a dialog where the user enters a four-character one-time code sent to their mobile number,
 * and checks that code with the server through a presenter. onViewCreated finds the views, starts
 * a 30-second resend countdown, attaches watchers to the four fields and starts the SMS Retriever
 * so an incoming code can fill the fields by itself. The verify and retry clicks check
 * connectivity, show the progress bar and call OtpVerificationPresenterImpl. The presenter answers
 * through the OtpVerificationView methods, which hide the progress bar and then either show an
 * error with red field outlines, or notify the host activity and show a success dialog. The timer
 * and SMS receiver are released in onDestroyView.
 */
package com.drarobex.notes.ui.userVerificationFlow.otp;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnSuccessListener;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.clevertapAnalytics.CleverTapAnalyticsHelper;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.utils.NetworkUtils;
import com.drarobex.notes.ui.notelist.NoteListActivity;
import com.drarobex.notes.ui.profile.newProfile.StudentNewProfileActivity;
import com.drarobex.notes.ui.userVerificationFlow.BaseDialogFragment;
import com.drarobex.notes.utils.AppNoteUtils;
import com.drarobex.onboarding.ui.otp.MySmsBroadcastReceiver;
import com.drarobex.onboarding.utils.CommonUtils;
import com.drarobex.onboarding.utils.GenericTextWatcher;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Implements GenericTextWatcher.ButtonState so the watchers on the OTP fields can enable or
 * disable the verify button through setButtonState.
 */
public class DialogOtpVerificationFragment extends BaseDialogFragment implements OtpVerificationView, GenericTextWatcher.ButtonState {
    /**
     * Read from the arguments; its id is sent to the presenter as l2Id, and its mobile1 appears in
     * the success dialog.
     */
    private User user;
    /**
     * onViewCreated calls contains on this value with no null check, so the fragment must be built
     * with newInstance and a non-null number.
     */
    private String mobileNumber;
    private AppCompatImageButton dismissButton;
    private AppCompatButton retryButton, verifyButton;
    private AppCompatTextView  errorText, timerText;
    private AppCompatEditText firstOTPField, secondOTPField, thirdOTPField, fourthOTPField;
    private ProgressBar dialogProgressBar;
    private OtpVerificationPresenter presenter;
    /**
     * Created in registerSmsReceiver and unregistered in onDestroyView.
     */
    private MySmsBroadcastReceiver smsReceiver = null;
    /**
     * Kept as a field so that a new countdown can cancel the previous one, and onDestroyView can
     * stop it once the views it writes to are gone.
     */
    private CountDownTimer resendTimer = null;

    /**
     * The keys "user" and "mobileNo" must match the ones read in onCreate; passing the values as
     * arguments lets them come back when the fragment is recreated.
     */
    public static DialogOtpVerificationFragment newInstance(User value, String mobileNo) {
        DialogOtpVerificationFragment fragment = new DialogOtpVerificationFragment();
        Bundle args = new Bundle();
        args.putParcelable("user", value);
        args.putString("mobileNo", mobileNo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            user = getArguments().getParcelable("user");
            mobileNumber = getArguments().getString("mobileNo");
        }
        // The presenter gets this fragment as its view, so its network results come back to the
        // OtpVerificationView overrides below.
        presenter = new OtpVerificationPresenterImpl(this);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_verifyflow_enter_otp, container, false);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelled here because onTick and onFinish write to timerText and retryButton, which
        // belong to the view being destroyed.
        if (resendTimer != null) {
            resendTimer.cancel();
            resendTimer = null;
        }
        // The receiver is only registered once the SMS Retriever task succeeds, so it may exist
        // without being registered; unregisterReceiver throws for such a receiver, and the catch
        // absorbs that.
        try {
            if (smsReceiver != null && getHostActivity() != null) {
                getHostActivity().unregisterReceiver(smsReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        dismissButton = view.findViewById(R.id.ib_dismiss);
        errorText = view.findViewById(R.id.tv_error);
        timerText = view.findViewById(R.id.tv_timer);
        AppCompatTextView msgText = view.findViewById(R.id.tv_mobile_no_with_msg);
        retryButton = view.findViewById(R.id.btn_retry);
        verifyButton = view.findViewById(R.id.btn_verify);
        firstOTPField = view.findViewById(R.id.etvOtpFirst);
        secondOTPField = view.findViewById(R.id.etvOtpSecond);
        thirdOTPField = view.findViewById(R.id.etvOtpThird);
        fourthOTPField = view.findViewById(R.id.etvOtpFourth);
        dialogProgressBar = view.findViewById(R.id.progressBar);


        // Strips a "+91" prefix when one is present, and otherwise a "+974" prefix; for example
        // "+91 1234567890" becomes "1234567890". A number with neither prefix is only trimmed.
        String number = mobileNumber.contains("+91") ? (mobileNumber.replace("+91", "")).trim() : (mobileNumber.replace("+974", "")).trim();
        msgText.setText(AppNoteUtils.formatMobileNumber(number) + " registered with school");

        // startResendTimer hides the retry button at the start. setButtonState(false) runs last,
        // so the verify button starts disabled once the watchers are in place.
        startResendTimer();
        setClickListeners();
        addTextWatchers();
        registerSmsReceiver();
        setButtonState(false);
    }

    // Starts the SMS Retriever and fills the OTP fields from the received code.
    private void registerSmsReceiver() {
        try {
            if (getHostActivity() == null || !isAdded()) {
                return;
            }

            // The receiver object exists at once, but it is registered only inside the success
            // listener; if the task fails, nothing is registered and the fields must be typed by
            // hand.
            smsReceiver = new MySmsBroadcastReceiver();
            SmsRetriever.getClient(getHostActivity()).startSmsRetriever()
                    .addOnSuccessListener(new OnSuccessListener() {
                        @Override
                        public void onSuccess(Object o) {
                            IntentFilter filter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
                            if (getHostActivity() != null) {
                                smsReceiver.register(getHostActivity(), filter);
                            }
                        }
                    });
            smsReceiver.setListener(new MySmsBroadcastReceiver.SmsBroadcastReceiverListener() {
                @Override
                public void onSmsCodeReceived(String code) {
                    // Copies characters 0 to 3 of the code into the four fields, one character
                    // each; for example "4821" gives 4, 8, 2, 1. Characters past index 3 are
                    // ignored, and a shorter code leaves the later fields as they were.
                    for (int i = 0; i < code.length(); i++) {
                        final char character = code.charAt(i);
                        if (i == 0) {
                            firstOTPField.setText(String.valueOf(character));
                        }
                        if (i == 1) {
                            secondOTPField.setText(String.valueOf(character));
                        }
                        if (i == 2) {
                            thirdOTPField.setText(String.valueOf(character));
                        }
                        if (i == 3) {
                            fourthOTPField.setText(String.valueOf(character));
                        }

                    }
                }


            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setClickListeners() {
        // Steps in order: clear the error, require a context, require a connection, run
        // validateOtp, then show progress and call verifyOtp. The progress bar is hidden again by
        // onVerifySuccess or showVerifyOtpError.
        verifyButton.setOnClickListener(view -> {
            clearError();
            if (getContext() == null) return;
            boolean isConnected = NetworkUtils.isNetworkAvailable(getContext(), true);
            if (!isConnected) {
                showToast(getString(R.string.no_internet));
                return;
            }
            if (!validateOtp()) {
                return;
            }

            showDialogProgress();
            String enteredOtp = getEnteredOtp();
            // The login id and token come from NoteUtils for the current context, and user.id is
            // passed as the l2Id.
            presenter.verifyOtp(NoteUtils.getLoginId(getContext()), NoteUtils.getToken(getContext()), user.id, enteredOtp);

        });

        // Goes through the same checks as verify, then asks for a new code for the original
        // mobileNumber. It restarts the 30-second countdown at once, which hides this button again
        // until the countdown finishes; the progress bar is hidden by onOtpSent or
        // showSendOtpError.
        retryButton.setOnClickListener(view -> {
            clearError();
            if (getContext() == null) return;
            boolean isConnected = NetworkUtils.isNetworkAvailable(getContext(), true);
            if (!isConnected) {
                showToast(getString(R.string.no_internet));
                return;
            }
            if (!validateOtp()) {
                return;
            }

            showDialogProgress();
            presenter.sendOtp(NoteUtils.getLoginId(getContext()), NoteUtils.getToken(getContext()), user.id, mobileNumber);
            startResendTimer();
        });

        dismissButton.setOnClickListener(view -> {
            // The dialog is dismissed first, and the host activity is then told through
            // AppNoteUtils, but only while the fragment is still attached to it.
            dismissAllowingStateLoss();
            if (getHostActivity() != null) {
                AppNoteUtils.onVerifyDialogDismissed(getHostActivity());
            }

        });
    }

    private void hideDialogProgress() {
        dialogProgressBar.setVisibility(View.GONE);
    }

    private void showDialogProgress() {
        dialogProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Logs an analytics event, then shows a separate full-width dialog with a transparent
     * background that shows the formatted user.mobile1. A Handler closes it after 4000 ms, and
     * setCancelable lets the user close it sooner.
     */
    private void showSuccessDialog() {
        CleverTapAnalyticsHelper.getInstance(getContext()).pushEvent("inbox_getFullAccess_VerifyNumbersuccess_pageview");
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_verification_success);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        AppCompatTextView youNumVerifyTXt = dialog.findViewById(R.id.tv_you_no_verify);
        youNumVerifyTXt.setText("Your Number " + AppNoteUtils.formatMobileNumber(user.mobile1) + " registered with school is successfully Registered with child");
        dialog.setCancelable(true);
        dialog.show();
        final Handler handle = new Handler();
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The try keeps any exception from the delayed dismiss from escaping the Handler
                // callback.
                try {
                    dialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, 4000);
    }

    private void addTextWatchers() {
        // Every field's watcher gets the same ordered array of all four fields, plus this fragment
        // as the ButtonState it reports to.
        AppCompatEditText[] editTexts = new AppCompatEditText[]{firstOTPField, secondOTPField, thirdOTPField, fourthOTPField};
        firstOTPField.addTextChangedListener(new GenericTextWatcher(requireContext(), firstOTPField, editTexts, this));
        secondOTPField.addTextChangedListener(new GenericTextWatcher(requireContext(), secondOTPField, editTexts, this));
        thirdOTPField.addTextChangedListener(new GenericTextWatcher(requireContext(), thirdOTPField, editTexts, this));
        fourthOTPField.addTextChangedListener(new GenericTextWatcher(requireContext(), fourthOTPField, editTexts, this));
    }

    private void startResendTimer() {
        // The label is shown and the retry button hidden, so a new code can be requested only
        // after the countdown ends. A countdown that is already running is cancelled so that two
        // timers never both write the label.
        timerText.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.INVISIBLE);
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        // Runs for 30000 ms in total and ticks every 1000 ms.
        resendTimer = new CountDownTimer(30000, 1000) {
            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {
                // Worked example: with 29990 ms left, minutes = 0 and seconds = 29 - 0 = 29, which
                // shows "00:29"; with 7000 ms left it shows "00:07". The fixed leading "0" holds
                // because minutes never exceed 0 within 30 seconds.
                long milli_minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
                long milli_seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished));

                timerText.setText("0" + milli_minutes + ":" + (milli_seconds < 10 ? "0" : "") + milli_seconds);
            }

            @SuppressLint("SetTextI18n")
            public void onFinish() {
                // At the end the label shows "00:00" and is then hidden, and the retry button
                // becomes visible.
                timerText.setText("00:00");
                timerText.setVisibility(View.INVISIBLE);
                retryButton.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    private boolean validateOtp() {
        // Only a combined code longer than four characters is rejected. A shorter one, even an
        // empty one, passes, and any earlier error is cleared.
        if (getEnteredOtp().length() > 4) {
            showError(getString(R.string.invalid_verification_code));
            return false;
        }
        clearError();
        return true;
    }

    private void setFieldsHighlighted(boolean highlighted) {
        // The red background marks all four fields when there is an error; clearError switches
        // them back to the rounded background.
        if (highlighted) {
            firstOTPField.setBackgroundResource(R.drawable.rectangle_red);
            secondOTPField.setBackgroundResource(R.drawable.rectangle_red);
            thirdOTPField.setBackgroundResource(R.drawable.rectangle_red);
            fourthOTPField.setBackgroundResource(R.drawable.rectangle_red);
        } else {
            firstOTPField.setBackgroundResource(R.drawable.ic_rounded_bg);
            secondOTPField.setBackgroundResource(R.drawable.ic_rounded_bg);
            thirdOTPField.setBackgroundResource(R.drawable.ic_rounded_bg);
            fourthOTPField.setBackgroundResource(R.drawable.ic_rounded_bg);
        }
    }

    private void clearError() {
        errorText.setText("");
        errorText.setVisibility(View.INVISIBLE);
        setFieldsHighlighted(false);
    }

    private void showError(String message) {

        // With no context, the error text keeps its earlier value, but the error line and the red
        // fields are still shown.
        if (getContext() != null) {
            errorText.setText(CommonUtils.Companion.getErrorMessageOrDefault(getContext(), message));
        }
        errorText.setVisibility(View.VISIBLE);
        setFieldsHighlighted(true);
    }

    @Override
    public void showSendOtpError(String message) {
        // Hides the progress bar that the retry click showed, before showing the error.
        hideDialogProgress();
        showError(message);
    }

    @Override
    public void showVerifyOtpError(String message) {
        // Hides the progress bar that the verify click showed, before showing the error.
        hideDialogProgress();
        showError(message);
    }

    @Override
    public void onOtpSent() {
        hideDialogProgress();
    }

    @Override
    public void onVerifySuccess() {
        hideDialogProgress();
        // Which host gets told depends on its type: NoteListActivity gets onMobileVerified,
        // StudentNewProfileActivity fetches the profile again, and any other host gets nothing.
        // The dialog is then dismissed and the success dialog shown.
        if (getHostActivity() != null) {
            Context context = getHostActivity();
            if (context instanceof NoteListActivity) {
                ((NoteListActivity) context).onMobileVerified();
            }
            else if (context instanceof StudentNewProfileActivity){
                ((StudentNewProfileActivity) context).fetchProfile();
            }
        }
        dismissAllowingStateLoss();
        showSuccessDialog();
    }

    @Override
    public void setButtonState(boolean enable) {
        // Clears the error on every call, so the next state change the watchers report after a
        // failed attempt removes the red outline and the message.
        clearError();
        verifyButton.setEnabled(enable);
        if (enable) {
            verifyButton.setBackgroundResource(R.drawable.ic_button_active);

        } else {
            verifyButton.setBackgroundResource(R.drawable.ic_button_inactive);
        }
    }

    private String getEnteredOtp() {
        // Joins the text of the non-empty fields in order and skips the empty ones; for example
        // "4", "", "2", "1" gives "421".
        StringBuilder otpField = new StringBuilder();
        if (firstOTPField.getText() != null && !Objects.requireNonNull(firstOTPField.getText()).toString().isEmpty()) {
            otpField.append(firstOTPField.getText().toString());
        }
        if (secondOTPField.getText() != null && !Objects.requireNonNull(secondOTPField.getText()).toString().isEmpty()) {
            otpField.append(secondOTPField.getText().toString());
        }
        if (thirdOTPField.getText() != null && !Objects.requireNonNull(thirdOTPField.getText()).toString().isEmpty()) {
            otpField.append(thirdOTPField.getText().toString());
        }
        if (fourthOTPField.getText() != null && !Objects.requireNonNull(fourthOTPField.getText()).toString().isEmpty()) {
            otpField.append(fourthOTPField.getText().toString());
        }
        return otpField.toString();
    }


}
