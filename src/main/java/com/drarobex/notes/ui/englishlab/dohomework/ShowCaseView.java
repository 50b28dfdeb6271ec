package com.drarobex.notes.ui.englishlab.dohomework;

import com.drarobex.notes.ui.englishlab.dohomework.model.GradeResponse;
import com.drarobex.notes.ui.englishlab.dohomework.model.ShowCaseResponseModel;

/**
 * The speaking showcase screen as ShowCasePresenterImpl reports to it: the user's grades, and pages of the
 * showcased submissions, or why they could not be loaded.
 */
public interface ShowCaseView {
    void onGradesLoaded(GradeResponse response);

    void onGradesError(String error);

    void onSubmissionsLoaded(ShowCaseResponseModel response);

    void onSubmissionsError(String error);
}
