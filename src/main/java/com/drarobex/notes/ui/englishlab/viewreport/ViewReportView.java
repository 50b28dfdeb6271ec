/*
 * Callbacks through which the presenter returns either a loaded division summary or an error
 * message.
 */
package com.drarobex.notes.ui.englishlab.viewreport;

import com.drarobex.notes.ui.englishlab.viewreport.model.DivSummaryRespModel;

public interface ViewReportView {
    void showError(String message);

    void showSummary(DivSummaryRespModel summaryResponse);
}
