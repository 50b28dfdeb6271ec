/*
 * Carries an OTP string together with an integer request code; both are set only in the
 * constructor and have getters only.
 */
package com.drarobex.notes.commons.database.communication;

public class OTPEvent {

    private int requestCode;
    private String otp;

    public OTPEvent(int rCode, String otp) {
        requestCode = rCode;
        this.otp=otp;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String getOtp() {
        return otp;
    }
}
