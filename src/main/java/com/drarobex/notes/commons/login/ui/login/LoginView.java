/*
 * Screen-side contract for the login presenter: it reads the typed credentials, shows errors and
 * messages, starts the login and mirrors the login state.
 */
package com.drarobex.notes.commons.login.ui.login;

public interface LoginView {
    String getPassword();

    String getUsername();

    void showPasswordError(String message);

    void login(String username, String digest);

    void showMessage(String message);

    void showSnackBar(String text);

    void setLoginState(int loginState);

    int getLoginState();
}
