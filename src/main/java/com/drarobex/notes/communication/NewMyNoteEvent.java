/*
 * Describes a note change. It can carry the note, a flag read back through isNewNote, and the name
 * of the posting class; each constructor fills a different subset and leaves the rest null or
 * false.
 */
package com.drarobex.notes.communication;

import com.drarobex.notes.commons.database.model.Note;

public class NewMyNoteEvent {
    public Note note;
    public boolean flag = false;
    /**
     * Simple name of the class that posted the event.
     */
    public String source;

    public NewMyNoteEvent() {
    }

    public NewMyNoteEvent(Note note) {
        this.note = note;
    }

    /**
     * A null Boolean flag throws a NullPointerException when it is unboxed into the primitive
     * field.
     */
    public NewMyNoteEvent(Note note, Boolean flag) {
        this.note = note;
        this.flag = flag;
    }

    /**
     * No note: the receivers reload their lists.
     */
    public NewMyNoteEvent(String source) {
        this.source = source;
    }

    public NewMyNoteEvent(Note note, String source) {
        this.note = note;
        this.source = source;
    }

    public NewMyNoteEvent(Note note, Boolean flag, String source) {
        this.note = note;
        this.flag = flag;
        this.source = source;
    }

    public Note getNote() {
        return note;
    }

    public boolean isNewNote() {
        return flag;
    }
}
