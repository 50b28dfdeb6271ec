/*
 * Extends the note screen with setters that show the event's begin and end date and time as text.
 */
package com.drarobex.notes.ui.createnote;

/**
 * The event (RSVP) note screen.
 */
public interface CreateRSVPNoteView extends CreateNoteView {

    void setBeginTimeText(String time);

    void setEndTimeText(String time);

    void setBeginDateText(String time);

    void setEndDateText(String time);
}
