package com.drarobex.notes.ui.createnote;

/**
 * Presenter of the voice note screen.
 */
public interface CreateVoiceNotePresenter extends CreateNotePresenter {

    void showDiscardDialog();
}
