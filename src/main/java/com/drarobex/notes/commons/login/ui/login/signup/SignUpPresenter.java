/*
 * Declares the sign-up presenter: choosing one of three roles, submitting, taking email and mobile
 * checks as booleans, error and reset callbacks, and logging in after sign-up.
 */
package com.drarobex.notes.commons.login.ui.login.signup;

/**
 * Sign-up form behind SignUpFragment.
 */
public interface SignUpPresenter {
    void onPause();

    void onResume();

    void selectParent();

    void selectTeacher();

    void selectStudent();

    void submit();

    void onEmailChecked(boolean emailIsClear);

    void onMobileChecked(boolean phoneIsClear);

    void onError();

    void onReset();

    void cancelSignUp();

    void loginAfterSignUp();

    boolean canRetry();

    void markSignUpFailed();
}
