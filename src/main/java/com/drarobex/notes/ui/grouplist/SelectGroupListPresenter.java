package com.drarobex.notes.ui.grouplist;

import android.os.Bundle;

/**
 * Keeps the selection of groups (recipients) for SelectGroupListView.
 */
public interface SelectGroupListPresenter {
    void restoreState(Bundle savedInstanseState);

    void release();

    void select(String id);

    void deselect(String id);

    void requestBack();

    void confirm();
}
