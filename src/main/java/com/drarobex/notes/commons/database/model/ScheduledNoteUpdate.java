package com.drarobex.notes.commons.database.model;

/**
 * Holds a scheduled {@link Note} that was updated.
 */
public class ScheduledNoteUpdate {

    private Note note;

    /**
     * Holds the note by reference; no copy is made.
     */
    public ScheduledNoteUpdate(Note noteUpdated) {
        this.note = noteUpdated;
    }

    public Note getNote() {
        return note;
    }

    public void setNote(Note note) {
        this.note = note;
    }
}
