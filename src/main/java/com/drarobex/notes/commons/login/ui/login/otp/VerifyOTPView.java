/*
 * Screen operations the OTP presenter calls: frame visibility, progress state, timer text,
 * messages, the success dialog, retry requests, and reading or filling the username and OTP
 * fields.
 */
package com.drarobex.notes.commons.login.ui.login.otp;

public interface VerifyOTPView {
    void setBackFrameVisible(boolean visible);

    void setFrontFrameVisible(boolean visible);

    void setProgressState(int state);

    void setTimerText(CharSequence text);

    void showVerificationSuccess(String username);

    void requestNewOtp();

    void showMessage(String message);

    void setUsername(String username);

    void setOtp(String otp);

    String getUsername();
}
