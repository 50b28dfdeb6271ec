/*
 * Hosts the whole sign-in flow in one fragment container and tracks the visible screen in the
 * integer field screen: 1 login, 2 sign up, 3 change password, 4 recover password, 5 verify OTP.
 * The presenter and the fragments call back through LoginMainView and the two activity-view
 * interfaces. Navigation methods replace the container's fragment under a fixed tag, set screen,
 * then call updateToolbar. Status callbacks such as submit, clearFields and showFragmentMessage
 * look up the current fragment by that tag and forward to it. Fragment changes that throw are
 * logged to UoloLogger and Crashlytics instead of crashing.
 */
package com.drarobex.notes.commons.login.ui.login;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.transition.Slide;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.github.mrengineer13.snackbar.SnackBar;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.drarobex.notes.commons.R;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.login.ui.login.changepassword.ChangePasswordFragment;
import com.drarobex.notes.commons.login.ui.login.otp.VerifyOTPActivityView;
import com.drarobex.notes.commons.login.ui.login.otp.VerifyOTPFragment;
import com.drarobex.notes.commons.login.ui.login.recoverpassword.RecoverPasswordActivityView;
import com.drarobex.notes.commons.login.ui.login.recoverpassword.RecoverPasswordFragment;
import com.drarobex.notes.commons.login.ui.login.signup.SignUpData;
import com.drarobex.notes.commons.login.ui.login.signup.SignUpFragment;
import com.drarobex.notes.commons.utils.UoloLogger;

public class LoginMainActivity extends AppCompatActivity implements LoginMainView, VerifyOTPActivityView,
        RecoverPasswordActivityView {

    /**
     * Created in onCreate before the layout is set; login, sign-up, email and phone checks and OTP
     * handling all go through it.
     */
    private LoginMainPresenter presenter;
    /**
     * Created in onCreate and reused by showLoginFragment; openRecoverPassword also reads its
     * username field directly.
     */
    private LoginFragment loginFragment;
    /**
     * Created lazily by showSignUp and reused, so typed data survives until showLoginFragment
     * calls clearFields on it. Most callbacks look the fragment up by tag instead of using this
     * field.
     */
    private SignUpFragment signUpFragment;
    /**
     * Created lazily by showChangePassword and reused; new usernames are merged into its existing
     * arguments.
     */
    private ChangePasswordFragment changePasswordFragment;
    /**
     * Built in onCreate, so it belongs to the main thread's looper; showSnackBar posts through it
     * so callers on other threads can still show UI.
     */
    private Handler handler;

    /**
     * Phone number handed to RecoverPasswordFragment as its "mobile" argument; stays empty until
     * setMobile or the login username field fills it.
     */
    String mobile = "";
    private View revealView;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    /**
     * Must be loaded before the first updateToolbar call, because the title's typeface is applied
     * only once, when the toolbar is first looked up.
     */
    private Typeface typeface;
    /**
     * Starts at 1 (login). It changes only after a fragment replace, and it decides the toolbar
     * title, the back and up behaviour, and which fragment receives each callback.
     */
    private int screen = 1;


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before anything can call showSnackBar.
        handler = new Handler();
        presenter = new LoginMainPresenterImpl(this, getApplicationContext());
        presenter.onCreate(savedInstanceState);

        // Loaded ahead of updateToolbar below, which applies it to the title view.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/Dosis/Dosis-Bold.ttf");

        // The layout must be set before findViewById and updateToolbar can find the reveal view
        // and toolbar.
        setContentView(R.layout.activity_login_layout);
        revealView = findViewById(R.id.circular_reveal_view);

        // screen is still 1 here, so the toolbar shows "Log In" with no home button.
        updateToolbar();

        loginFragment = LoginFragment.newInstance();
        // Slide transitions exist only from API 21; on older devices the fragment switches without
        // animation.
        if (Build.VERSION.SDK_INT >= 21) {
            loginFragment.setEnterTransition(new Slide(Gravity.LEFT));
            loginFragment.setExitTransition(new Slide(Gravity.LEFT));
        }
        try {
            // commitAllowingStateLoss lets the transaction go through even after the state has
            // been saved, where commit would throw; any other exception is logged and the
            // container stays empty.
            getFragmentManager().beginTransaction().replace(R.id.fragment_container, loginFragment, "LOGIN_FRAGMENT").commitAllowingStateLoss();
        } catch (Exception e) {
            UoloLogger.logException("LoginActivity", "Exception", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(getApplicationContext(), e, null).toString()));

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onResume();
    }

    /**
     * Finds the toolbar only once, then sets the title and home-button state for the current
     * screen. Screens 2 and 4 show an up arrow, which onOptionsItemSelected handles; 1, 3 and 5
     * hide it. Case 5 skips setSupportActionBar because onCreate has already installed the
     * toolbar. Any other screen value leaves the toolbar unchanged.
     */
    private void updateToolbar() {
        if (toolbar == null) {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title_textview);
            toolbarTitle.setTypeface(typeface);
            // Clears the built-in title so only the custom TextView shows text.
            toolbar.setTitle("");
        }
        switch(screen) {
            case 1:
                toolbarTitle.setText("Log In");
                setSupportActionBar(toolbar);
                getSupportActionBar().setHomeButtonEnabled(false); // disable the button
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                // disable the button
                break;
            case 2:
                toolbarTitle.setText("Sign Up");
                setSupportActionBar(toolbar);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                break;
            case 3:
                toolbarTitle.setText("Change Password");
                setSupportActionBar(toolbar);
                getSupportActionBar().setHomeButtonEnabled(false); // disable the button
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                // disable the button
                break;
            case 4:
                toolbarTitle.setText("Recover Password");
                setSupportActionBar(toolbar);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                break;
            case 5:
                toolbarTitle.setText("Verify OTP");
                getSupportActionBar().setHomeButtonEnabled(false); // disable the button
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                break;
        }
    }

    /**
     * The up arrow returns to login only on screens 2 and 4, the ones where updateToolbar enables
     * it. The event still reaches super either way.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (screen == 2 || screen == 4) {
                showLoginFragment();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onPause();
    }

    /**
     * Any screen other than login goes back to login rather than leaving the activity.
     * showLoginFragment may still refuse while work is in progress. On the login screen, the
     * default back action finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (screen == 2 || screen == 3 || screen == 4 || screen == 5) {
            // Skips the fragment transaction if the activity is already closing.
            if (!isFinishing()) {
                showLoginFragment();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onStop();
    }

    @Override
    public void openNoteList(String userId) {
        // Closes the presenter's socket before leaving, since finish() below ends this activity
        // and its presenter.
        presenter.disconnectWebSocket();
        Intent intent = new Intent();
        // The target is named by a string instead of a class reference, so it is resolved at
        // runtime within this app's package.
        intent.setClassName(this, "com.drarobex.notes.ui.notelist.NoteListActivity");
        intent.putExtra("user_id", userId);
        intent.putExtra("from_login", true);
        startActivity(intent);
        // Finishing removes the login screen from the back stack, so back from the note list does
        // not return here.
        finish();
    }

    @Override
    public void showPlayServicesError(int resultCode) {
        try {
            // A dialog is shown only for errors Play Services says the user can fix; otherwise
            // nothing is shown. 9000 is the request code the dialog reports back with.
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000).show();
            }
        } catch (Exception e) {
            UoloLogger.logException("LoginActivity", "Exception", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(getApplicationContext(), e, null).toString()));

        }
    }

    @Override
    public void showSnackBar(final String message) {
        // Posting defers the snackbar to the main thread, so the presenter may call this from any
        // thread; the message is captured as final for the Runnable.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    new SnackBar.Builder(LoginMainActivity.this).withMessage(message).show();
                } catch (Exception e) {
                    UoloLogger.logException("LoginActivity", "Exception", e);
                    Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(getApplicationContext(), e, null).toString()));

                }
            }
        });
    }

    /**
     * Routes a status id to the visible form: screen 1 goes to the login state, 2 to sign-up
     * progress, 3 to the change-password button. On screens 4 and 5, or when no fragment with the
     * tag is attached, nothing happens.
     */
    @Override
    public void showFragmentMessage(int msg_id) {
        switch (screen) {
            case 1:
                LoginFragment loginFragment = (LoginFragment) getFragmentManager().findFragmentByTag("LOGIN_FRAGMENT");
                if (loginFragment != null) {
                    loginFragment.setLoginState(msg_id);
                }
                break;
            case 2:
                SignUpFragment signUpFragment = (SignUpFragment) getFragmentManager().findFragmentByTag("SIGNUP_FRAGMENT");
                if (signUpFragment != null) {
                    signUpFragment.setProgressState(msg_id);
                }
                break;
            case 3:
                ChangePasswordFragment changePasswordFragment = (ChangePasswordFragment) getFragmentManager().findFragmentByTag("CHANGE_PASSWORD_FRAGMENT");
                if (changePasswordFragment != null) {
                    changePasswordFragment.setButtonState(msg_id);
                }
                break;
        }
    }

    @Override
    public int getState() {
        // Reads the state straight from the presenter; this activity keeps no copy.
        return presenter.getLoginState();
    }

    @Override
    public void login(String username, String password) {
        presenter.loginWithCredentials(username, password);
    }

    @Override
    public void onRetryClicked() {
        // Records the current screen number as a Crashlytics exception before acting, so each
        // retry can be traced per screen.
        Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(getBaseContext(), new Exception(" " + screen), null).toString()));
        // Shows a connection error on the form of screens 1 to 3; screens 4 and 5 get nothing.
        switch (screen) {
            case 1: //Login
                LoginFragment loginFragment = (LoginFragment) getFragmentManager().findFragmentByTag("LOGIN_FRAGMENT");
                if (loginFragment != null) {
                    loginFragment.showConnectionError();
                }
                break;
            case 2: //Sign up
                SignUpFragment signUpFragment = (SignUpFragment) getFragmentManager().findFragmentByTag("SIGNUP_FRAGMENT");
                if (signUpFragment != null) {
                    signUpFragment.showConnectionError();
                }
                break;
            case 3:
                //Changepassword
                ChangePasswordFragment changePasswordFragment = (ChangePasswordFragment) getFragmentManager().findFragmentByTag("CHANGE_PASSWORD_FRAGMENT");
                if (changePasswordFragment != null) {
                    changePasswordFragment.onConnectionFailed();
                }
                break;
        }

    }

    @Override
    public void showLoginFragment() {
        try {
            UoloLogger.info("LoginActivity", "switching to login fragemnt");
            // Clears the cached sign-up form whatever the current screen is. It runs in its own
            // try so a failure is logged without stopping the navigation below.
            if (signUpFragment != null) {
                signUpFragment.clearFields();
            }
        } catch (Exception e) {
            UoloLogger.info("LoginActivity", e.toString());
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(getApplicationContext(), e, null).toString()));

        }

        // Each case below may return early to keep the user on a screen with work in progress; a
        // missing fragment does not block leaving.
        switch (screen) {
            case 1: //Login page
                return;
            case 2: //Sign up
                SignUpFragment signUpFragment = (SignUpFragment) getFragmentManager().findFragmentByTag("SIGNUP_FRAGMENT");
                if (signUpFragment != null) {
                    if (!signUpFragment.canRetry()) {
                        showSnackBar("Sign Up in process...");
                        return;
                    }
                }
                break;
            case 3: //Change Password
                ChangePasswordFragment changePasswordFragment = (ChangePasswordFragment) getFragmentManager().findFragmentByTag("CHANGE_PASSWORD_FRAGMENT");
                if (changePasswordFragment != null) {
                    if (!changePasswordFragment.canGoBack()) {
                        return;
                    }
                }
                break;
            case 4: //Recover Password
                Fragment fragment = getFragmentManager().findFragmentByTag("RECOVERY_PASSWORD_FRAGMENT");
                if (fragment != null && fragment instanceof RecoverPasswordFragment) {
                    RecoverPasswordFragment fragment1 = (RecoverPasswordFragment) fragment;
                    if (!fragment1.isRetryAllowed()) {
                        return;
                    }
                }
                break;
            case 5:
                fragment = getFragmentManager().findFragmentByTag("VERIFY_OTP_FRAGMENT");
                if (fragment != null && fragment instanceof VerifyOTPFragment) {
                    VerifyOTPFragment f = (VerifyOTPFragment) fragment;
                    if (!f.isResendEnabled()) {
                        showSnackBar("OTP Verification in process. Please wait.");
                        return;
                    }
                }
                break;

        }
        // Normally set in onCreate; a recreated instance gets no Slide transitions.
        if (loginFragment == null) {
            loginFragment = LoginFragment.newInstance();
        }
        try {
            getFragmentManager().beginTransaction().replace(R.id.fragment_container, loginFragment, "LOGIN_FRAGMENT").commitAllowingStateLoss();
            // screen and the toolbar change only after the replace succeeds, so a failed commit
            // leaves them matching the fragment still shown.
            screen = 1;
            updateToolbar();
        } catch (Exception e) {
            UoloLogger.logException("LoginActivity", "Exception", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(getApplicationContext(), e, null).toString()));

        }
    }

    @Override
    public void showSignUp() {
        UoloLogger.info("LoginActivity", "onRegisterClicked");
        // Refuses to leave while a login request is running, shown by the login button being
        // disabled.
        LoginFragment loginFragment = (LoginFragment) getFragmentManager().findFragmentByTag("LOGIN_FRAGMENT");
        if (loginFragment != null) {
            if (!loginFragment.isLoginEnabled()) {
                showSnackBar("Login in progress...");
                return;
            }
        }
        // Transitions are set only when the instance is first created; later calls reuse it with
        // its old state.
        if (signUpFragment == null) {
            signUpFragment = SignUpFragment.newInstance();
            if (Build.VERSION.SDK_INT >= 21) {
                signUpFragment.setEnterTransition(new Slide(Gravity.RIGHT));
                signUpFragment.setExitTransition(new Slide(Gravity.RIGHT));
            }
        }
        try {
            getFragmentManager().beginTransaction().replace(R.id.fragment_container, signUpFragment, "SIGNUP_FRAGMENT").commitAllowingStateLoss();
        } catch (Exception e) {
            UoloLogger.logException("LoginActivity", "Exception", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(getApplicationContext(), e, null).toString()));

        }
        screen = 2;
        updateToolbar();
    }

    @Override
    public void setSignUpLoading(boolean show) {
        SignUpFragment signUpFragment = (SignUpFragment) getFragmentManager().findFragmentByTag("SIGNUP_FRAGMENT");
        if (signUpFragment != null) {
            signUpFragment.onEmailChecked(show);
        }
    }

    @Override
    public void checkUsername(String username) {
        // Plain pass-through to the presenter's email check.
        presenter.checkEmail(username);
    }

    @Override
    public void signUp(SignUpData signUpData) {
        UoloLogger.info("LoginActivity", "signup");
        presenter.signUp(signUpData);
    }

    @Override
    public void submit() {
        switch (screen) {
            case 1: //Login
                LoginFragment loginFragment = (LoginFragment) getFragmentManager().findFragmentByTag("LOGIN_FRAGMENT");
                if (loginFragment != null) {
                    loginFragment.startLogin();
                }
                break;
            case 2: //Sign up
                SignUpFragment signUpFragment = (SignUpFragment) getFragmentManager().findFragmentByTag("SIGNUP_FRAGMENT");
                if (signUpFragment != null) {
                    signUpFragment.resetSignUp();
                }
                break;
            case 3:
                //Changepassword
                ChangePasswordFragment changePasswordFragment = (ChangePasswordFragment) getFragmentManager().findFragmentByTag("CHANGE_PASSWORD_FRAGMENT");
                if (changePasswordFragment != null) {
                    changePasswordFragment.resetButton();
                }
                break;
            case 4:
                Fragment fragment = getFragmentManager().findFragmentByTag("RECOVERY_PASSWORD_FRAGMENT");
                if (fragment != null && fragment instanceof RecoverPasswordFragment) {
                    RecoverPasswordFragment fragment1 = (RecoverPasswordFragment) fragment;
                    fragment1.notifyConnectionLost();
                }
                break;
            case 5:
                fragment = getFragmentManager().findFragmentByTag("VERIFY_OTP_FRAGMENT");
                if (fragment != null && fragment instanceof VerifyOTPFragment) {
                    VerifyOTPFragment fragment1 = (VerifyOTPFragment) fragment;
                    fragment1.notifyConnectionFailed();
                }
                break;


        }
    }

    @Override
    public void clearFields() {
        switch (screen) {
            case 1: //Login
                LoginFragment loginFragment = (LoginFragment) getFragmentManager().findFragmentByTag("LOGIN_FRAGMENT");
                if (loginFragment != null) {
                    loginFragment.destroyPresenter();
                }
                break;
            case 2: //Sign up
                SignUpFragment signUpFragment = (SignUpFragment) getFragmentManager().findFragmentByTag("SIGNUP_FRAGMENT");
                if (signUpFragment != null) {
                    signUpFragment.cancelPendingSignUp();
                }
                break;
            case 3:
                //Changepassword
                ChangePasswordFragment changePasswordFragment = (ChangePasswordFragment) getFragmentManager().findFragmentByTag("CHANGE_PASSWORD_FRAGMENT");
                if (changePasswordFragment != null) {
                    changePasswordFragment.onNetworkRestored();
                }
                break;
            case 4:
                Fragment fragment = getFragmentManager().findFragmentByTag("RECOVERY_PASSWORD_FRAGMENT");
                if (fragment != null && fragment instanceof RecoverPasswordFragment) {
                    RecoverPasswordFragment fragment1 = (RecoverPasswordFragment) fragment;
                    fragment1.notifyConnectionLost();
                }
                break;
            case 5:
                fragment = getFragmentManager().findFragmentByTag("VERIFY_OTP_FRAGMENT");
                if (fragment != null && fragment instanceof VerifyOTPFragment) {
                    VerifyOTPFragment fragment1 = (VerifyOTPFragment) fragment;
                    fragment1.notifyConnectionFailed();
                }
                break;


        }
    }

    @Override
    public void refreshForm() {
        switch (screen) {
            case 1: //Login
                LoginFragment loginFragment = (LoginFragment) getFragmentManager().findFragmentByTag("LOGIN_FRAGMENT");
                if (loginFragment != null) {
                    loginFragment.stopLogin();
                }
                break;
            case 2: //Sign up
                SignUpFragment signUpFragment = (SignUpFragment) getFragmentManager().findFragmentByTag("SIGNUP_FRAGMENT");
                if (signUpFragment != null) {
                    signUpFragment.showUnknownError();
                }
                break;
            case 3:
                //Changepassword
                ChangePasswordFragment changePasswordFragment = (ChangePasswordFragment) getFragmentManager().findFragmentByTag("CHANGE_PASSWORD_FRAGMENT");
                if (changePasswordFragment != null) {
                    changePasswordFragment.onConnectionError();
                }
                break;

        }
    }

    @Override
    public void validateForm() {
        switch (screen) {
            case 1: //Login
                LoginFragment loginFragment = (LoginFragment) getFragmentManager().findFragmentByTag("LOGIN_FRAGMENT");
                if (loginFragment != null) {
                    loginFragment.cancelLogin();
                }
                break;
            case 2: //Sign up
                SignUpFragment signUpFragment = (SignUpFragment) getFragmentManager().findFragmentByTag("SIGNUP_FRAGMENT");
                if (signUpFragment != null) {
                    signUpFragment.onSignUpFailed();
                }
                break;
            case 3:
                //Changepassword
                ChangePasswordFragment changePasswordFragment = (ChangePasswordFragment) getFragmentManager().findFragmentByTag("CHANGE_PASSWORD_FRAGMENT");
                if (changePasswordFragment != null) {
                    changePasswordFragment.onRequestFailed();
                }
                break;

        }
    }

    @Override
    public void setMobile(String mobile) {
        // Stores the number and opens recovery. A non-empty number is kept as is. An empty one
        // passes true, so openRecoverPassword tries the login username field instead. Example:
        // setMobile("") with the username field holding "98765" sends "98765" as the "mobile"
        // argument. Nothing happens while the activity is finishing.
        if (!isFinishing()) {
            this.mobile = mobile;
            if (!TextUtils.isEmpty(mobile)) {
                openRecoverPassword(false);
            } else {
                openRecoverPassword(true);
            }
        }
    }

    @Override
    public void setSignUpEnabled(boolean done) {
        SignUpFragment signUpFragment = (SignUpFragment) getFragmentManager().findFragmentByTag("SIGNUP_FRAGMENT");
        if (signUpFragment != null) {
            signUpFragment.onMobileChecked(done);
        }
    }

    @Override
    public void checkMobile(String mobile) {
        presenter.checkPhoneAvailability(mobile);
    }

    @Override
    public void showChangePassword(String username, boolean isOTPInvolved) {
        // Cached. Each non-null username is put with the OTP flag into its arguments, which the
        // fragment reads when its view is created. A null username leaves them as they are.
        if (changePasswordFragment == null) {
            changePasswordFragment = ChangePasswordFragment.newInstance();
            if (Build.VERSION.SDK_INT >= 21) {
                changePasswordFragment.setEnterTransition(new Slide(Gravity.RIGHT));
                changePasswordFragment.setExitTransition(new Slide(Gravity.RIGHT));
            }
        }
        if (username != null) {
            Bundle extras = new Bundle();
            extras.putString("username", username);
            extras.putBoolean("isOTPInvolved", isOTPInvolved);
            // The existing bundle is merged into rather than replaced, because the framework
            // rejects setArguments once the fragment is active. Keys from earlier calls are
            // overwritten, not removed.
            if (changePasswordFragment.getArguments() == null) {
                changePasswordFragment.setArguments(extras);
            } else {
                changePasswordFragment.getArguments().putAll(extras);
            }
        }
        try {
            getFragmentManager().beginTransaction().replace(R.id.fragment_container, changePasswordFragment, "CHANGE_PASSWORD_FRAGMENT").commitAllowingStateLoss();
            // Set inside the try, so a failed replace keeps the previous screen and toolbar.
            screen = 3;
            updateToolbar();
        } catch (Exception e) {
            UoloLogger.logException("LoginActivity", "Exception", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(getApplicationContext(), e, null).toString()));

        }
    }

    @Override
    public void verifyOtp(String otp) {
        // The entered OTP goes to the presenter's changePassword call, not to a separate verify
        // step.
        presenter.changePassword(otp);
    }

    @Override
    public void onSignUpSuccess() {
        // Success is delivered only while the sign-up form is showing and attached. Otherwise it
        // is logged as an invalid fragment and refreshForm resets whatever form is current.
        if (screen == 2) {
            SignUpFragment signUpFragment = (SignUpFragment) getFragmentManager().findFragmentByTag("SIGNUP_FRAGMENT");
            if (signUpFragment != null) {
                UoloLogger.info("LoginActivity", "onSignUpSuccess");
                signUpFragment.onSignUpSuccess();
                return;
            }
        }
        UoloLogger.error("LoginActivity", "invalid fragment");
        refreshForm();
    }

    /**
     * ViewAnimationUtils.createCircularReveal needs API 21, so this is annotated for Lollipop.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void showRevealAnimation(String message) {
        UoloLogger.info("LoginActivity", "show reveal");
        // By default the reveal grows from the view's centre, from radius 50 to half the larger
        // side.
        int radius = Math.max(revealView.getWidth(), revealView.getHeight()) / 2;
        UoloLogger.info("LoginActivity", "final Radius: " + String.valueOf(radius));

        int cx = revealView.getMeasuredWidth() / 2;
        int cy = revealView.getMeasuredHeight() / 2;
        UoloLogger.info("LoginActivity", "cx: " + String.valueOf(cx));
        UoloLogger.info("LoginActivity", "cy: " + String.valueOf(cy));
        int startRadius = 50;

        // The reveal starts at the button, so the radius grows by how far the button sits from the view's centre
        switch (screen) {
            case 1: //Login
                LoginFragment loginFragment = (LoginFragment) getFragmentManager().findFragmentByTag("LOGIN_FRAGMENT");
                if (loginFragment != null) {
                    int buttonX = loginFragment.getButtonCenterX();
                    int buttonY = loginFragment.getButtonY();
                    startRadius = loginFragment.getButtonHalfHeight();
                    int cornerRadius = Math.max(buttonX, buttonY);
                    int centerRadius = Math.max(cx, cy);
                    // Moves the origin to the button and grows the end radius by the same amount.
                    // Example: a 1080x1920 view gives radius 960, cx 540, cy 960 and centerRadius
                    // 960. With the button at (540, 1500), cornerRadius is 1500, so the radius
                    // becomes 960 - 960 + 1500 = 1500.
                    radius = radius - centerRadius + cornerRadius;
                    cx = buttonX;
                    cy = buttonY;
                }
                break;
            case 2: //Sign up
                SignUpFragment signUpFragment = (SignUpFragment) getFragmentManager().findFragmentByTag("SIGNUP_FRAGMENT");
                if (signUpFragment != null) {
                    startRadius = signUpFragment.getButtonHalfHeight();
                    int buttonX = signUpFragment.getButtonCenterX();
                    // Sign-up uses the top edge of its button as the origin's y, while the login
                    // and change-password cases use getButtonY.
                    int buttonY = signUpFragment.getButtonTopY();
                    int cornerRadius = Math.max(buttonX, buttonY);
                    int centerRadius = Math.max(cx, cy);
                    radius = radius - centerRadius + cornerRadius;
                    cx = buttonX;
                    cy = buttonY;
                }
                break;
            case 3:
                //Changepassword
                ChangePasswordFragment changePasswordFragment = (ChangePasswordFragment) getFragmentManager().findFragmentByTag("CHANGE_PASSWORD_FRAGMENT");
                if (changePasswordFragment != null) {
                    int buttonX = changePasswordFragment.getButtonCenterX();
                    int buttonY = changePasswordFragment.getButtonY();
                    startRadius = changePasswordFragment.getButtonHalfHeight();
                    int cornerRadius = Math.max(buttonX, buttonY);
                    int centerRadius = Math.max(cx, cy);
                    radius = radius - centerRadius + cornerRadius;
                    cx = buttonX;
                    cy = buttonY;
                }
                break;
        }
        try {
            Animator anim = ViewAnimationUtils.createCircularReveal(revealView, cx, cy, startRadius, radius);
            // Made visible before the animation starts so the growing circle is drawn from the
            // first frame.
            revealView.setVisibility(View.VISIBLE);
            anim.start();
        } catch (Exception e) {
            UoloLogger.logException("LoginActivity", "Exception", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(getApplicationContext(), e, null).toString()));

        }
    }

    @Override
    public void recoverPassword() {
        // Hides the soft keyboard using the focused view's window token; if nothing has focus, it
        // only logs.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View v = this.getCurrentFocus();
        if (v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } else {
            UoloLogger.error("LoginActivity", "focusedview is null");
        }
    }

    @Override
    public void onForgotPassword() {
        // Like the other navigation callbacks below, it ignores calls while the activity is
        // finishing, so no fragment transaction runs on a closing activity.
        if (!isFinishing()) {
            openRecoverPassword(true);
        }
    }

    @Override
    public void navigateToOtp(String mobile, boolean autoRetrieval) {
        if (!isFinishing()) {
            openVerifyOtp(mobile, autoRetrieval);
        }
    }

    @Override
    public void requestOtp(String mobile) {
        if (!isFinishing()) {
            // Requests made from the recovery screen always open the OTP screen with autoRetrieval
            // false.
            openVerifyOtp(mobile, false);
        }
    }

    @Override
    public void openRecoverPassword(boolean clearLoginData) {
        // A new instance is built on each call, unlike the cached login, sign-up and
        // change-password fragments, so old recovery state is never reused.
        RecoverPasswordFragment fragment = RecoverPasswordFragment.newInstance();
        if (clearLoginData) {
            try {
                // A non-empty username replaces the stored number; an empty field keeps it. The
                // try catches failures reading the login fragment's field, which is read directly.
                if (!TextUtils.isEmpty(loginFragment.usernameEditText.getText().toString())) {
                    mobile = loginFragment.usernameEditText.getText().toString();
                }

            } catch (Exception e) {
                UoloLogger.info("LoginActivity", e.toString());
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(getApplicationContext(), e, null).toString()));

            }
        }
        Bundle extras = new Bundle();
        // Always set; it is an empty string when neither setMobile nor the username field supplied
        // a number.
        extras.putString("mobile", mobile);
        fragment.setArguments(extras);

        if (Build.VERSION.SDK_INT >= 21) {
            fragment.setEnterTransition(new Slide(Gravity.RIGHT));
            fragment.setExitTransition(new Slide(Gravity.RIGHT));
        }
        try {
            getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, "RECOVERY_PASSWORD_FRAGMENT").commitAllowingStateLoss();
            screen = 4;
            updateToolbar();
        } catch (Exception e) {
            UoloLogger.logException("LoginActivity", "Exception", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(getApplicationContext(), e, null).toString()));

        }
    }

    private void openVerifyOtp(String mobile, boolean autoRetrieval) {
        // A new instance per call; the number goes under the "username" key. A null number leaves
        // the fragment without arguments.
        VerifyOTPFragment verifyOTPFragment = VerifyOTPFragment.newInstance();
        if (mobile != null) {
            Bundle extras = new Bundle();
            extras.putString("username", mobile);
            extras.putBoolean("autoRetrieval", autoRetrieval);
            verifyOTPFragment.setArguments(extras);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            verifyOTPFragment.setEnterTransition(new Slide(Gravity.RIGHT));
            verifyOTPFragment.setExitTransition(new Slide(Gravity.RIGHT));
        }
        try {
            getFragmentManager().beginTransaction().replace(R.id.fragment_container, verifyOTPFragment, "VERIFY_OTP_FRAGMENT").commitAllowingStateLoss();
            screen = 5;
            updateToolbar();
        } catch (Exception e) {
            UoloLogger.logException("LoginActivity", "Exception", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(getApplicationContext(), e, null).toString()));

        }
    }

    @Override
    public void onOtpRetryRequested() {
        if (!isFinishing()) {
            // Retrying an OTP returns to recovery and refills the number from the login username
            // field when it is non-empty.
            openRecoverPassword(true);
        }
    }

    @Override
    public void onKeyVerified(String username) {
        if (!isFinishing()) {
            // Reaching change password through a verified key always marks the flow as OTP-based.
            showChangePassword(username, true);
        }
    }


}
