package com.drarobex.notes.utils;

/**
 * Lets the image attachment list ask its host whether there are attachments and whether the one at
 * a position can be selected.
 */
public interface ImageNoteAttachmentRecyclerViewCallback {

    boolean hasAttachments();

    boolean isAttachmentSelectable(int position);
}
