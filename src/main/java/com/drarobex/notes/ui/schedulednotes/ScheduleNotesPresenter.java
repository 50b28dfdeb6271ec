package com.drarobex.notes.ui.schedulednotes;

/**
 * Lists a channel's scheduled notes and deletes the selected ones.
 */
public interface ScheduleNotesPresenter {
    void clearSelection();

    void loadNotes(boolean clear);

    void deleteSelectedNotes();

    void stopPlayback();

    void release();
}
