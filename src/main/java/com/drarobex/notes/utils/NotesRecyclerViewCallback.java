package com.drarobex.notes.utils;

import com.drarobex.notes.commons.database.noteobject.NoteObjectInterface;
import com.drarobex.notes.noteobject.RSVPNoteObject;

/**
 * What a note list asks of its screen when a note, tag, image, event or quiz in it is tapped.
 */
public interface NotesRecyclerViewCallback {

    void onQuizAction(String noteId, int quizMode);

    boolean onTagClicked(String tag);

    boolean onRsvpClicked(RSVPNoteObject rsvpNote);

    boolean onImageClicked(String noteId);

    boolean onRsvpDetailsClicked(String noteId);

    boolean onNoteClicked(NoteObjectInterface note);

    boolean onNoteLongClicked(NoteObjectInterface note);

    void showMessage(String message);
}
