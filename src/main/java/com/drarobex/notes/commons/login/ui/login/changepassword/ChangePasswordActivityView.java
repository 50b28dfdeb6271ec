/*
 * Host activity contract that lets the change-password fragment fetch the username and hand over a
 * new auth token.
 */
package com.drarobex.notes.commons.login.ui.login.changepassword;

public interface ChangePasswordActivityView {
    void updateAuthToken(String token);

    String getUsername();
}
