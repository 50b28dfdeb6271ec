package com.drarobex.notes.ui.fuzecontest;

import java.io.File;

/**
 * What the contest upload screen asks for: its submissions, sent and pending, and sending a new one.
 */
public interface RecentSubmissionPresenter {
    void fetchRecentSubmissions(String loginId, String token, String userId, String divId, String grade);

    void deleteSubmission(String loginId, String token, String userId, String submissionId);

    void submitEntry(String loginId, String token, ContestModel contest, String filePath);

    void fetchFailedSubmissions();

    void uploadImage(String loginId, String token, File file);
}
