package com.drarobex.notes.ui.settings;

import android.os.Bundle;

import com.drarobex.notes.commons.database.model.User;

/**
 * Implemented by SettingsPresenterImpl. SettingsActivity reads getCurrentUser during view setup,
 * before calling restoreState.
 */
public interface SettingsPresenter {

    void restoreState(Bundle savedInstanceState);
    void setWelcomeScreen(boolean isChecked);
    void onLogoutClicked();
    void onExit();
    void setFeedNotification(boolean isChecked);
    void destroy();
    void setCommunityNotification(boolean isChecked);
    User getCurrentUser();
}
