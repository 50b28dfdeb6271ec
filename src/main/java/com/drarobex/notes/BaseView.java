package com.drarobex.notes;

/**
 * What every screen offers its presenter: a short message and the end of a loading state.
 */
public interface BaseView {

    void showMessage(String message);

    void hideLoading();
}
