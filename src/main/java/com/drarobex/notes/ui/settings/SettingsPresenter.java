/*
 * Presenter contract for the settings screen: lifecycle hooks, switch-change callbacks, saving
 * notification settings on back or up navigation, the logout button's status check, and the
 * current user.
 */
package com.drarobex.notes.ui.settings;

import android.os.Bundle;

import com.drarobex.notes.commons.database.model.User;

public interface SettingsPresenter {

    void onCreate(Bundle savedInstanceState);
    void onWelcomeScreenChanged(boolean isChecked);
    void checkSystemStatus();
    void saveNotificationSettings();
    void onFuzeNotificationChanged(boolean isChecked);
    void onDestroy();
    void onCommunityNotificationChanged(boolean isChecked);
    User getCurrentUser();
}
