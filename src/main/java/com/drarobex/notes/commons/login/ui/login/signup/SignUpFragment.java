/*
 * Builds the signup screen, collects its inputs into SignUpData for the presenter, and relays the
 * presenter's requests to the hosting activity through LoginMainView. onCreate creates the
 * presenter and a Handler. onCreateView inflates the layout and wires the role buttons, class
 * spinner, password toggle and the submit button, which forwards to presenter.submit(). Snack bars
 * and button progress changes are posted to the handler. Availability and signup callbacks show a
 * message where needed and forward to the presenter. showSignUpError, showLoginMessage,
 * startSignUp and loginWithCredentials report presenter.onError() when the activity does not
 * implement LoginMainView.
 */
package com.drarobex.notes.commons.login.ui.login.signup;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.PasswordTransformationMethod;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dd.CircularProgressButton;
import com.github.mrengineer13.snackbar.SnackBar;
import com.drarobex.notes.commons.R;
import com.drarobex.notes.commons.login.ui.login.LoginMainView;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.commons.views.TagButton;

/**
 * Signup Fragment
 */

public class SignUpFragment extends Fragment implements SignUpView {
    private Context context;
    private Typeface regularFont;
    private Typeface boldFont;
    private SignUpPresenter presenter;
    private EditText emailField;
    private EditText passwordField;
    private EditText nameField;
    private EditText contactField;
    private EditText confirmPasswordField;
    private TagButton parentButton;
    private TagButton teacherButton;
    private TagButton studentButton;
    private TextView privacyText;
    private CircularProgressButton signupButton;
    private Handler handler;
    private CheckBox showPasswordCheckBox;
    /**
     * Stays null when the host activity does not implement LoginMainView; relay methods check for
     * that.
     */
    private LoginMainView loginView;

    private Spinner classSpinner;

    /**
     * Kept across onCreateView calls, so the previous view must be detached before the fragment
     * returns it again.
     */
    View rootView;

    public static SignUpFragment newInstance(){
        return new SignUpFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        //Store activity as login view for callbacks when login activity resumes
        try {
            // If the cast fails, the exception is only logged and loginView stays null.
            loginView = (LoginMainView) activity;
        } catch (ClassCastException cce) {
            UoloLogger.logException("SignUpFragment", "ClassCastException", cce);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getActivity() is non-null in onCreate. The application context outlives the activity,
        // and it is used for the presenter and for loading fonts.
        context = getActivity().getApplicationContext();
        presenter = new SignUpPresenterImpl(this, context);

        // Created on the thread that runs onCreate, so runnables posted to it run there.
        handler = new Handler();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Detach a previously created root view from its old parent
        if(rootView!=null){
            // A view can have only one parent. Removing the old one first means the framework can
            // attach the returned view again without failing.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        try {
            // attachToRoot is false because the fragment framework adds the returned view to the
            // container itself.
            rootView = inflater.inflate(R.layout.fragment_signup_layout, container, false);
        }
        catch (InflateException e) {
            /* keep the existing root view */
        }





        // Both typefaces are read from assets on every onCreateView and shared by the listeners
        // set up below.
        regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/Dosis/Dosis-Regular.ttf");
        boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/Dosis/Dosis-Bold.ttf");

        emailField = (EditText) rootView.findViewById(R.id.email_edittext);
        passwordField = (EditText) rootView.findViewById(R.id.password_edittext);
        nameField=(EditText) rootView.findViewById(R.id.name_edittext);
        contactField=(EditText) rootView.findViewById(R.id.contact_edittext);
        confirmPasswordField = (EditText) rootView.findViewById(R.id.confirm_password_edittext);

        emailField.setTypeface(regularFont);
        passwordField.setTypeface(regularFont);
        nameField.setTypeface(regularFont);
        contactField.setTypeface(regularFont);
        confirmPasswordField.setTypeface(regularFont);

        parentButton = (TagButton) rootView.findViewById(R.id.parent_button);

        // Hidden, so only the teacher and student roles can be chosen from the screen. The parent
        // listener below stays wired.
        parentButton.setVisibility(View.GONE);

        teacherButton = (TagButton) rootView.findViewById(R.id.teacher_button);
        studentButton = (TagButton) rootView.findViewById(R.id.student_button);
        classSpinner = (Spinner) rootView.findViewById(R.id.class_order);

        ArrayAdapter<String> adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item);
        adapter.add("SELECT CLASS");
        adapter.add("I");
        adapter.add("II");
        adapter.add("III");
        adapter.add("IV");
        adapter.add("V");
        adapter.add("VI");
        adapter.add("VII");
        adapter.add("VIII");
        adapter.add("IX");
        adapter.add("X");
        adapter.add("XI");
        adapter.add("XII");
        adapter.add("OTHER");



        classSpinner.setAdapter(adapter);
        classSpinner.setBackgroundColor(getResources().getColor(R.color.green_secondary));
        classSpinner.setOnItemSelectedListener(

            new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView < ? > parent, View view,  int position, long id) {
            // Styles the item shown in the closed spinner. Among the entries, only "SELECT CLASS"
            // starts with 'S', so the prompt gets the accent colour and any real choice gets the
            // hint colour.
            CheckedTextView selectedText = (CheckedTextView) classSpinner.getSelectedView();
            if (selectedText != null) {
                if(selectedText.getText()!=null&&selectedText.getText().charAt(0)=='S'){
                    selectedText.setTextColor(getResources().getColor(R.color.yellow_accent));
                    selectedText.setTypeface(regularFont);
                    selectedText.setTextSize(18);

                }
                else {
                    selectedText.setTextColor(getResources().getColor(R.color.login_edittext_hint_color));
                    selectedText.setTypeface(regularFont);
                    selectedText.setTextSize(18);
                }
            }


        }

        @Override
        public void onNothingSelected(AdapterView < ? > parent) {

        }

    }

    );
        parentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen button gets setupLayout(false) and the other two get true, keeping
                // the three buttons in step with the presenter's selectedRole.
                parentButton.setupLayout(false);
                teacherButton.setupLayout(true);
                studentButton.setupLayout(true);
                presenter.selectParent();
                classSpinner.setVisibility(View.VISIBLE);
            }
        });

        teacherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentButton.setupLayout(true);
                teacherButton.setupLayout(false);
                studentButton.setupLayout(true);
                presenter.selectTeacher();
                // The class spinner is hidden for teachers, which matches SignUpData.toJson
                // leaving "corder" out for role 7.
                classSpinner.setVisibility(View.GONE);
            }
        });

        studentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentButton.setupLayout(true);
                teacherButton.setupLayout(true);
                studentButton.setupLayout(false);
                presenter.selectStudent();
                classSpinner.setVisibility(View.VISIBLE);

            }
        });

        parentButton.setTypeface(boldFont);
        teacherButton.setTypeface(boldFont);
        studentButton.setTypeface(boldFont);



        signupButton = (CircularProgressButton) rootView.findViewById(R.id.signup_circular_button);

        signupButton.setTypeface(boldFont);
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All validation, duplicate checks and state handling happen in the presenter.
                presenter.submit();

            }
        });

        privacyText = (TextView) rootView.findViewById(R.id.privacy_textview);
        privacyText.setTypeface(boldFont);

        showPasswordCheckBox = (CheckBox) rootView.findViewById(R.id.show_password_checkbox);
        showPasswordCheckBox.setTypeface(regularFont);
        showPasswordCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showPasswordCheckBox.isChecked()) {
                    // A null transformation method shows plain text. Both password fields are
                    // toggled together so they always match.
                    passwordField.setTransformationMethod(null);
                    confirmPasswordField.setTransformationMethod(null);

                } else {
                    passwordField.setTransformationMethod(new PasswordTransformationMethod());
                    confirmPasswordField.setTransformationMethod(new PasswordTransformationMethod());
                }
            }
        });

        return rootView;
    }

    @Override
    public SignUpData getSignUpData() {
        SignUpData signUpData = new SignUpData();
        // Every value is trimmed, so leading or trailing spaces in the password are dropped before
        // validation and submission.
        signUpData.setEmail(emailField.getText().toString().trim());
        signUpData.setPassword(passwordField.getText().toString().trim());
        signUpData.setConfirmPassword(confirmPasswordField.getText().toString().trim());
        signUpData.setContact(contactField.getText().toString().trim());
        signUpData.setName(nameField.getText().toString().trim());
        // Returns 0 while the prompt is selected.
        signUpData.setClassOrder(classSpinner.getSelectedItemPosition());
        return signUpData;
    }

    /**
     * Shows a snack bar to display message.
     * */
    @Override
    public void showSnackBar(final String message) {
        // Posted to the handler so callers on other threads can request a message. getActivity()
        // is read when the runnable runs.
        Runnable displayMessageTask = new Runnable() {
            @Override
            public void run() {

                new SnackBar.Builder(getActivity()).withMessage(message).show();
            }
        };

        handler.post(displayMessageTask);
    }

    /**
     * Shows a snack bar saying connection error.
     * */
    public void showConnectionError() {
        // Progress state 2 puts the button into its error display before the presenter resets the
        // flow to idle.
        setProgressState(2);
        showSnackBar("Unable to connect to server");
        presenter.onError();
    }

    /**
     * State handling
     * */
    @Override
    public void setProgressState(final int state) {
        handler.post(new Runnable() {
            @Override
            public void run() {

                // Codes are 0 idle, 1 working, 2 error and 3 complete; any other value falls back
                // to idle. The working state resets progress to 0, switches on indeterminate mode,
                // then sets 60.
                switch (state) {
                    case 0:
                        signupButton.setProgress(0);
                        break;

                    case 1:
                        signupButton.setProgress(0);
                        signupButton.setIndeterminateProgressMode(true);
                        signupButton.setProgress(60);
                        break;

                    case 2:
                        signupButton.setProgress(-1);
                        break;

                    case 3:
                        signupButton.setProgress(100);
                        break;
                    default:
                        signupButton.setProgress(0);
                        break;
                }
            }
        });

    }

    /**
     * Handles email availability check completion
     * */
    public void onEmailChecked(boolean emailIsClear) {
        // The message is posted first, then the presenter updates its state and may start signup.
        if (!emailIsClear) {
            showSnackBar("Email is already registered. Choose a different email");
        } else {
            showSnackBar("Email available. Registering...");
        }
        // Forwards the result to the presenter, which updates signUpState and may start signup.
        presenter.onEmailChecked(emailIsClear);
    }
    public void onMobileChecked(boolean MobileIsClear) {
        if (!MobileIsClear) {
            showSnackBar("Mobile number is already registered. Choose a different contact");
        } else {
            showSnackBar("Mobile number is available. Registering...");
        }
        presenter.onMobileChecked(MobileIsClear);
    }
    @Override
    public void showSignUpError(String errorMessage) {

        // Reached from the presenter's checkEmailAvailability with the email to check, which is
        // passed to the activity's checkUsername.
        if (loginView != null) {
            loginView.checkUsername(errorMessage);
        } else {
            presenter.onError();
        }
    }
    @Override
    public void showLoginMessage(String contact) {
        if (loginView != null) {
            // Reached from the presenter's checkContactAvailability with the contact number to
            // check.
            loginView.checkMobile(contact);
        } else {
            presenter.onError();
        }
    }
    @Override
    public void startSignUp(SignUpData data) {
        if (loginView != null) {
            UoloLogger.info("SignUpFragment", "signing up");
            // Hands the validated data, including roleId, to the activity to perform the signup
            // request.
            loginView.signUp(data);
        } else {
            presenter.onError();
        }
    }

    public void resetSignUp() {
        presenter.onReset();
    }

    public void showUnknownError() {
        presenter.onError();
    }

    /**
     * Presenter is informed of success and starts login afterwards.
     * */
    public void onSignUpSuccess() {
        UoloLogger.info("SignUpFragment", "onSignUpSuccess");
        presenter.loginAfterSignUp();
    }

    /**
     *
     * @param userName          Phone number to be used for login
     * @param password          password to be used for login
     */
    @Override
    public void loginWithCredentials(String userName, String password) {
        if (loginView != null) {
            // The presenter passes the contact number as the user name.
            loginView.login(userName, password);
        } else {
            presenter.onError();
        }
    }

    public void onSignUpFailed() {
        presenter.markSignUpFailed();
    }
    /**
     * Captured when the mobile-exists dialog is shown and read by contactSupport. It stays ""
     * until then, so a support mail from the email dialog includes a contact only if the mobile
     * dialog appeared earlier.
     */
    String lastContact="";

    @Override
    public void showMobileExistsDialog() {
        // Skips the dialog when the fragment is detached.
        if(getActivity()!=null) {
            lastContact=contactField.getText().toString();
            new MaterialDialog.Builder(getActivity())
                    .title("Mobile Number")
                    .content("The mobile number that you have provided is already registered. If you have an auto generated password for the given mobile number, kindly use it to Log In. You may register with another mobile number.\nYou may contact your school admin or Acme Labs for further assistance.")
                    .typeface(boldFont, regularFont)
                    .positiveText("Contact Support")
                    .negativeText("Get Password")
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            contactSupport();

                        }

                        @Override
                        public void onNeutral(MaterialDialog dialog) {
                            super.onNeutral(dialog);
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            // "Get Password" passes the current contact to the activity and
                            // empties the form.
                            loginView.setMobile(contactField.getText().toString().trim());
                            clearFields();
                        }
                    })
                    .show();
        }
    }

    @Override
    public void showEmailExistsDialog() {
        if(getActivity()!=null) {
            new MaterialDialog.Builder(getActivity())
                    .title("Email Address")
                    .content("The email address that you have provided is already registered. You may register with another email address.\nYou may contact your school admin or Acme Labs for further assistance.")
                    .typeface(boldFont, regularFont)
                    .positiveText("Contact Support")
                    .negativeText("Get Password")
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            contactSupport();

                        }

                        @Override
                        public void onNeutral(MaterialDialog dialog) {
                            super.onNeutral(dialog);
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            // Like the mobile dialog, this passes the contact field, not the
                            // email, to setMobile.
                            loginView.setMobile(contactField.getText().toString().trim());
                            clearFields();
                        }
                    })
                    .show();
        }
    }

    private void contactSupport() {
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail. The body
        // includes lastContact only when it is non-empty.
        Intent intent=new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto","support@company.example", null));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Assistance with Registration");
        if(lastContact!=null&&!lastContact.isEmpty())
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<p><b>Please give detail description of your issue, Support Team will contact you on this number :"+lastContact+". </b></p>"));

        else
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<p><b>Please give detail description of your issue, Support Team will contact you.</b></p>"));

        startActivity(Intent.createChooser(intent, "Send Email Via"));


    }

    /**
     * Sign up fragment is allowed to retry after 15 seconds on a pending signup
     * request or when reseted.
     * */
    public boolean canRetry() {
        // Delegates to the presenter, which allows a retry after 15 seconds in progress or
        // whenever no attempt is running.
        return presenter.canRetry();
    }

    public void clearFields(){
        try {
            // Any exception is only logged. This also covers onDestroyView running when the fields
            // were never assigned.
            passwordField.getText().clear();
            confirmPasswordField.getText().clear();
            nameField.getText().clear();
            contactField.getText().clear();
            emailField.getText().clear();
        }catch (Exception e){
            UoloLogger.info("SignUpFragment",e.toString());
        }
    }
    @Override
    public void onDestroyView() {
        // Clears all inputs before the view goes away, so a recreated view starts with empty
        // fields.
        clearFields();
        super.onDestroyView();
    }
    public int getButtonCenterX() {
        // Screen coordinates. For example, a left edge at 100 with a measured width of 300 gives a
        // centre of 100 + 150 = 250. Before layout the measured width is 0.
        int[] signupButtonCoordinate = {0, 0};
        signupButton.getLocationOnScreen(signupButtonCoordinate);
        int signupButtonLeftX = signupButtonCoordinate[0];
        int signupButtonWidth = signupButton.getMeasuredWidth();
        int signupButtonCenterX = signupButtonLeftX + (signupButtonWidth / 2);


        return signupButtonCenterX;
    }

    /**
     * Getter function to find top of button's Y location.
     * */
    public int getButtonTopY() {
        // The second element from getLocationOnScreen is the top edge in screen pixels.
        int[] signupButtonCoordinate = {0, 0};
        signupButton.getLocationOnScreen(signupButtonCoordinate);
        int signupButtonTopY = signupButtonCoordinate[1];

        return signupButtonTopY;
    }

    /**
     * Getter function to find half of button's height.
     * */
    public int getButtonHalfHeight() {
        int signupButtonHeight = signupButton.getMeasuredHeight();
        // Integer division rounds down, so a height of 75 gives 37.
        int signupButtonHalfHeight = signupButtonHeight / 2;

        return signupButtonHalfHeight;
    }

    /**
     * Tells presenter to cancel a pending sign up.
     * */
    public void cancelPendingSignUp() {
        // presenter is null until onCreate runs, so calls made earlier do nothing.
        if (presenter != null) {
            presenter.cancelSignUp();
        }
    }
}
