/*
 * Receives the result of a request to send a one-time code.
 */
package com.drarobex.notes.ui.profile.newProfile.addNumber;

public interface AddNumberView {
    void showError(String error);

    void onOtpSent(String requestId);
}
