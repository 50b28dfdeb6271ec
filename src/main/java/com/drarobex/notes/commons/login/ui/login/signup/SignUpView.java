/*
 * Contract the presenter uses to read the signup form and to drive the screen and hosting
 * activity; SignUpFragment implements it.
 */
package com.drarobex.notes.commons.login.ui.login.signup;

/**
 * Sign Up for mobile number
 */

public interface SignUpView {

    SignUpData getSignUpData();
    void showSnackBar(String message);
    /**
     * The fragment maps 0 to idle, 1 to working, 2 to error and 3 to complete.
     */
    void setProgressState(int state);
    void showSignUpError(String message);
    void loginWithCredentials(String contact, String password);
    void startSignUp(SignUpData data);
    void showLoginMessage(String contact);
    void showMobileExistsDialog();

    void showEmailExistsDialog();
}
