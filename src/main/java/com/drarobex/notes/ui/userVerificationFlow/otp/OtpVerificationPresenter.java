/*
 * Defines the two server requests the OTP dialog makes: sending a code and verifying one.
 */
package com.drarobex.notes.ui.userVerificationFlow.otp;

public interface OtpVerificationPresenter {
    void sendOtp(String loginId, String token, String l2Id, String mobile);
    void verifyOtp(String loginId, String token, String l2Id, String otp);

}
