/*
 * Callbacks a host activity implements so the recover-password fragment can hand it the recovery
 * start, a direct OTP request and the move to OTP entry.
 */
package com.drarobex.notes.commons.login.ui.login.recoverpassword;

public interface RecoverPasswordActivityView {
    void recoverPassword();
    void requestOtp(String username);
    void navigateToOtp(String username, boolean isEmailPasswordRecovery);

}
