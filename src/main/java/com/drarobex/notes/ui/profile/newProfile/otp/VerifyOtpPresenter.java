/*
 * Operations the OTP sheet asks of its presenter; results return through VerifyOtpView callbacks.
 */
package com.drarobex.notes.ui.profile.newProfile.otp;

import java.util.HashMap;

public interface VerifyOtpPresenter {
    void verifyOtp( String loginId, String token, HashMap<String, String> objectMap);
    void sendOtp(String loginId, String token,String phone,String source);
}
