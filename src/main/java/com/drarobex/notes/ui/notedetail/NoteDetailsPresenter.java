package com.drarobex.notes.ui.notedetail;

import android.os.Bundle;

/**
 * Loads one note for NoteDetailsView: content, read stats, RSVP and sharing.
 */
public interface NoteDetailsPresenter {
    void loadNote(Bundle noteBundle);

    void release();

    void showRsvpDialog();

    void shareNote();

    void addToCalendar();

    void openReadList();

    int getNoteType();

    boolean isPersonalNote();
}
