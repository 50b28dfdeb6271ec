/*
 * Lets a screen show and hide a progress indicator through two calls.
 */
package com.drarobex.onboarding.ui;

public interface ProgressDisplay {

    void showProgress();

    void hideProgress();

}
