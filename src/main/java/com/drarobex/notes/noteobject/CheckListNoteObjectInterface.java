package com.drarobex.notes.noteobject;

import com.drarobex.notes.commons.database.noteobject.NoteObjectInterface;

/**
 * A checklist note.
 */
public interface CheckListNoteObjectInterface extends NoteObjectInterface {
}
