/*
 * Callbacks through which the presenter reports the outcome of an add or delete request, with the
 * error text on failure.
 */
package com.drarobex.notes.ui.profile.newProfile.selectStudent;

public interface AddOrDeleteNoForStudentView {

    public void onAddSucceeded();
    public void  onDeleteSucceeded();
    public void onAddFailed(String response);
    public void  onDeleteFailed(String response);

}
