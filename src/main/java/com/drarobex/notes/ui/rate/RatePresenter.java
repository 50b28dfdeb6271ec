package com.drarobex.notes.ui.rate;

/**
 * RatePresenterImpl needs start() before resume(), since resume uses the adapter that start
 * creates.
 */
public interface RatePresenter {
    /**
     * Start the presenter.
     */
    void start();

    /**
     * On resume callback.
     */
    void resume();
}
