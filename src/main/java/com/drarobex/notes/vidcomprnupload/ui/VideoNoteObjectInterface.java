package com.drarobex.notes.vidcomprnupload.ui;

import com.drarobex.notes.commons.database.noteobject.NoteObjectInterface;

/**
 * A note that carries a video attachment.
 */
public interface VideoNoteObjectInterface extends NoteObjectInterface {
}
