/*
 * Bottom sheet that asks for a one-time code to confirm adding or deleting a phone number for a
 * selected user. Its arguments give the purpose, the phone number, the OTP request id and the
 * user. View setup binds the widgets, starts SMS auto-fill, wires the listeners and starts a
 * 30-second resend countdown. Submit sends the code through VerifyOtpPresenter, which answers
 * through the VerifyOtpView callbacks below. Each callback hides the progress overlay, then either
 * shows an error under the pin or swaps this sheet for AddOrDeleteForFragment. Resend requests a
 * new code and stores the returned id so later submissions use it.
 */
package com.drarobex.notes.ui.profile.newProfile.otp;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.goodiebag.pinview.Pinview;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.utils.NetworkUtils;
import com.drarobex.notes.ui.profile.newProfile.BaseBottomSheetFragment;
import com.drarobex.notes.ui.profile.newProfile.addNumber.AddNumberFragment;
import com.drarobex.notes.ui.profile.newProfile.selectStudent.AddOrDeleteForFragment;
import com.drarobex.notes.utils.AppNoteUtils;
import com.drarobex.onboarding.ui.otp.MySmsBroadcastReceiver;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class VerifyOtpForAddOrDeleteNoFragment extends BaseBottomSheetFragment implements VerifyOtpView {

    /**
     * source picks the purpose and the wording ("addNumber" versus anything else); requestId is
     * the OTP id sent with each verification and is overwritten when a resend succeeds.
     */
    private String source,mobile,requestId;
    /**
     * Created in registerSmsReceiver and unregistered in onStop; stays null until then.
     */
    private MySmsBroadcastReceiver smsReceiver = null;
    /**
     * Kept so onDestroyView can cancel the countdown before its callbacks reach released views.
     */
    private CountDownTimer resendTimer = null;
    /**
     * progressBar is a layout used as a loading overlay, shown before each network call and hidden
     * again by each presenter callback.
     */
    ConstraintLayout mainLayout,progressBar;
    private AppCompatTextView timerText,changeText,mobileText,descriptionText,errorText ;
    private AppCompatButton submitButton,resendButton;
    private AppCompatImageButton closeButton;
    private Pinview pinView;
    private User selectedUser;
    VerifyOtpPresenter presenter;

    /**
     * Codes shorter than four characters get an inline error, e.g. "123" fails and "1234" passes;
     * longer input is not rejected here.
     */
    private boolean isOtpValid() {
        String code = pinView.getValue();
        if (code.length()  < 4) {
            showError(getString(R.string.invalid_verification_code));
            return false;
        }else {
            clearError();
            return true;
        }
    }
    private void setResendState(boolean enable) {
        // Submit availability is recomputed from the current pin, so toggling the resend state
        // never enables submit for an empty pin.
        setSubmitEnabled(pinView.getValue().length() > 0);
        // Only one of the resend button and the countdown text is visible at a time; INVISIBLE
        // keeps their space in the layout.
        if (enable) {
            resendButton.setVisibility(View.VISIBLE);
            timerText.setVisibility(View.INVISIBLE);
        } else {
            resendButton.setVisibility(View.INVISIBLE);
            timerText.setVisibility(View.VISIBLE);
        }
    }

    private void setSubmitEnabled(boolean enable) {
        if(enable){
            submitButton.setEnabled(true);
            submitButton.setBackgroundResource(R.drawable.ic_button_active);
        }else {
            submitButton.setEnabled(false);
            submitButton.setBackgroundResource(R.drawable.ic_button_inactive);
        }
    }

    private void clearError() {
        errorText.setText("");
        errorText.setVisibility(View.INVISIBLE);
        // Restores the normal pin background that showError swaps for a red one.
        pinView.setPinBackgroundRes(R.drawable.ic_rounded_bg);
    }

    private void setupListeners() {
        submitButton.setOnClickListener(view -> {
            clearError();
            // Connectivity is checked before length, so a tap while offline shows only the
            // no-internet message.
            if (NetworkUtils.isNetworkAvailable(requireContext(), true)) {
                if (isOtpValid()) {
                    submitOtp();
                }
            }else {
                showMessage(requireContext(),getString(R.string.no_internet));
            }
        });

        resendButton.setOnClickListener(view -> {
            clearError();
            if (NetworkUtils.isNetworkAvailable(requireContext(), true)) {
                // The countdown restarts at once, hiding resend before the server answers;
                // onOtpSent or onSendOtpFailed hides the overlay.
                progressBar.setVisibility(View.VISIBLE);
                startResendTimer();
                // source is passed unchanged and becomes the purpose field of the request.
                presenter.sendOtp(NoteUtils.getLoginId(getContext()),NoteUtils.getToken(getContext()),mobile,source);
            }else {
                showMessage(requireContext(),getString(R.string.no_internet));
            }
        });

        pinView.setPinViewEventListener((pinview, fromUser) -> {
            // Only events flagged as user edits change the submit state.
            if(fromUser) {
                if (pinview.getValue().length() > 0) {
                    clearError();
                    setSubmitEnabled(true);
                }else {
                    setSubmitEnabled(false);
                }
            }
        });

        closeButton.setOnClickListener(view -> dismissAllowingStateLoss());

        // Visible only in the add flow; closes this sheet and reopens number entry for the same
        // user.
        changeText.setOnClickListener(view -> {
            dismissAllowingStateLoss();
            AddNumberFragment f = AddNumberFragment.newInstance("addNumber","",selectedUser);
            f.show(requireActivity().getSupportFragmentManager(), "AddNumberFragmentTag");
        });

    }


    /**
     * Values go in the arguments Bundle so they survive recreation; onCreate reads them back under
     * the same keys.
     */
    public static VerifyOtpForAddOrDeleteNoFragment newInstance( String source, String mobile, String requestId, User selectedUser) {
        VerifyOtpForAddOrDeleteNoFragment fragment = new VerifyOtpForAddOrDeleteNoFragment();
        Bundle args = new Bundle();
        args.putString("source", source);
        args.putString("mobile", mobile);
        args.putString("requestId", requestId);
        args.putParcelable("current_selected_user",selectedUser);
        fragment.setArguments(args);
        return fragment;
    }
    private void registerSmsReceiver() {
        // Skipped when there is no host activity or the fragment is detached, since the retriever
        // client and the receiver need the activity as context.
        if(getHostActivity() != null && isAdded()) {
            smsReceiver = new MySmsBroadcastReceiver();

            // Get an instance of SmsRetrieverClient, used to start listening for a matching
            // SMS message.
            SmsRetrieverClient client = SmsRetriever.getClient(getHostActivity() /* context */);

            // Starts SmsRetriever; the matching SMS message will be sent via a Broadcast Intent
            // with action SmsRetriever#SMS_RETRIEVED_ACTION.
            Task<Void> task = client.startSmsRetriever();

            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    // Successfully started retriever, expect broadcast intent
                    if (getHostActivity() != null && isAdded()) {
                        IntentFilter intentFilter = new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
                        smsReceiver.register(getHostActivity(), intentFilter);
                    }
                }
            });

            // The received text is written straight into the pin view; verification still waits
            // for submit.
            smsReceiver.setListener(new MySmsBroadcastReceiver.SmsBroadcastReceiverListener() {
                @Override
                public void onSmsCodeReceived(String smsText) {
                    pinView.setValue(smsText);
                }
            });

            if (getHostActivity() != null && isAdded()) {
                IntentFilter intentFilter = new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
                smsReceiver.register(getHostActivity(), intentFilter);
            }
        }

    }
    /**
     * Shows the message and turns the pin background red until clearError runs.
     */
    private void showError(String message) {
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
        pinView.setPinBackgroundRes(R.drawable.rectangle_red);
    }

    private void startResendTimer() {
        setResendState(false);
        // Counts down 30 seconds, ticking once per second.
        resendTimer = new CountDownTimer(30000,1000) {
            @Override
            public void onTick(long l) {
                long min = TimeUnit.MILLISECONDS.toMinutes(l);
                // Seconds left within the current minute: for 25400 ms, min is 0 and second is 25,
                // so the label reads "00:25"; 5300 ms gives "00:05".
                long second = TimeUnit.MILLISECONDS.toSeconds(l) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(l));
                // Minutes stay single-digit in a 30-second window, so a fixed leading "0"
                // suffices.
                timerText.setText("0"+min+":"+(second < 10 ? "0" : "")+second);
            }

            @Override
            public void onFinish() {
                timerText.setText("00:00");
                // When the countdown expires the resend button comes back.
                setResendState(true);
            }
        }.start();
    }

    private void submitOtp() {

        HashMap<String,String> input = new HashMap<>();
        input.put("otpId",requestId);
        // Trimmed so surrounding spaces are not sent with the code.
        input.put("otp",pinView.getValue().trim());

        // Any source other than "addNumber" (case ignored) is verified as a deletion.
        if(source.equalsIgnoreCase("addNumber")){
            input.put("purpose","addNumber");

        }else{
            input.put("purpose","deleteNumber");
        }
        progressBar.setVisibility(View.VISIBLE);
        presenter.verifyOtp(NoteUtils.getLoginId(getContext()), NoteUtils.getToken(getContext()),input);
    }

    @Override
    public void onSendOtpFailed(String message) {
        progressBar.setVisibility(View.GONE);
        // The presenter sends an empty message for transport or parsing failures, so a generic
        // error is shown instead of a blank one.
        if (message.isEmpty()) {
            showError(requireContext().getString(R.string.something_went_wrong));
        } else {
            showError(message);
        }
    }

    @Override
    public void onOtpSent(String requestId) {
        progressBar.setVisibility(View.GONE);
        // Replaces the id from the arguments, so the next submitOtp is checked against the newly
        // sent code.
        this.requestId = requestId;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        if (getArguments() != null) {
            source = getArguments().getString("source");
            mobile = getArguments().getString("mobile");
            requestId = getArguments().getString("requestId");
            selectedUser = getArguments().getParcelable("current_selected_user");
        }

        // The presenter keeps this fragment as its view and calls back into it from the network
        // callbacks.
        presenter = new VerifyOtpPresenterImpl(this);
        AppNoteUtils.prepareActivity(getHostActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_sheet_otp, container, false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // unregisterReceiver throws if the receiver is not currently registered; the exception is
        // caught and printed so onStop still completes.
        try {
            if (getHostActivity() != null && smsReceiver != null) {
                getHostActivity().unregisterReceiver(smsReceiver);
            }
        }catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops pending ticks from writing to timerText after the view is gone.
        if (resendTimer != null) {
            resendTimer.cancel();
            resendTimer = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mainLayout = view.findViewById(R.id.clMain);
        changeText = view.findViewById(R.id.tv_change);
        descriptionText = view.findViewById(R.id.tv_description);
        errorText = view.findViewById(R.id.tv_error);
        timerText = view.findViewById(R.id.tv_timer);
        mobileText = view.findViewById(R.id.tv_mobile);
        pinView = view.findViewById(R.id.pin_view_otp);
        submitButton = view.findViewById(R.id.btn_submit);
        resendButton = view.findViewById(R.id.btn_resend_code);
        progressBar = view.findViewById(R.id.cl_progress_bar);
        closeButton = view.findViewById(R.id.ib_close);
        // Widgets must be bound before the three calls below, which all read these fields.
        mobileText.setText(mobile);

        // The change link and the description text depend on whether the flow adds or deletes a
        // number.
        if(source.equalsIgnoreCase("addNumber")){
            changeText.setVisibility(View.VISIBLE);
            descriptionText.setText(getString(R.string.we_have_send_you_four_digit_text));
        }else{
            changeText.setVisibility(View.INVISIBLE);
            descriptionText.setText(getString(R.string.to_confirm_deletion_enter_otp_sent_on));
        }

        registerSmsReceiver();
        setupListeners();
        // Runs on every view creation, so resend is hidden for the first 30 seconds.
        startResendTimer();

    }

    @Override
    public void onVerifySuccess(String loginId) {

        progressBar.setVisibility(View.GONE);
        // This sheet closes first. The next step then opens in the same fragment manager with the
        // purpose, the current OTP id, the returned loginId and the user.
        dismissAllowingStateLoss();
        AddOrDeleteForFragment f = AddOrDeleteForFragment.newInstance(source,requestId,loginId,selectedUser);
        f.show(getParentFragmentManager(), "AddOrDeleteForFragmentTag");
    }

    @Override
    public void onVerifyFailed(String message) {
        progressBar.setVisibility(View.GONE);
        // Same empty-message handling as onSendOtpFailed.
        if (message.isEmpty()) {
            showError(requireContext().getString(R.string.something_went_wrong));
        } else {
            showError(message);
        }

    }


}
