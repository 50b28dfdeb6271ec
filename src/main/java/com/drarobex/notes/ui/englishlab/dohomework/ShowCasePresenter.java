package com.drarobex.notes.ui.englishlab.dohomework;

/**
 * Loads what the speaking showcase shows.
 */
public interface ShowCasePresenter {
    /** The grades a teacher (or client admin) has, optionally of one class group. */
    void fetchGrades(String userId, String classGroupId);

    /** A page of showcased submissions for the user (of a grade, "" = all), after the cursor ("" = first page). */
    void fetchSubmissions(String userId, String grade, String cursor);
}
