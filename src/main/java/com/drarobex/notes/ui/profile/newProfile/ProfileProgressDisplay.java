/*
 * Lets a screen ask whatever implements it to hide its progress indicator.
 */
package com.drarobex.notes.ui.profile.newProfile;

public interface ProfileProgressDisplay {

    void hideProgress();
}
