/*
 * Wraps a quiz note whose message holds the quiz as JSON, parsing it once with Gson in the
 * constructor. The note type is fixed at 9, and the title comes from the parsed quiz rather than
 * the note.
 */
package com.drarobex.notes.noteobject;

import android.content.Context;

import com.google.gson.Gson;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.model.quiz.Quiz;
import com.drarobex.notes.commons.database.noteobject.NoteObjectInterface;
import com.drarobex.notes.commons.utils.UoloLogger;

public class QuizNoteObject extends GenericNoteObject implements NoteObjectInterface {

    private Quiz quiz;

    public QuizNoteObject(final Context context, final Note note) {
        super(context, note);
        UoloLogger.info("QuizNoteObject", "message note id :: "+note.id);
        UoloLogger.info("QuizNoteObject", "message note type :: "+note.note_type);
        UoloLogger.info("QuizNoteObject", "message note title :: "+note.title);
        UoloLogger.info("QuizNoteObject", "message note message :: "+note.message);
        UoloLogger.info("QuizNoteObject","message "+note.message);
        // Any parse failure is logged and leaves quiz null, which getTitle turns into an empty
        // title and getQuiz returns as is.
        try {
            quiz = new Gson().fromJson(note.message, Quiz.class);
        } catch (Exception e) {
            UoloLogger.error("QuizNoteObject","Unable to parse message "+e.getLocalizedMessage()+" "+e.toString());
        }
        UoloLogger.info("QuizNoteObject","is message is null "+(quiz == null));
    }

    @Override
    public int getNoteType() {
        return 9;
    }

    @Override
    public String getTitle() {
        return quiz != null ? quiz.getTitle() : "";
    }

    /**
     * May return null, so callers must check before reading the quiz.
     */
    public Quiz getQuiz() {
        return quiz;
    }

}
