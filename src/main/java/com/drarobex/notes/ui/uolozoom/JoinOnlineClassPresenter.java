/*
 * Declares the two join requests, each taking a meeting id and a student id.
 */
package com.drarobex.notes.ui.uolozoom;

public interface JoinOnlineClassPresenter {
    void joinMeeting(String meetingId, String studentId);

    void joinRcMeeting(String meetingId, String studentId);
}
