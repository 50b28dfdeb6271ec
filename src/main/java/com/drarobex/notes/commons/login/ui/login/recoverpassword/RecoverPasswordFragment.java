/*
 * A screen where a user enters a phone number or an email address to start password recovery: it
 * builds the views, forwards button taps and shows whatever the presenter reports. The recover
 * button drives RecoverPasswordPresenterImpl, which checks the input and calls back into this
 * class through showMessage, setProgressState, showOtpDialog and showRecoveryLimitDialog. When the
 * host activity implements RecoverPasswordActivityView, it receives the recovery and OTP
 * navigation events. The code depends on Android's lifecycle order: onAttach supplies the context
 * that onCreate hands to the presenter, onCreateView attaches the presenter, and onPause, onResume
 * and onDestroy forward pause, resume and detach to it.
 */
package com.drarobex.notes.commons.login.ui.login.recoverpassword;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.dd.CircularProgressButton;
import com.github.mrengineer13.snackbar.SnackBar;
import com.drarobex.notes.commons.R;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.commons.views.FloatLabelLayout;

public class RecoverPasswordFragment extends Fragment implements RecoverPasswordView {
    /**
     * Kept across onCreateView calls so an earlier copy can be taken out of its old parent before
     * a new one is inflated.
     */
    View rootView;
    private Context context;
    private EditText usernameEditText;
    private FloatLabelLayout usernameLayout;
    private TextView infoTextView;
    private CircularProgressButton recoverButton, otpButton;
    private Typeface boldTypeface, regularTypeface;
    private RecoverPasswordActivityView activityListener;
    private RecoverPasswordPresenter presenter;
    /**
     * Prefill for the username field. It starts empty and is replaced by the "mobile" argument.
     */
    private String mobileNumber="";
    /**
     * Factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment RecoverPasswordFragment.
     */
    public static RecoverPasswordFragment newInstance() {
        RecoverPasswordFragment fragment = new RecoverPasswordFragment();

        return fragment;
    }


    public RecoverPasswordFragment() {
        // Required empty public constructor
    }

    @Override
    public void setArguments(Bundle args) {
        // Stored so that onCreateView can apply it when arguments arrive before the views exist.
        // If the field already exists, it is updated right away.
        mobileNumber=args.getString("mobile");
        if(usernameEditText!=null)
            usernameEditText.setText(mobileNumber);
        else
            UoloLogger.info("settings mobile number", "usernameedittext is null");

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener stays null when the host does not implement the interface, so every call on
        // it is guarded.
        if (activity instanceof RecoverPasswordActivityView) {
            activityListener = (RecoverPasswordActivityView) activity;
        }
        // The application context is kept rather than the activity. onCreate passes it to the
        // presenter, which uses it for network checks and OTP key storage.
        context=activity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on onAttach having already run, which the fragment lifecycle ensures, so context
        // is set here.
        presenter=new RecoverPasswordPresenterImpl(this, context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Detaches a view left over from an earlier call from its old container before a fresh
        // layout is inflated.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        try {
            rootView = inflater.inflate(R.layout.fragment_recover_password_layout, container, false);
        } catch (InflateException e) {
        }
        // Bold and regular faces loaded from the app's assets; they style the field, the info
        // text, both buttons and the dialogs.
        AssetManager assets = context.getAssets();
        boldTypeface = Typeface.createFromAsset(assets, "fonts/Dosis/Dosis-Bold.ttf");
        regularTypeface = Typeface.createFromAsset(assets, "fonts/Dosis/Dosis-Regular.ttf");

        usernameLayout =(FloatLabelLayout) rootView.findViewById(R.id.username_labellayout);
        usernameEditText=(EditText)rootView.findViewById(R.id.username_edittext);
        usernameEditText.setTypeface(regularTypeface);

        usernameLayout.setEditText(usernameEditText);

        infoTextView=(TextView)rootView.findViewById(R.id.recover_info_textview);
        infoTextView.setTypeface(regularTypeface);

        recoverButton=(CircularProgressButton)rootView.findViewById(R.id.recover_password_circular_button);
        recoverButton.setTypeface(boldTypeface);
        // The presenter runs first: it validates the input and may start the OTP request. The
        // activity is then told recoverPassword whatever that outcome was.
        recoverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                presenter.requestOtp();
                if(activityListener!=null)
                    activityListener.recoverPassword();


            }
        });

        otpButton=(CircularProgressButton)rootView.findViewById(R.id.otp_circular_button);
        otpButton.setTypeface(boldTypeface);
        otpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // This path skips the presenter and passes the untrimmed field text straight to
                // the activity.
                if(activityListener!=null)
                    activityListener.requestOtp(usernameEditText.getText().toString());

            }
        });

        // Applies any number that setArguments received before the views existed.
        usernameEditText.setText(mobileNumber);


        // Marks the presenter attached so its error handlers update this view; onDestroy reverses
        // this.
        presenter.attach();


        return rootView;
    }
    /**
     * While paused, the presenter holds a successful result until onResume instead of opening the
     * OTP dialog.
     */
    public void onPause() {
        super.onPause();
        presenter.pause();
    }
    public void onResume() {
        super.onResume();
        presenter.resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detach();

    }
    /**
     * True unless a request is in flight and fewer than 15 seconds have passed since it was sent.
     */
    public boolean isRetryAllowed() {
        return presenter.canRetry();
    }

    @Override
    public String getUsername() {
        // Trimmed before the presenter validates it and sends it as the OTP username.
        return usernameEditText.getText().toString().trim();
    }

    @Override
    public void showMessage(String msg) {
        // getActivity() is null once the fragment is detached, and in that case the snackbar is
        // skipped.
        Activity activity = this.getActivity();
        if (activity != null) {
            new SnackBar.Builder(activity).withMessage(msg).show();
        }
    }

    @Override
    public void setProgressState(int state) {
        // Values follow the button's progress scale: 0 idle, 100 complete, -1 error. Submit turns
        // on indeterminate mode with an in-between value so the button spins while the request is
        // pending.
        switch (state) {
            case PROGRESS_IDLE:
                recoverButton.setProgress(0);
                break;
            case PROGRESS_SUBMIT:
                recoverButton.setProgress(0);
                recoverButton.setIndeterminateProgressMode(true);
                recoverButton.setProgress(60);
                break;
            case PROGRESS_COMPLETE:
                recoverButton.setProgress(100);
                break;
            case PROGRESS_FAILED:
                recoverButton.setProgress(-1);
                break;
            // Same error look as a failure, plus the text shown for the limit case.
            case PROGRESS_LIMITED:
                recoverButton.setProgress(-1);
                recoverButton.setErrorText("Recovery Failed");
                break;
            default:
                recoverButton.setProgress(0);
        }
    }

    @Override
    public void showOtpDialog(final String username, final boolean isEmailInput) {
        Activity activity = this.getActivity();
        if (activity != null) {
            // Only email input gets a confirmation dialog. It cannot be cancelled, so the user
            // must press OKAY before navigation; any other input navigates at once.
            if (isEmailInput) {
                String message = "We have sent an OTP to your registered " + "primary mobile number." +
                        ((!isEmailInput) ? " via SMS - KOEZTM" : "");
                message += "\nIt might take few minutes to receive the OTP. Once you receive the OTP, please verify it.";

                new MaterialDialog.Builder(activity)
                        .title("Password Recovery")
                        .typeface(boldTypeface, regularTypeface)
                        .content(message)
                        .positiveText("OKAY")
                        .callback(new MaterialDialog.ButtonCallback() {

                            @Override
                            public void onPositive(final MaterialDialog dialog) {
                                super.onPositive(dialog);
                                forwardOtpRequest(username, false);

                            }

                        })
                        .cancelable(false)
                        .show();
            }
            else {
                forwardOtpRequest(username, true);
            }
        }
    }
    /**
     * The request is dropped when no activity listener exists.
     */
    private void forwardOtpRequest(String username, boolean isEmail){
        if (activityListener!=null)
            activityListener.navigateToOtp(username, isEmail);
    }

    @Override
    public void showRecoveryLimitDialog() {
        // Shown by the presenter when the server reports too many attempts, and again on each
        // later tap while in that state. The positive button opens a support email; Dismiss only
        // closes the dialog.
        Activity activity = this.getActivity();
        if (activity != null) {
            new MaterialDialog.Builder(activity)
                    .title("Recovery Limit Exceeded")
                    .typeface(boldTypeface, regularTypeface)
                    .content("You have tried to recover your password more than "
                            + "3" + " times in last "
                            + 24 + " hours, so we have blocked your username from resetting the password." +
                            " You may try again after 24 hours.\n" +
                            "You may contact your school admin or Examplesoft for further assistance.")
                    .typeface(boldTypeface, regularTypeface)
                    .positiveText("Contact Examplesoft Support")
                    .neutralText("Dismiss")
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(final MaterialDialog dialog) {
                            super.onPositive(dialog);
                            sendSupportEmail();

                        }
                        @Override
                        public void onNeutral(final MaterialDialog dialog) {
                            super.onNeutral(dialog);

                        }
                    })
                    .show();
        }

    }
    /**
     * Opens a mail-app chooser with the subject and an HTML body prefilled with device details and
     * the username as typed. Any failure is logged to Crashlytics instead of ending the app.
     */
    private void sendSupportEmail(){
        try{
        // Holds the device model string, which is reported under "Device model".
        String MANUFACTURER = android.os.Build.MODEL;
        String DEVICE = Build.DEVICE;
        String OS="";
        String SDK_VERSION = Integer.toString(Build.VERSION.SDK_INT);
        OS = android.os.Build.VERSION.RELEASE;
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "support@examplesoft.example", null));
        String version="0.2.18.5";
        i.putExtra(Intent.EXTRA_SUBJECT, "Assistance with Password Recovery v"+version);
        String sdk_version = "Android SDK version : " + SDK_VERSION + "<br>";
        String deviceVersion = "Device : " + DEVICE + "<br>";
        String deviceModel = "Device model : " + MANUFACTURER + "<br>";
        String osVersion = "OS version : " + OS + "<br><br>";
        String userName = "User Name : " + usernameEditText.getText().toString() + "<br>";

        i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("------------------<br>" +
                "TO RESOLVE THE ISSUE BETTER, PLEASE DO NOT MODIFY THE DETAILS "
                + "BELOW.><br>------------------<br>" +
                "<b>Device info :-</b><br>" + sdk_version
                + deviceVersion + deviceModel + osVersion+userName +
                "<p><b>How can we help you? </b></p>"));


        this.startActivity(Intent.createChooser(i, "Send Email Via"));
        }catch(Exception e){
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()));
        }
    }


    /**
     * Called from outside when connectivity drops. The presenter is null before onCreate, and it
     * only reacts while a request is being submitted.
     */
    public void notifyConnectionLost(){
        if( presenter!=null)
            presenter.onConnectionError();
    }
    /**
     * Progress states passed to setProgressState; the presenter keeps the same numbers in its
     * state field.
     */
    public final static  int PROGRESS_IDLE=0;
    public final static  int PROGRESS_SUBMIT=1;
    public final static  int PROGRESS_COMPLETE=2;
    public final static  int PROGRESS_FAILED=3;
    public final static  int PROGRESS_LIMITED=4;

}
