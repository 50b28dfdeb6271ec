/*
 * Pairs a Note with an int progress value; both are set once in the constructor and only read back
 * afterwards.
 */
package com.drarobex.notes.communication;

import com.drarobex.notes.commons.database.model.Note;

public class MediaUploaderEvent {
    private Note note;
    private int progress;

    public MediaUploaderEvent(Note note, int progress) {
        this.note = note;
        this.progress = progress;
    }

    public Note getNote() {
        return note;
    }

    public int getProgress() {
        return progress;
    }
}
