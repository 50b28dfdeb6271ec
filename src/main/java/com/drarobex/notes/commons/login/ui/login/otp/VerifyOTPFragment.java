/*
 * Shows the OTP verification screen, with username and OTP fields, verify and resend buttons, and
 * a countdown panel. Views are built in onCreateView, and the fragment's arguments then go to a
 * presenter created in onCreate, which drives the screen back through the VerifyOTPView methods.
 * Pause, resume and destroy events are forwarded to the presenter. Retry requests and a verified
 * key are passed to the host activity only if it implements VerifyOTPActivityView; otherwise those
 * calls do nothing.
 */
package com.drarobex.notes.commons.login.ui.login.otp;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dd.CircularProgressButton;
import com.github.mrengineer13.snackbar.SnackBar;
import com.drarobex.notes.commons.R;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.commons.views.FloatLabelLayout;

public class VerifyOTPFragment extends Fragment implements VerifyOTPView{
    /**
     * Created in onCreate, so it exists before onCreateView wires the buttons and calls
     * initialize.
     */
    private VerifyOTPPresenter presenter;
    /**
     * Stays null when the host activity does not implement the interface, and every use is
     * null-checked.
     */
    private VerifyOTPActivityView activityView;

    private LinearLayout backFrame;
    private FloatLabelLayout usernameLabelLayout;
    private EditText usernameEditText;
    private FloatLabelLayout otpLabelLayout;
    private EditText otpEditText;
    private CircularProgressButton verifyButton;
    private CircularProgressButton resendButton;

    private LinearLayout frontFrame;
    private TextView timerTextView;
    private TextView otpInfoTextView;

    private Context context;
    private Typeface boldTypeface;
    private Typeface regularTypeface;
    /**
     * Kept across onCreateView calls so that an earlier root can be detached from its old parent.
     */
    View rootView;

    public static VerifyOTPFragment newInstance() {
        VerifyOTPFragment fragment = new VerifyOTPFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application context is stored here because onAttach runs before onCreate, which
        // hands it to the presenter. It is also used to load fonts.
        context = activity.getApplicationContext();

        if (activity instanceof VerifyOTPActivityView){
            activityView = (VerifyOTPActivityView) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new VerifyOTPPresenterImpl(context, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Detaches any root view from a previous creation before a new one is inflated to replace
        // it.
        if(rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if(parent != null)
                parent.removeView(rootView);
        }
        try {
            rootView = inflater.inflate(R.layout.fragment_verify_otp, container, false);
        } catch (InflateException e) {
        }

        // The typefaces are reloaded from the app assets on every view creation and are also
        // applied to the success dialog.
        AssetManager assets = context.getAssets();
        String dosisBoldPath = "fonts/Dosis/Dosis-Bold.ttf";
        String dosisRegularPath = "fonts/Dosis/Dosis-Regular.ttf";
        boldTypeface = Typeface.createFromAsset(assets, dosisBoldPath);
        regularTypeface = Typeface.createFromAsset(assets, dosisRegularPath);

        backFrame = (LinearLayout) rootView.findViewById(R.id.back_frame);

        usernameLabelLayout = (FloatLabelLayout) rootView.findViewById(R.id.username_labellayout);
        usernameEditText = (EditText) rootView.findViewById(R.id.username_edittext);
        usernameEditText.setTypeface(regularTypeface);
        usernameLabelLayout.setEditText(usernameEditText);

        otpLabelLayout = (FloatLabelLayout) rootView.findViewById(R.id.otp_labellayout);
        otpEditText = (EditText) rootView.findViewById(R.id.otp_edittext);
        otpEditText.setTypeface(regularTypeface);
        otpLabelLayout.setEditText(otpEditText);

        verifyButton = (CircularProgressButton) rootView.findViewById(R.id.verify_otp_circular_button);
        verifyButton.setTypeface(boldTypeface);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed first, so a field with only spaces reaches the presenter
                // empty and gets its "Please provide" message.
                presenter.verifyOtp(usernameEditText.getText().toString().trim(), otpEditText.getText().toString().trim());
            }
        });

        resendButton = (CircularProgressButton) rootView.findViewById(R.id.otp_circular_button);
        resendButton.setTypeface(boldTypeface);
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter stops the countdown and switches to the manual form.
                presenter.onResend();
            }
        });

        frontFrame = (LinearLayout) rootView.findViewById(R.id.front_frame);

        timerTextView = (TextView) rootView.findViewById(R.id.timer_textview);
        timerTextView.setTypeface(boldTypeface);

        otpInfoTextView = (TextView) rootView.findViewById(R.id.otp_info_textview);
        otpInfoTextView.setTypeface(regularTypeface);

        // Runs last because initialize calls back into setUsername, setTimerText and the frame
        // setters, which need the views bound above. getArguments may be null, and the presenter
        // then shows the manual form.
        presenter.initialize(getArguments());
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter shows a success dialog here if a key arrived while the fragment was
        // paused.
        presenter.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter unregisters from the event bus and drops pending countdown and retry
        // tasks.
        presenter.onDestroy();
    }

    @Override
    public void setBackFrameVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden frame takes no layout space.
        if(visible)
            backFrame.setVisibility(View.VISIBLE);
        else
            backFrame.setVisibility(View.GONE);
    }

    @Override
    public void setFrontFrameVisible(boolean visible) {
        // The resend button is shown and hidden together with the countdown frame.
        if(visible){
            frontFrame.setVisibility(View.VISIBLE);
            resendButton.setVisibility(View.VISIBLE);
        }else{
            frontFrame.setVisibility(View.GONE);
            resendButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMessage(String message) {
        // Messages can come from network callbacks or delayed tasks after the fragment has left
        // its activity, so they are dropped then.
        if (getActivity() != null) {
            new SnackBar.Builder(getActivity())
                    .withMessage(message).show();
        }
    }

    @Override
    public void requestNewOtp() {
        if (activityView != null) {
            activityView.onOtpRetryRequested();
        }
    }

    // States: 1 idle, 3 verifying, 4 failed, 5 succeeded
    @Override
    public void setProgressState(int state) {
        // State 3 resets to 0 before turning on indeterminate mode and setting 60. State 2 and any
        // unlisted value reset to 0, the same as idle.
        switch (state) {
            case 1:
                verifyButton.setProgress(0);
                break;
            case 3:
                verifyButton.setProgress(0);
                verifyButton.setIndeterminateProgressMode(true);
                verifyButton.setProgress(60);
                break;
            case 4:
                verifyButton.setProgress(-1);
                break;
            case 5:
                verifyButton.setProgress(100);
                break;
            default:
                verifyButton.setProgress(0);
                break;
        }
    }

    @Override
    public void setTimerText(CharSequence charSequence) {
        timerTextView.setText(charSequence);
    }

    @Override
    public void showVerificationSuccess(final String username) {

        // The dialog cannot be cancelled, so the positive button is the only way out, and it
        // passes the username up to the activity. Exceptions from show are printed, not thrown.
        if (getActivity() != null) {
            MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                    .title("Verification Successful")
                    .content("Your OTP has been verified. Please set new password.")
                    .positiveText("Set Password")
                    .typeface(boldTypeface, regularTypeface)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            notifyKeyVerified(username);
                        }
                    })
                    .build();
            dialog.setCancelable(false);
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * False while the presenter is awaiting an OTP or verifying, and true when it is idle or
     * failed.
     */
    public boolean isResendEnabled(){
        return presenter.canResend();
    }

    private void notifyKeyVerified(String username){
        if (activityView != null) {
           activityView.onKeyVerified(username);
        }
    }

    /**
     * Checks for null because this can be called before onCreate. The presenter acts only when a
     * verification is in flight.
     */
    public void notifyConnectionFailed() {
        if (presenter != null) {
            presenter.onNetworkError();
        }
    }

    @Override
    public void setUsername(String username) {
        usernameEditText.setText(username);
        if(!TextUtils.isEmpty(username)){
            otpEditText.requestFocus();
            showKeyboard(otpEditText);
            UoloLogger.info("verifyOTPFragment","otp open keyboard");
        }else{
            usernameEditText.requestFocus();
            showKeyboard(usernameEditText);
            UoloLogger.info("verifyOTPFragment","username open keyboard");
        }
    }

    @Override
    public void setOtp(String otp) {
        otpEditText.setText(otp);
    }

    @Override
    public String getUsername() {
        return usernameEditText.getText().toString();
    }

    public void showKeyboard(EditText editText){
        try {
            // If the fragment has no activity, or the service lookup fails, the exception is
            // logged and not thrown. The keyboard is toggled with SHOW_FORCED no matter which
            // field is passed.
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            UoloLogger.info("verifyOTPFragment","keyboard opened");
        } catch (Exception e) {
            UoloLogger.info("verifyOTPFragment","Error occured "+ e.toString());
        }
    }
}
