/*
 * Asks the server to send a one-time code to a phone number.
 */
package com.drarobex.notes.ui.profile.newProfile.deleteNumber;

public interface DeleteNoPresenter {
    void sendOtp(String loginId, String token, String mobileNo, String purpouse);
}
