/*
 * Requests an OTP for a user's phone; the result returns through EnterMobileView.
 */
package com.drarobex.notes.ui.userVerificationFlow.enterMobile;

public interface EnterMobilePresenter {
    void sendOtp(String loginId, String token, String id, String mobileNumber);
}
