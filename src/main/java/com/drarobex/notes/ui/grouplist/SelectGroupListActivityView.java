package com.drarobex.notes.ui.grouplist;

import java.util.ArrayList;

/**
 * Callbacks from the selection screen to its hosting activity.
 */
public interface SelectGroupListActivityView {
    /**
     * The names follow list order and need not line up index by index with the ids.
     */
    void onSelectionConfirmed(ArrayList<String> selectedIds, ArrayList<String> selectedNames);
    void onBackRequested();
    void onFinishRequested();
}
