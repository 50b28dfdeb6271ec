package com.drarobex.notes.commons.communication;

import com.drarobex.notes.commons.database.model.quiz.QuizUploaderObject;

/**
 * A quiz answer is waiting to be sent: starts the quiz uploader.
 */
public class QuizServiceStartEvent {

    private QuizUploaderObject quizUploaderObject;

    public QuizServiceStartEvent(QuizUploaderObject quizUploaderObject) {
        this.quizUploaderObject = quizUploaderObject;
    }

    public QuizUploaderObject getQuizUploaderObject() {
        return quizUploaderObject;
    }
}
