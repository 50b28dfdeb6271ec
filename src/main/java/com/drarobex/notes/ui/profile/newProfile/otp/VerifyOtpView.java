/*
 * Callbacks a presenter uses to report OTP send and verify results.
 */
package com.drarobex.notes.ui.profile.newProfile.otp;

public interface VerifyOtpView {
    void onOtpSent(String requestId);
    void onSendOtpFailed(String message);
    void onVerifySuccess(String loginId);
    void onVerifyFailed(String message);
}
