/*
 * Callbacks through which the presenter reports OTP send and verify results.
 */
package com.drarobex.notes.ui.userVerificationFlow.otp;

public interface OtpVerificationView {

    void showSendOtpError(String message);

    void showVerifyOtpError(String message);

    void onVerifySuccess();

    void onOtpSent();
}
