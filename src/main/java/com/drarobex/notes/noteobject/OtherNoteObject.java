/*
 * Note with the fixed type 11 and no extra fields; setNote and buildNote defer to
 * GenericNoteObject and only pin note_type to the value getNoteType reports.
 */
package com.drarobex.notes.noteobject;

import android.content.Context;

import com.drarobex.notes.commons.database.model.Note;

public class OtherNoteObject extends GenericNoteObject {
    private int otherType = 11;

    private final Context context;

    public OtherNoteObject(Context context, Note note) {
        super(context, note);
        this.context = context;
    }

    @Override
    public int getNoteType() {
        return otherType;
    }

    @Override
    public void setNote(Note note) {
        super.setNote(note);
        // During construction otherType is not yet initialized, so this stores 0; the overridden
        // getNoteType returns 11 regardless, and buildNote writes 11.
        setNoteType(otherType);
    }

    @Override
    public Note buildNote() {
        syncFields();
        note = super.buildNote();
        note.note_type = getNoteType();

        return note;
    }
}
