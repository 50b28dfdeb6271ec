/*
 * Lets list code query selection mode and each position's selection state.
 */
package com.drarobex.notes.utils;

public interface PDFNoteAttachmentRecyclerViewCallback {

    public boolean isSelectionMode();

    public boolean isItemSelected(int position);
}
