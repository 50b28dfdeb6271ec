/*
 * Declares the screen side of a password change. The presenter reads the three password fields and
 * the username from it, then pushes button states, tokens, dialogs and messages back.
 */
package com.drarobex.notes.commons.login.ui.login.changepassword;

/**
 * Implemented by ChangePasswordFragment. setButtonState takes 0 idle, 1 working, 2 failed, 3
 * success.
 */
public interface ChangePasswordView {
    String getOldPassword();

    String getNewPassword();

    String getConfirmPassword();

    String getUsername();

    boolean isNotWorking();

    void onConnectionFailed();

    void onTokenReceived(String token);

    void resetButton();

    void setButtonState(int state);

    void updateAuthToken(String token);

    void showOtpFailedDialog();

    void showPasswordChangedDialog();

    void showSnackBar(String message);

    void showToast(String text);
}
