/*
 * Asks the server to send a one-time code to a phone number.
 */
package com.drarobex.notes.ui.profile.newProfile.addNumber;

public interface AddNumberPresenter {
    void sendOtp(String loginId, String token, String mobileNo, String purpouse);
}
