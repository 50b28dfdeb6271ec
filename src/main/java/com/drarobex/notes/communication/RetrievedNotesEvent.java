/*
 * Wraps a list of strings; getNoteIds hands back that same list reference.
 */
package com.drarobex.notes.communication;

import java.util.List;

public class RetrievedNotesEvent {
    private List<String> notes;

    public RetrievedNotesEvent(List<String> notes) {
        this.notes = notes;
    }

    public List<String> getNoteIds() {
        return notes;
    }

}
