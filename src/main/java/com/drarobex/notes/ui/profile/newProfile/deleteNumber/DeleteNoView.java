/*
 * Receives the result of a request to send a one-time code.
 */
package com.drarobex.notes.ui.profile.newProfile.deleteNumber;

public interface DeleteNoView {
    void showError(String error);

    void onOtpSent(String otpId);
}
