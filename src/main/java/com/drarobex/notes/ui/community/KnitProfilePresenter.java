/*
 * Contract for loading the profile and refreshing it later.
 */
package com.drarobex.notes.ui.community;

public interface KnitProfilePresenter {
    void loadProfile();

    void refreshProfile();

}
