/*
 * Callbacks the host activity receives from the OTP screen, for retries and verified keys.
 */
package com.drarobex.notes.commons.login.ui.login.otp;

public interface VerifyOTPActivityView {

    void onOtpRetryRequested();

    void onKeyVerified(String username);
}
