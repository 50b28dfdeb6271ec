package com.drarobex.notes.commons.login.ui.login.recoverpassword;

/**
 * Implemented by RecoverPasswordFragment. setProgressState takes its PROGRESS_ values.
 */
public interface RecoverPasswordView {
    String getUsername();

    void setProgressState(int state);

    void showMessage(String message);

    void showOtpDialog(String username, boolean isEmailInput);

    void showRecoveryLimitDialog();
}
