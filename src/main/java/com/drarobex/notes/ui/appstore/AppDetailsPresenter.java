package com.drarobex.notes.ui.appstore;

import android.os.Bundle;

/**
 * Fills the app details screen from its extras and opens the app when the FAB is clicked.
 */
public interface AppDetailsPresenter {
    void loadDetails(Bundle extras);

    void onFabClicked();
}
