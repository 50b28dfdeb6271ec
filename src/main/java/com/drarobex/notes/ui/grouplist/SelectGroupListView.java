/*
 * Operations the presenters call to drive the selection screen: showing the loaded channels and
 * title, showing toasts, going back, and ending with or without a selection.
 */
package com.drarobex.notes.ui.grouplist;

import android.content.Context;

import com.drarobex.notes.commons.database.model.Channel;

import java.util.ArrayList;
import java.util.List;

/**
 * View of the selection screen, driven by its presenter.
 */
public interface SelectGroupListView {
    Context getContext();
    void showChannels(List<Channel> channels);
    void setTitle(CharSequence title);

    void goBack();

    void showToast(CharSequence message);
    void finishWithoutSelection();

    void finishWithSelection(ArrayList<String> selectedIds, ArrayList<String> selectedNames);
}
