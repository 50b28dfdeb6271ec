/*
 * Screen callbacks for the OTP-send presenter: success, or an error text to display.
 */
package com.drarobex.notes.ui.userVerificationFlow.enterMobile;

public interface EnterMobileView {
    void onOtpSent();
    void showError(String no);
}
