package com.drarobex.notes.ui.profile.editprofile;

import android.os.Bundle;

/**
 * Loads the user's mobiles into the form and sends the edited ones.
 */
public interface EditProfilePresenter {
    void start(Bundle bundle);

    void populateFields();

    void stop();

    void submitChanges();

    boolean canExit();
}
