/*
 * Declares what LoginMainActivity's presenter offers. It covers lifecycle hooks, log-in with
 * credentials, email and phone checks, sign-up, password change, the log-in state as a bare int,
 * and closing the websocket.
 */
package com.drarobex.notes.commons.login.ui.login;

import android.os.Bundle;

import com.drarobex.notes.commons.login.ui.login.signup.SignUpData;

/**
 * Log-in, sign-up and first-sync work behind LoginMainActivity.
 */
public interface LoginMainPresenter {
    void onCreate(Bundle savedInstanceState);

    void onResume();

    void onPause();

    void onStop();

    void loginWithCredentials(String username, String password);

    int getLoginState();

    void checkEmail(String email);

    void signUp(SignUpData signUpData);

    void changePassword(String newPassword);

    void checkPhoneAvailability(String phone);

    void disconnectWebSocket();
}
