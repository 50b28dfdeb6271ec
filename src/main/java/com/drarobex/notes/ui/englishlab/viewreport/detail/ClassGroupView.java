/*
 * Callbacks through which the presenter hands report data, error messages and loading state back
 * to the screen.
 */
package com.drarobex.notes.ui.englishlab.viewreport.detail;

import com.drarobex.notes.ui.englishlab.viewreport.model.DetailClassGroupRespModel;

public interface ClassGroupView {
    void showError(String error);

    void showClassGroupReport(DetailClassGroupRespModel data);

    void hideLoading();

    void showDownloadError(String error);
}
