/*
 * Receives a join result: either the meeting data with its user, or an error message.
 */
package com.drarobex.notes.ui.uolozoom;

import com.drarobex.notes.commons.database.model.User;

public interface JoinOnlineClassView {
    void showJoinMeeting(ZoomMeetingModel zoomUrl, User user);

    void showError(String message);
}
