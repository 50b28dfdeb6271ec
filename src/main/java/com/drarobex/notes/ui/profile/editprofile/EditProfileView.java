/*
 * Declares signatures only: the presenter reads both mobile fields as Strings, writes them as
 * CharSequences, and reports progress through an int state whose values the implementation
 * defines.
 */
package com.drarobex.notes.ui.profile.editprofile;

/**
 * The edit-mobiles form, as EditProfilePresenterImpl reaches it.
 */
public interface EditProfileView {
    void showMessage(String message);

    void setProgressState(int state);

    String getPrimaryMobile();

    String getSecondaryMobile();

    void setPrimaryMobile(CharSequence primaryMobile);

    void setSecondaryMobile(CharSequence secondaryMobile);

    void notifyProfileUpdated();

    void requestFinish();

    void hideBottomLayout();
}
