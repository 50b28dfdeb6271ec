package com.drarobex.notes.ui.welcomescreen;

/**
 * Shows the school welcome screen; WelcomeScreenPresenterImpl does its work when constructed.
 */
public interface WelcomeScreenPresenter {
}
