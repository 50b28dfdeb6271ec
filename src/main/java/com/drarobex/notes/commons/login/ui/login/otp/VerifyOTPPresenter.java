/*
 * Declares the OTP screen's presenter: setup from a Bundle, lifecycle hooks, verifying an OTP for
 * a username, and resending when canResend allows.
 */
package com.drarobex.notes.commons.login.ui.login.otp;

import android.os.Bundle;

/**
 * OTP verification behind VerifyOTPFragment.
 */
public interface VerifyOTPPresenter {
    void initialize(Bundle bundle);

    void onPause();

    void onResume();

    void onResend();

    void onNetworkError();

    void onDestroy();

    void verifyOtp(String username, String otp);

    boolean canResend();
}
