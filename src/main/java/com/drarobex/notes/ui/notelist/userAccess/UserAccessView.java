/*
 * Callbacks the presenter uses to pass a language list or an error to the dialog.
 */
package com.drarobex.notes.ui.notelist.userAccess;

import com.drarobex.onboarding.model.SelectLanguageModel;

interface UserAccessView {

    void showLanguageSelection(SelectLanguageModel list);

    void showError(String message);
}
