/*
 * View contract letting the checklist presenter add one row per restored item.
 */
package com.drarobex.notes.ui.createnote;

public interface CreateCheckListView extends CreateNoteView {
    void addItem(CharSequence item);
}
