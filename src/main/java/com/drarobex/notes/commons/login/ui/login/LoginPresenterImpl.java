/*
 * Drives the login screen through a three-value login state shared with the view: 0 idle, 1
 * logging in, 2 failed. A click on the bound button first reloads the state from the view. It then
 * checks that the username is an email or a phone number and that the password is long enough, and
 * only after that moves to state 1 and asks the view to log in. Network errors, failed requests,
 * markFailed and resetState each write a new state and push it to the view with setLoginState, so
 * view and presenter stay in step.
 */
package com.drarobex.notes.commons.login.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.commons.utils.ValidationUtils;

public class LoginPresenterImpl implements LoginPresenter {

    private LoginView view;
    private Context context;

    // 0: idle, 1: logging in, 2: failed
    private int loginState;
    /**
     * enabled and visible are set only here, and this class never reassigns them, so isEnabled and
     * isVisible return true.
     */
    private boolean enabled = true;
    private boolean visible = true;

    public LoginPresenterImpl(LoginView view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void onCreate(Bundle args) {

    }

    @Override
    public void bindLoginButton(View view) {
        view.setOnClickListener(loginClickListener);
    }

    @Override
    public void resetState() {
        loginState = 0;
        view.setLoginState(loginState);
    }

    @Override
    public void onNetworkError() {
        // Only a login in progress turns into a failure; a network error while idle or already
        // failed leaves the state and the view untouched.
        if (loginState == 1) {
            loginState = 2;
            view.setLoginState(loginState);
            view.showMessage("Unable to connect. Please check your network connection");
        }
    }

    View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The view's own state is read first, so a state the view changed itself is respected;
            // a click while it is 1 does nothing.
            loginState = view.getLoginState();
            UoloLogger.info("LoginPresenterImpl",loginState+" login state");
            if (loginState != 1) {
                String username = view.getUsername();
                boolean isValidUsername = ValidationUtils.isValidEmail(username);
                if (!isValidUsername) {
                    isValidUsername = ValidationUtils.isValidPhone(username);
                }
                if (isValidUsername) {
                    String password = view.getPassword();
                    UoloLogger.info("LoginPresenterImpl","Password length is "+password.length());
                    // Example: a six-character password starts the login, a three-character one
                    // gets the minimum-length message and an empty one gets the enter-password
                    // message.
                    if (password.length() >= 6) {
                        loginState = 1;
                        view.setLoginState(loginState);
                        view.login(username, password);
                    } else if (password.isEmpty()) {
                        view.showPasswordError("Enter the password");
                    } else {
                        view.showPasswordError("Password should be minimum 6 characters");
                    }
                } else {
                    UoloLogger.info("LoginPresenterImpl","show snackbar");
                    view.showSnackBar("Please enter valid mobile number");
                }
            }
        }
    };

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void onRequestFailed() {
        loginState = 0;
        view.setLoginState(loginState);
        view.showMessage("Something went wrong. Try Again");
    }

    @Override
    public boolean isNotLoggingIn() {
        UoloLogger.info("LoginPresenterImpl","loginState: "+String.valueOf(loginState));
        return loginState != 1;
    }

    @Override
    public void markFailed() {
        loginState = 2;
        view.setLoginState(loginState);
    }
}
