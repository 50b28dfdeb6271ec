/*
 * Shows the login form over its hosting activity and routes user actions: field values, clicks and
 * button state go through a LoginPresenter built in onCreate, while login, sign-up and password
 * reset are passed to the activity cast to LoginMainView in onAttach. Lifecycle order matters:
 * onAttach stores the context the presenter needs, onCreate builds the Handler and presenter, and
 * onCreateView wires the views that the presenter and later calls use. Methods that change views
 * post through the Handler, so the presenter or activity may call them off the main thread. When
 * the activity is not a LoginMainView, mainView stays null and the calls that need it log, show a
 * message or do nothing.
 */
package com.drarobex.notes.commons.login.ui.login;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.dd.CircularProgressButton;
import com.github.mrengineer13.snackbar.SnackBar;
import com.drarobex.notes.commons.R;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.commons.views.FloatLabelLayout;

public class LoginFragment extends Fragment implements LoginView
{
    private View rootView;
    private LoginMainView mainView; //Main activity over which the login form is being shown.
    private Context context;
    private LoginPresenter presenter;
    private Button connectButton;
    private CircularProgressButton loginButton;
    private Typeface regularTypeface;
    private Typeface boldTypeface;
    private RelativeLayout formContainer;
    private LinearLayout splashContainer;
    private int accentColor;
    private TextView forgotPasswordText;
    private TextView notRegisteredText;
    Animation largeGearAnimation;
    Animation smallGearAnimation;
    private ImageView largeGear;
    private ImageView smallGear;

    public EditText usernameEditText;
    private EditText passwordEditText;
    private FloatLabelLayout usernameLayout;
    private FloatLabelLayout passwordLayout;
    private Handler handler;

    public static LoginFragment newInstance()
    {
        LoginFragment loginFragment = new LoginFragment();
        return loginFragment;
    }

    /**
     * Stores the activity as context before onCreate, since the presenter, typefaces and
     * animations all use it. A failed cast is logged to the app logger and Crashlytics and leaves
     * mainView null instead of crashing.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.context = activity;
        try
        {
            this.mainView = (LoginMainView) activity; //Typecasting main activity to LoginMainView so that we can call the methods.
        }
        catch (ClassCastException e)
        {
            //Context is not a main view.
            UoloLogger.logException("LoginFragment", "ClassCastException", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created on the thread running onCreate, the main thread, so runnables posted later from
        // any thread run there.
        handler = new Handler();
        // The presenter needs the context from onAttach and must exist before onCreateView, which
        // queries it and binds the login button.
        this.presenter = new LoginPresenterImpl(this, context);
        presenter.onCreate(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_login_layout, container, false);
        regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Dosis/Dosis-Regular.ttf");
        boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Dosis/Dosis-Bold.ttf");
        accentColor = getResources().getColor(R.color.color_accent);

        formContainer = (RelativeLayout) rootView.findViewById(R.id.login_form_container);
        splashContainer = (LinearLayout) rootView.findViewById(R.id.login_splash_container);

        //Splash
        largeGear = (ImageView)rootView.findViewById(R.id.large_gear);
        smallGear = (ImageView)rootView.findViewById(R.id.small_gear);

         largeGearAnimation = AnimationUtils.loadAnimation(context, R.anim.self_rotate_large_clockwise);
        smallGearAnimation = AnimationUtils.loadAnimation(context, R.anim.self_rotate_small_clockwise);

        // Starts on the form with the splash hidden; showLoginForm returns to this same state.
        formContainer.setVisibility(View.VISIBLE);
        splashContainer.setVisibility(View.GONE);

        //Set the views
        usernameEditText = (EditText) rootView.findViewById(R.id.username_edittext);
        usernameEditText.setTypeface(regularTypeface);
        usernameLayout = (FloatLabelLayout) rootView.findViewById(R.id.username_labellayout);
        usernameLayout.setEditText(usernameEditText);

        passwordEditText = (EditText) rootView.findViewById(R.id.password_edittext);
        passwordEditText.setTypeface(regularTypeface);
        passwordLayout = (FloatLabelLayout) rootView.findViewById(R.id.passowrd_labellayout);
        passwordLayout.setEditText(passwordEditText);

        connectButton = (Button) rootView.findViewById(R.id.connect_button);
        connectButton.setTypeface(boldTypeface);

        forgotPasswordText = (TextView)rootView.findViewById(R.id.forgot_password_textview);
        forgotPasswordText.setTypeface(boldTypeface);
        String forgotText = forgotPasswordText.getText().toString();

        SpannableString forgotPasswordStr = new SpannableString(forgotText);
        // The span covers the whole text, so a tap anywhere on it counts; taps are ignored while a
        // login is in progress.
        forgotPasswordStr.setSpan(new ClickableSpan()
        {
            @Override
            public void onClick(View v)
            {
                UoloLogger.info("LoginFragment", "Forgot password clicked");
                if(presenter.isNotLoggingIn()) //If login not in progress
                {
                    requestPasswordReset();
                }
            }
        }, 0, forgotPasswordStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        forgotPasswordText.setText(forgotPasswordStr);
        // LinkMovementMethod is what delivers taps on a TextView to its ClickableSpan; without it
        // the link would not respond.
        forgotPasswordText.setMovementMethod(LinkMovementMethod.getInstance());
        forgotPasswordText.setLinkTextColor(accentColor);

        // The link is set up either way and then hidden if the presenter reports the feature
        // disabled.
        if(!presenter.isEnabled())
        {
            forgotPasswordText.setVisibility(View.GONE);
        }

        notRegisteredText = (TextView)rootView.findViewById(R.id.not_registered_textview);
        notRegisteredText.setTypeface(boldTypeface);
        String text = notRegisteredText.getText().toString();

        final SpannableString ss = new SpannableString(text);
        ClickableSpan clickSpan = new ClickableSpan()
        {
            @Override
            public void onClick(View widget)
            {
                UoloLogger.info("LoginFragment", "onRegisterClicked");
                if(presenter.isNotLoggingIn())
                {
                    showRegisterHelpDialog(context);
                }
            }
        };

        int startIndex = text.indexOf("?");
        // The span runs from 0 to the text's length, so the whole line opens the help dialog.
        ss.setSpan(clickSpan, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        notRegisteredText.setText(ss);
        notRegisteredText.setMovementMethod(LinkMovementMethod.getInstance());
        notRegisteredText.setLinkTextColor(accentColor);

        // Hidden when the presenter reports it not visible; the click handler is still attached.
        if(!presenter.isVisible())
        {
            notRegisteredText.setVisibility(View.GONE);
        }


        loginButton = (CircularProgressButton) rootView.findViewById(R.id.login_circular_button);
        loginButton.setTypeface(boldTypeface);
        // No click listener is set on loginButton in this class; the button is handed to the
        // presenter instead.
        presenter.bindLoginButton(loginButton);

        final CheckBox showPasswordCheckBox = (CheckBox)rootView.findViewById(R.id.show_password_checkbox);
        showPasswordCheckBox.setTypeface(regularTypeface);

        showPasswordCheckBox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A null transformation shows the password as typed; a new
                // PasswordTransformationMethod masks it again when unchecked.
                if(showPasswordCheckBox.isChecked())
                {
                    passwordEditText.setTransformationMethod(null);
                }
                else
                {
                    passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
                }
            }
        });
        return rootView;
    }

    @Override
    public String getUsername()
    {
        return usernameEditText.getText().toString().trim();
    }

    @Override
    public String getPassword()
    {
        // Both fields are trimmed, so leading or trailing spaces in a password are dropped before
        // it reaches the presenter.
        return passwordEditText.getText().toString().trim();
    }

    @Override
    public void showMessage(final String message)
    {
        // Posted so the snackbar is built on the main thread; getActivity() is read when the
        // runnable runs, not when it is posted.
        handler.post(new Runnable() {
            @Override
            public void run() {
                new SnackBar.Builder(getActivity()).withMessage(message).show();
            }
        });
    }

    @Override
    public void setLoginState(final int state)
    {
        //TODO - show some stop button on loginbutton?
        handler.post(new Runnable() {
            // State 1 first puts the button back to 0, then switches on indeterminate mode before
            // setting 60, so the mode is in place when progress changes; any state outside 0 to 3
            // is treated like idle.
            @Override
            public void run() {
                // 0: idle, 1: in progress, 2: failed, 3: success
                switch (state)
                {
                    case 0:
                        loginButton.setProgress(0);
                        break;
                    case 1:
                        loginButton.setProgress(0);
                        loginButton.setIndeterminateProgressMode(true);
                        loginButton.setProgress(60);
                        break;
                    case 2:
                        loginButton.setProgress(-1);
                        break;
                    case 3:
                        loginButton.setProgress(100);
                        break;

                    default:
                        loginButton.setProgress(0);
                        break;

                }
            }
        });

    }

    /**
     * The state is read from the activity, not from the button; -1 means there is no
     * LoginMainView.
     */
    @Override
    public int getLoginState()
    {
        if (mainView != null)
            return mainView.getState();
        else
            return -1;
    }

    /**
     * The request itself is made by the activity; without one the user sees a generic message and
     * nothing is sent.
     */
    @Override
    public void login(String username, String password)
    {
        if (mainView != null)
        {
            mainView.login(username, password);
        }
        else
        {
            showMessage("We have encountered some problem.");
        }
    }

    /**
     * The form is shown, the button marked failed and the message shown, each posted to the same
     * Handler, so they run in that order on the main thread.
     */
    public void showConnectionError()
    {
        showLoginForm(); //Showing the form
        setLoginState(2);
        showMessage("Unable to connect to server");
    }

   /**
    * Forwards to the presenter, which exists only after onCreate, so calling this earlier throws a
    * NullPointerException; stopLogin and cancelLogin have the same dependency.
    */
   public void startLogin()
    {
        presenter.resetState();
    }

    public void stopLogin()
    {
        presenter.onRequestFailed();
    }
    public void cancelLogin()
    {
        //Mark login request as failed
        presenter.markFailed();
    }


    /**
     * Shown only when a LoginMainView exists, because both buttons call into it: "Sign Up" opens
     * sign-up on the activity, and "Get Password" closes the dialog and then requests a reset.
     * cancelable(true) lets the user dismiss it without choosing.
     */
    private void showRegisterHelpDialog(final Context context)
    {
        if (mainView != null)
        {
            UoloLogger.info("LoginFragment", "loginMainView onRegisterClicked");
            Spannable contentText = Spannable.Factory.getInstance().newSpannable("If you are student or teacher in a school that uses Classly app and have forgotten your username or password, please contact support@classly.example.\nFor experiencing our app without being part of any school, please signup below.");
            Object bold = new TypefaceSpan("bold");


            MaterialDialog.Builder dialog = new MaterialDialog.Builder(context).
                    title("Help & Support").
                    content(contentText).
                    positiveText("Sign Up").
                    negativeText("Get Password").
                    typeface(boldTypeface, regularTypeface).cancelable(true).callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog)
                {
                    super.onPositive(dialog);
                    mainView.showSignUp();

                }
                @Override
                public void onNegative(MaterialDialog dialog)
                {
                    super.onNegative(dialog);
                    dialog.dismiss();
                    requestPasswordReset();
                }

            });

            dialog.show();
        }
        else
        {
            UoloLogger.info("LoginFragment", "LoginView is null");
        }
    }

    private void requestPasswordReset()
    {
        //Forgot password responsibility is delegated to the main view here.
        if(mainView!=null) mainView.onForgotPassword();
    }

    public boolean isLoginEnabled()
    {
        return presenter.isNotLoggingIn();
    }

    /**
     * Integer half of the measured height, for example 97 gives 48; it is 0 before the button has
     * been measured.
     */
    public int getButtonHalfHeight()
    {
        return loginButton.getMeasuredHeight()/2;
    }


    /**
     * Left edge on screen plus half the measured width: a left of 100 and a width of 240 give 220.
     * Only meaningful after layout, when both values are set.
     */
    public int getButtonCenterX()
    {
        int[] location = new int[2];
        location[0] = 0;
        location[1] = 0;
        loginButton.getLocationOnScreen(location);

        int measuredWidth = loginButton.getMeasuredWidth();
        int centerX = location[0] + measuredWidth/2; //x position + halfwidth of the button.
        return centerX;
    }

    /**
     * Top edge of the button in screen coordinates, read from the second slot of
     * getLocationOnScreen.
     */
    public int getButtonY()
    {
        int[] location = new int[2];
        location[0] = 0;
        location[1] = 0;
        loginButton.getLocationOnScreen(location);
        int topY = location[1]; //y position of top of button.

        return topY;

    }

    /**
     * Does nothing before onCreate has built a presenter; otherwise it calls the presenter's
     * onNetworkError.
     */
    public void destroyPresenter()
    {
        if(presenter!=null)
        {
            presenter.onNetworkError();
        }
    }

    /**
     * The message becomes an inline error on the username field instead of a snackbar.
     */
    @Override
    public void showSnackBar(String message)
    {
        //No need to show snackbar
        usernameEditText.setError(message);
    }

    @Override
    public void showPasswordError(String message)
    {
        passwordEditText.setError(message);
    }

    /**
     * Stops both gear animations and swaps the splash back to the form, then logs whether the form
     * is visible and the splash gone; posted so callers need not be on the main thread.
     */
    public void showLoginForm()
    {
        handler.post(new Runnable() {
            @Override
            public void run() {
                largeGear.clearAnimation();
                smallGear.clearAnimation();
                formContainer.setVisibility(View.VISIBLE);
                splashContainer.setVisibility(View.GONE);
                UoloLogger.info("LoginFragment", (formContainer.getVisibility() == View.VISIBLE) + " "+ (splashContainer.getVisibility() == View.GONE));
            }
        });
    }
}
