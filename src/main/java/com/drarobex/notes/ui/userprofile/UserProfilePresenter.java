package com.drarobex.notes.ui.userprofile;

import android.os.Bundle;

/**
 * Loads another user's profile for UserProfileView and follows the screen's life cycle.
 */
public interface UserProfilePresenter {
    void loadProfile(Bundle intentExtras);

    void onPause();

    void onResume();

    void onDestroy();
}
