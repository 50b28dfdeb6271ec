/*
 * Shows the change-password form and passes input and results between the host activity and a
 * ChangePasswordPresenterImpl created in onCreate. The host type picked in onAttach decides the
 * mode. A ChangePasswordActivityView host shows the current-password field and supplies the
 * username and receives auth tokens. A LoginMainView host hides that field, receives the new
 * password through verifyOtp and gets navigation from the OTP and success dialogs. The button
 * click calls submitPasswordChange, and the presenter then drives the button through
 * setButtonState and the snackbar, toast and dialog methods. All views are found in onCreateView
 * before presenter.onCreate runs, and presenter.onDestroy runs from onDestroy.
 */
package com.drarobex.notes.commons.login.ui.login.changepassword;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dd.CircularProgressButton;
import com.github.mrengineer13.snackbar.SnackBar;
import com.drarobex.notes.commons.R;
import com.drarobex.notes.commons.login.ui.login.LoginMainView;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.commons.views.FloatLabelLayout;

/**
 * Fragment used as one of the steps of login.
 * <p/>
 * Activities using it should implement {@link com.drarobex.notes.commons.login.ui.login.LoginMainView}
 * or {@link com.drarobex.notes.commons.login.ui.login.changepassword.ChangePasswordActivityView}.
 */
public class ChangePasswordFragment extends Fragment implements ChangePasswordView {

    private ChangePasswordPresenter presenter;
    private Context context;
    private FloatLabelLayout oldPasswordLayout;
    private EditText oldPasswordEditText;
    private FloatLabelLayout passwordLayout;
    private FloatLabelLayout confirmPasswordLayout;
    private EditText passwordEditText;
    private EditText confirmPasswordEditText;
    private CircularProgressButton changePasswordButton;
    private Typeface regularTypeface;
    private Typeface boldTypeface;
    private CheckBox showPasswordCheckBox;
    private TextView passwordInfoTextView;
    private ChangePasswordActivityView activityView;
    /**
     * True unless the host is a ChangePasswordActivityView; it hides the current-password field
     * and is passed to submitPasswordChange so the presenter skips that field.
     */
    private boolean oldPasswordHidden = true;
    /**
     * Created in onCreate on the thread running it; setButtonState posts every button change
     * through it.
     */
    private Handler handler;
    private LoginMainView loginMainView;

    public static ChangePasswordFragment newInstance() {
        ChangePasswordFragment fragment = new ChangePasswordFragment();

        return fragment;
    }

    // default constructor
    public ChangePasswordFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // LoginMainView is checked first, so a host implementing both interfaces leaves
        // activityView null. getUsername then returns null and updateAuthToken does nothing. The
        // instanceof checks mean the casts cannot fail.
        if (activity instanceof LoginMainView) {
            try {
                loginMainView = (LoginMainView) activity;
            } catch (ClassCastException e) {
                UoloLogger.logException("ChangePasswordFragment", "ClassCastException", e);
            }
        } else if (activity instanceof ChangePasswordActivityView) {
            try {
                activityView = (ChangePasswordActivityView) activity;
                oldPasswordHidden = false;
            } catch (ClassCastException e) {
                UoloLogger.logException("ChangePasswordFragment", "ClassCastException", e);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context outlives the activity; the presenter and showToast both use it.
        context = getActivity().getApplicationContext();
        presenter = new ChangePasswordPresenterImpl(this, context);
        handler = new Handler();
    }

    /**
     * Kept across onCreateView calls; a previous root is removed from its old parent before a new
     * layout is inflated.
     */
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        try {
            rootView = inflater.inflate(R.layout.fragment_change_password_layout, container, false);
        } catch (InflateException e) {
        }

        // Both typefaces are loaded from the app's assets on each onCreateView and reused for the
        // fields, the info text, the button, the checkbox and the dialogs.
        regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Dosis/Dosis-Regular.ttf");
        boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Dosis/Dosis-Bold.ttf");

        passwordLayout = (FloatLabelLayout) rootView.findViewById(R.id.password_labellayout);
        confirmPasswordLayout = (FloatLabelLayout) rootView.findViewById(R.id.confirm_password_labellayout);
        oldPasswordLayout = (FloatLabelLayout) rootView.findViewById(R.id.old_password_labellayout);

        passwordEditText = (EditText) rootView.findViewById(R.id.password_edittext);
        confirmPasswordEditText = (EditText) rootView.findViewById(R.id.confirm_password_edittext);
        oldPasswordEditText = (EditText) rootView.findViewById(R.id.old_password_edittext);

        // set typefaces
        passwordEditText.setTypeface(regularTypeface);
        confirmPasswordEditText.setTypeface(regularTypeface);
        oldPasswordEditText.setTypeface(regularTypeface);

        // set edit text
        passwordLayout.setEditText(passwordEditText);
        confirmPasswordLayout.setEditText(confirmPasswordEditText);
        oldPasswordLayout.setEditText(oldPasswordEditText);


        // password info text
        passwordInfoTextView = (TextView) rootView.findViewById(R.id.password_info_textview);
        passwordInfoTextView.setTypeface(boldTypeface);

        changePasswordButton = (CircularProgressButton)  rootView.findViewById(R.id.change_password_circular_button);
        changePasswordButton.setTypeface(boldTypeface);
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.submitPasswordChange(oldPasswordHidden);
            }
        });

        // With the field hidden, both its label layout and its edit text are gone; otherwise the
        // password info text is hidden instead.
        if (oldPasswordHidden) {
            oldPasswordLayout.setVisibility(View.GONE);
            oldPasswordEditText.setVisibility(View.GONE);
        } else {
            passwordInfoTextView.setVisibility(View.GONE);
        }

        // show password checkbox
        showPasswordCheckBox = (CheckBox) rootView.findViewById(R.id.show_password_checkbox);
        showPasswordCheckBox.setTypeface(regularTypeface);
        showPasswordCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null transformation shows the typed characters and a new
                // PasswordTransformationMethod masks them again, applied to all three fields
                // together, including a hidden one.
                if (showPasswordCheckBox.isChecked()) {
                    passwordEditText.setTransformationMethod(null);
                    confirmPasswordEditText.setTransformationMethod(null);
                    oldPasswordEditText.setTransformationMethod(null);
                } else {
                    passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
                    confirmPasswordEditText.setTransformationMethod(new PasswordTransformationMethod());
                    oldPasswordEditText.setTransformationMethod(new PasswordTransformationMethod());
                }
            }
        });

        /*
            initialise all the UI elements first and then call presenter's onCreate(). This will
            ensure any active event handler doesn't touch uninitialised views.
         */
        presenter.onCreate(getArguments());


        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the presenter undo the event bus registration it made in onCreate.
        presenter.onDestroy();
    }

    @Override
    public String getOldPassword() {
        // Trimmed, so a field holding only spaces reads as empty during validation.
        return oldPasswordEditText.getText().toString().trim();
    }

    @Override
    public String getUsername() {
        // Only a ChangePasswordActivityView host supplies a username; with a LoginMainView host
        // this is null and the presenter's Basic-auth request is not sent.
        if (activityView != null) {
            return activityView.getUsername();
        }
        return null;
    }

    @Override
    public void updateAuthToken(String token) {
        if (activityView != null) {
            activityView.updateAuthToken(token);
        }
    }

    @Override
    public boolean isNotWorking() {
        // True in every presenter state except 1 (working), so a failed or finished change counts
        // as not working.
        return presenter.isIdle();
    }

    @Override
    public String getNewPassword() {
        return passwordEditText.getText().toString().trim();
    }

    @Override
    public String getConfirmPassword() {
        return confirmPasswordEditText.getText().toString().trim();
    }

    @Override
    public void showSnackBar(String message) {
        try {
            new SnackBar.Builder(getActivity()).withMessage(message).show();
        } catch (Exception e) {
            UoloLogger.info("ChangePasswordFragment",e.toString());
        }
    }

    @Override
    public void onConnectionFailed() {
        // Marks the button failed and shows the connection message; the presenter's onRequestError
        // then sets its own state to 2 and shows its generic message.
        setButtonState(2);
        showSnackBar("Unable to connect to server");
        presenter.onRequestError();

    }

    @Override
    public void setButtonState(final int state) {
        // Posted through the handler so button changes run on the handler's thread, even when
        // called from a network callback, and in the order they were requested.
        handler.post(new Runnable() {
            @Override
            public void run() {
                switch (state) {
                    case 0: // idle
                        changePasswordButton.setProgress(0);
                        break;
                    case 1: // working
                        // Goes through 0 first, then switches to indeterminate mode with a
                        // progress value between 0 and 100, so the button shows its in-progress
                        // spinner.
                        changePasswordButton.setProgress(0);
                        changePasswordButton.setIndeterminateProgressMode(true);
                        changePasswordButton.setProgress(60);
                        break;
                    case 2: // failed
                        // -1 is the button's error state and 100 its complete state; any unknown
                        // state value falls back to idle.
                        changePasswordButton.setProgress(-1);
                        break;
                    case 3: // success
                        changePasswordButton.setProgress(100);
                        break;
                    default:
                        changePasswordButton.setProgress(0);
                }
            }
        });

    }

    @Override
    public void onTokenReceived(String token) {
        // With a LoginMainView host, the token is the new password handed over by the presenter's
        // non-OTP path. Without one, the presenter is told the request failed, which sets state 2
        // and tells submitPasswordChange not to start work.
        if (loginMainView != null) {
            UoloLogger.info("ChangePasswordFragment","changing password");
            loginMainView.verifyOtp(token);
        } else {
            presenter.onRequestError();
        }
    }

    @Override
    public void resetButton() {
        // Goes through the presenter so its state becomes 0 and the button returns to idle in one
        // step.
        presenter.resetState();
    }

    public void onConnectionError() {
        presenter.onRequestError();
    }

    public void onRequestFailed() {
        presenter.markFailed();
    }

    @Override
    public void showToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public boolean canGoBack() {
        // False while a change is running or on a first back press; true after a second press
        // within two seconds or once the change has succeeded.
        return presenter.confirmBackPress();
    }

    public int getButtonCenterX() {
        int[] location = new int[2];
        location[0] = 0;
        location[1] = 0;
        // Screen coordinates are written into location, and adding half the measured width gives
        // the horizontal centre: for example, a left edge at 100 and a width of 200 give 200.
        changePasswordButton.getLocationOnScreen(location);
        int width = changePasswordButton.getMeasuredWidth() / 2;
        int x = location[0] + width;
        return x;
    }

    public int getButtonY() {
        int[] location = new int[2];
        location[0] = 0;
        location[1] = 0;
        changePasswordButton.getLocationOnScreen(location);
        // Top edge of the button in screen coordinates.
        return location[1];
    }

    public int getButtonHalfHeight() {
        // The measured height is 0 until the button has been laid out.
        return changePasswordButton.getMeasuredHeight() / 2;
    }

    @Override
    public void showOtpFailedDialog() {
        // Skipped when the fragment has no activity, since the dialog is built on it.
        if (getActivity() != null) {
            MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                    .title("Unsuccessful")
                    .content("We were unable to process your request. Please request another OTP. We regret the inconvenience.")
                    .positiveText("Request OTP")
                    .typeface(boldTypeface, regularTypeface)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            onOtpRetryRequested();
                        }
                    })
                    .build();
            // Not cancelable, so the only way out is the positive button, which leads to
            // onOtpRetryRequested; an exception while showing is only printed.
            dialog.setCancelable(false);
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void showPasswordChangedDialog() {
        if (getActivity() != null) {
            MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                    .title("Password Changed")
                    .content("We have successfully changed your password. Please login with the new password.")
                    .positiveText("Login")
                    .typeface(boldTypeface, regularTypeface)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            onLoginRedirect();
                        }
                    })
                    .build();
            // Same pattern as the OTP dialog; the only way out is the Login button, which calls
            // onLoginRedirect.
            dialog.setCancelable(false);
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void onOtpRetryRequested() {
        // Only a LoginMainView host can reopen password recovery; other hosts get no navigation
        // from this button.
        if (loginMainView != null) {
            loginMainView.openRecoverPassword(false);
        }
    }

    private void onLoginRedirect() {
        if (loginMainView != null) {
            loginMainView.showLoginFragment();
        }
    }

    /**
     * The null check covers a call that arrives before onCreate has created the presenter.
     */
    public void onNetworkRestored() {
        if (presenter != null) {
            presenter.onNetworkRestored();
        }
    }
}
