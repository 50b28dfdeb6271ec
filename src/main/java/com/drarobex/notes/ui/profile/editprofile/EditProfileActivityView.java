/*
 * Callbacks the edit-profile fragment uses to reach its hosting activity.
 */
package com.drarobex.notes.ui.profile.editprofile;

public interface EditProfileActivityView {
    void requestFinish();
    void onProfileUpdated();
    String getProfileUserId();
    void showMessage(String message);
}
