/*
 * Runs the signup flow as a small state machine over signUpState, using the view both as input
 * source and as output. submit() requires a selected role and a network connection, then validates
 * the form. It then rejects a repeat of a known duplicate, ignores a submit while an attempt is
 * running, or stores pendingData and asks the view to check the contact and, when given and valid,
 * the email. Each positive availability callback decrements pendingChecks, and signup starts only
 * when the last one arrives. A negative callback ends the attempt with a dialog, deferred to
 * onResume while paused. loginAfterSignUp then logs in with the stored contact and password.
 */
package com.drarobex.notes.commons.login.ui.login.signup;

import android.content.Context;
import android.os.Handler;
import android.util.Pair;

import com.crashlytics.android.Crashlytics;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.DateUtils;
import com.drarobex.notes.commons.utils.NetworkUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.commons.utils.ValidationUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Signup Presenter Implementation
 */


public class SignUpPresenterImpl implements SignUpPresenter {

    private Context context;
    private SignUpView view;
    private final int parentRole = 6;
    private final int teacherRole = 7;
    private final int studentRole = 8;
    /**
     * -1 means no role chosen, and submit() refuses to continue while it stays -1.
     */
    private int selectedRole = -1;
    // 0: initial, 1: in progress, 2: duplicate email, 3: failed, 4: duplicate mobile
    private int signUpState = 0;
    /**
     * Kept after an attempt ends so a resubmit with the same duplicate email or contact can be
     * rejected without another check.
     */
    private SignUpData pendingData;
    private Date signUpStartTime;
    private Handler handler;
    private boolean isPaused = false;
    /**
     * Set when a negative check arrives while paused; onResume shows the dialog and clears the
     * flag.
     */
    private boolean pendingMobileError = false;
    private boolean pendingEmailError = false;
    // Number of availability checks that still have to report for the current attempt.
    private int pendingChecks = 0;

    /**
     * Constructor for signUpPresenterImpl. Here the view fragment
     * needs to be passed by reference for using its function calls.
     *
     * @param view View for Signup UI state
     */
    public SignUpPresenterImpl(SignUpView view, Context context) {
        this.context = context;
        this.view = view;

        handler = new Handler();
    }


    @Override
    public void onPause() {
        isPaused = true;
    }

    @Override
    public void onResume() {
        isPaused = false;

        // Both flags are checked independently, so both dialogs can appear on one resume.
        if (pendingMobileError) {
            pendingMobileError = false;
            view.showMobileExistsDialog();
        }

        if (pendingEmailError) {
            pendingEmailError = false;
            view.showEmailExistsDialog();
        }
    }
    @Override
    public void selectParent() {
        selectedRole = parentRole;
    }
    @Override
    public void selectTeacher() {
        selectedRole = teacherRole;
    }
    @Override
    public void selectStudent() {
        selectedRole = studentRole;
    }

    @Override
    public void submit() {
        if (selectedRole == -1) {
            view.showSnackBar("Please select your role before signing up");
            return;
        }
        if (!NetworkUtils.isNetworkConnected(context, true)) {
            view.showSnackBar("Unable to connect. Please check your network connection");
            return;
        }

        SignUpData data = view.getSignUpData();
        data.setRoleId(selectedRole);

        Pair<String, Integer> validationResult = data.validate();

        // Proceeds only when the label is empty and the code is 0, the pair validate() returns on
        // success.
        if (validationResult.first.isEmpty() && validationResult.second == 0) {
            //If input is ready to be stored, then store it, check if the email
            //address is free and perform signup. After signup, log in.
            //Update state manager
            //If email is already being processed for sign up, ask user to change email.

            if (signUpState == 2 && pendingData != null && data.getEmail().equals(pendingData.getEmail())) {
                view.showSnackBar("Email is already registered. Enter different email");

            } else if (signUpState == 4 && pendingData != null && data.getContact().equals(pendingData.getContact())) {
                view.showSnackBar("Mobile number is already registered. Enter a different contact");

            }else if (signUpState == 1) {
                UoloLogger.info("SignUpPresenter", "already working");
            }
            else {
                pendingData = data;
                view.showSnackBar("Signing Up");
                signUpState = 1;
                // Counts the availability answers still expected: 1 for the contact alone, 2 when
                // a valid email is given. It is set before either check is requested, so an answer
                // that arrives synchronously finds the right count.
                pendingChecks = 1;
                if(view.getSignUpData().getEmail()!=null&&!view.getSignUpData().getEmail().isEmpty()&& ValidationUtils.isValidEmail(view.getSignUpData().getEmail())) {
                    pendingChecks = 2;
                    checkEmailAvailability(pendingData);
                }
                checkContactAvailability(pendingData);


                //start timeout
                signUpStartTime = new Date();
                view.setProgressState(1);
            }

        } else {
            //Display error provided by status code.
            String message = "";
            // Builds the message from the label and code. For example, ("Name", -1) gives "Please
            // provide Name", ("Password", -2) gives the confirmation message, and ("Mobile
            // Number", -3) gives "Mobile Number is short".
            switch (validationResult.second) {
                case -1:
                    message = "Please provide " + validationResult.first;
                    break;
                case -2:
                    if (validationResult.first.equals("Password")) {
                        message = "Your confirmation password is incorrect";
                    } else {
                        message = "Invalid " + validationResult.first + " provided";
                    }
                    break;
                case -3:
                    if (validationResult.first.equals("Name")) {
                        message = "Please provide complete name";
                    } else {
                        message = validationResult.first + " is short";
                    }
                    break;
                case 50:
                    message = "Name Should be less than or equal to 50 characters";
                    break;
                case 3:
                    message = "Name should contain atleast 3 characters";
                    break;

                case 51:
                    message = "Please enter a valid Phone number";
                    break;
                default:
                    message = "";
                    break;
            }
            view.showSnackBar(message);
        }
    }

    /**
     * Updates state manager depending on the status of email.
     * On success, signup starts.
     *
     * @param emailIsClear Result of email check
     */
    @Override
    public void onEmailChecked(boolean emailIsClear) {
        // A negative result leaves state 1, so any later answer for the other check is ignored by
        // the branch below.
        if (!emailIsClear) {
            signUpState = 2;
            view.setProgressState(0);
            if (isPaused) {
                pendingEmailError = true;
            } else {
                view.showEmailExistsDialog();
            }
        } else if(signUpState==1 && --pendingChecks == 0) {
            UoloLogger.info("SignUpPresenter","signup");
            view.startSignUp(pendingData);
        }
    }

    @Override
    public void onError() {
        // Resetting to 0 lets the next submit start a fresh attempt.
        signUpState = 0;
        view.setProgressState(2);
        view.showSnackBar("Something went wrong. Please try again");

    }

    @Override
    public void onReset() {
        view.setProgressState(0);
        signUpState = 0;
    }

    @Override
    public void cancelSignUp() {
        // Acts only on an attempt in progress; any other state is left unchanged.
        if (signUpState == 1) {
            signUpState = 0;
            view.setProgressState(2);
            view.showSnackBar("Unable to connect. Please check your network connection");
        }
    }

    @Override
    public void loginAfterSignUp() {
        UoloLogger.info("SignUpPresenter", "onSignUpSuccess");
        UoloLogger.info("SignUpPresenter", "do login");
        try {
            // Uses the contact number as the user name. A null pendingData lands in the
            // NullPointerException branch and is only logged.
            view.loginWithCredentials(pendingData.getContact(), pendingData.getPassword());
        } catch (NullPointerException ex) {
            UoloLogger.info("SignUpPresenter", "view is null " + ex.toString());
        } catch (Exception ex) {
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, ex, null).toString()));
        }
    }

    @Override
    public boolean canRetry() {
        // While in progress, answers by elapsed time: after 10 seconds it returns false, after 20
        // true. With no start time recorded, it records the current time and returns false. Any
        // other state returns true.
        if (signUpState == 1) {
            if (signUpStartTime != null) {
                long timeElapsedSinceSubmit = DateUtils.elapsedSince(signUpStartTime, TimeUnit.SECONDS);
                if (timeElapsedSinceSubmit > 15) {
                    return true;
                } else {
                    return false;
                }
            } else {
                signUpStartTime = new Date();
            }
        }

        if (signUpState == 1) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void markSignUpFailed() {
        // State 3 matches none of the checks in submit(), so the next submit starts a new attempt.
        signUpState = 3;
        view.setProgressState(2);
    }



    /**
     *
     * @param phoneIsClear Result of mobile number check
     */
    @Override
    public void onMobileChecked(boolean phoneIsClear) {
        if (!phoneIsClear) {
            signUpState = 4;
            view.setProgressState(0);
            if (isPaused) {
                pendingMobileError = true;
            } else {
                view.showMobileExistsDialog();
            }
        } else if(signUpState==1 && --pendingChecks == 0) {
            UoloLogger.info("SignUpPresenter","signup");
            view.startSignUp(pendingData);
        }

    }
    private void checkEmailAvailability(SignUpData data) {
        // The email to check goes out through showSignUpError, which the fragment hands to the
        // activity.
        view.showSignUpError(data.getEmail());
    }

    private void checkContactAvailability(SignUpData data) {
        view.showLoginMessage(data.getContact());
    }
}
