package com.drarobex.notes.ui.createnote;

import java.util.Calendar;

/**
 * Presenter of the event (RSVP) note screen: begin and end of the event.
 */
public interface CreateRSVPNotePresenter extends CreateNotePresenter {

    void setBeginDate(int year, int monthOfYear, int dayOfMonth);

    void setBeginTime(int hour, int minute);

    void setEndDate(int year, int monthOfYear, int dayOfMonth);

    void setEndTime(int hour, int minute);

    Calendar startImageCapture();

    Calendar removePreview();
}
