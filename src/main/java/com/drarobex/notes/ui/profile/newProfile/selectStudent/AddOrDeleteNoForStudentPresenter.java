/*
 * Requests the add-or-delete sheet sends, each with the login id, the session token and a body
 * carrying the picked student ids.
 */
package com.drarobex.notes.ui.profile.newProfile.selectStudent;

import com.drarobex.notes.commons.database.model.AddOrDeleteRequestModel;

public interface AddOrDeleteNoForStudentPresenter {

    public void addNumber(String userId, String token,AddOrDeleteRequestModel body);
    public void deleteNumber(String userId, String token,AddOrDeleteRequestModel body);

}
