/*
 * Lifecycle, button binding, reset and failure callbacks for the log-in form, plus isEnabled,
 * isVisible and isNotLoggingIn for the view to query.
 */
package com.drarobex.notes.commons.login.ui.login;

import android.os.Bundle;
import android.view.View;

/**
 * Log-in form behind LoginFragment.
 */
public interface LoginPresenter {
    void onCreate(Bundle args);

    void bindLoginButton(View view);

    void resetState();

    void onNetworkError();

    boolean isEnabled();

    boolean isVisible();

    void onRequestFailed();

    boolean isNotLoggingIn();

    void markFailed();
}
