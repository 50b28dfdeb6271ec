/*
 * A plain note object whose note type is fixed at 1, with all other behaviour inherited from
 * GenericNoteObject.
 */
package com.drarobex.notes.noteobject;

import android.content.Context;

import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.noteobject.NoteObjectInterface;

public class SimpleNoteObject extends GenericNoteObject implements NoteObjectInterface {

    public SimpleNoteObject(final Context context, final Note n) {
        super(context, n);
    }

    @Override
    public int getNoteType() {
        return 1;
    }

}
