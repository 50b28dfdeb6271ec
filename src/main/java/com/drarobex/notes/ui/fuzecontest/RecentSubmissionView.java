package com.drarobex.notes.ui.fuzecontest;

import com.drarobex.notes.commons.database.model.FuzeContestFileTransfer;

import java.util.List;

/**
 * The contest upload screen as RecentSubmissionPresenterImpl reports to it.
 */
public interface RecentSubmissionView {
    void showSnackbar(String message);

    /** A submission was deleted: the list is loaded again. */
    void reloadSubmissions();

    /** The picked image is stored under this key: it can be submitted. */
    void onUploadReady(String filePath);

    void showErrorMessage(String message);

    void showFailedSubmissions(List<FuzeContestFileTransfer> failedList);

    /** The entry was submitted: its pending row goes. */
    void onTransferDeleted();

    void onLoadFailed(String message);

    /** Submitting the entry failed. */
    void onUploadFailed(String error);

    /** Storing the picked image failed. */
    void onUploadError(String error);

    void showRecentSubmissions(List<RecentSubmissionModel> submissionList);
}
