package com.drarobex.notes.noteobject;

import com.drarobex.notes.commons.database.noteobject.NoteObjectInterface;

/**
 * A note that carries a media or file attachment.
 */
public interface ImageNoteObjectInterface extends NoteObjectInterface {
}
