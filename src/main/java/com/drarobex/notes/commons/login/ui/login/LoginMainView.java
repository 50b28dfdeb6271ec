/*
 * Callbacks the login presenter and fragments use to drive the login screen: moving between login,
 * sign-up, password-recovery, change-password and OTP screens, forwarding user input to the
 * presenter, and pushing progress or error states into whichever form is showing.
 */
package com.drarobex.notes.commons.login.ui.login;

import com.drarobex.notes.commons.login.ui.login.signup.SignUpData;

public interface LoginMainView {
    void showPlayServicesError(int code);

    void signUp(SignUpData signUpData);

    void openNoteList(String userId);

    void login(String s, String s1);

    void showChangePassword(String username, boolean b);

    void checkUsername(String s);

    void setSignUpLoading(boolean b);

    void showFragmentMessage(int s);

    void showSnackBar(String s);

    void setSignUpEnabled(boolean done);

    void onForgotPassword();

    void openRecoverPassword(boolean b);

    void checkMobile(String mobile);

    void verifyOtp(String otp);

    void showRevealAnimation(String customerFound);

    /**
     * Reports the presenter's current login state; the view holds no copy of its own.
     */
    int getState();

    void setMobile(String mobile);

    void onRetryClicked();

    void showLoginFragment();

    void showSignUp();

    void submit();

    void clearFields();

    void refreshForm();

    void validateForm();

    void onSignUpSuccess();

    void recoverPassword();
}
