package com.drarobex.notes.commons.login.ui.login.recoverpassword;

/**
 * OTP request for a forgotten password, behind RecoverPasswordFragment.
 */
public interface RecoverPasswordPresenter {
    void attach();

    void detach();

    void pause();

    void resume();

    void requestOtp();

    boolean canRetry();

    void onConnectionError();
}
