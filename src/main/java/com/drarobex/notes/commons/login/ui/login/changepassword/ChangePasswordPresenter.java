/*
 * Lists what the password-change screen asks of its presenter: submit, error and network
 * callbacks, reset, and checks for idleness and whether back may be pressed.
 */
package com.drarobex.notes.commons.login.ui.login.changepassword;

import android.os.Bundle;

/**
 * Password change behind ChangePasswordFragment.
 */
public interface ChangePasswordPresenter {
    void onCreate(Bundle args);

    void onDestroy();

    void submitPasswordChange(boolean isOldPasswordHidden);

    void onRequestError();

    void markFailed();

    boolean isIdle();

    boolean confirmBackPress();

    void resetState();

    void onNetworkRestored();
}
