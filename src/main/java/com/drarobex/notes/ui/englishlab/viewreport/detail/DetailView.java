package com.drarobex.notes.ui.englishlab.viewreport.detail;

import com.drarobex.notes.ui.englishlab.viewreport.model.DetailRespDataModel;

/*
 * Get details data: set data and details on ui elements
 * Here the progress bar(that shows loading screen) hided.
 *
 * */

public interface DetailView {
    /*
     * Show error message on ui
     * */
    void showError(String message);


    /*
     * hide the progress bar
     * */
    void hideProgress();


    /*
     * show error message on ui in case of download failure
     * */
    void showDownloadError(String message);


    /*
     * set details on ui elements
     * */
    void showDetail(DetailRespDataModel dataModel);
}
