package com.drarobex.notes.ui.fuzecontest;

/**
 * A submission already sent to a Fuze contest, as the submissions list gives it (Gson): its id, the contest's
 * title, the media's type and key, and when it was sent.
 */
public class RecentSubmissionModel {
    private String submissionId;
    private String title;
    private String mediaType;
    private String mediaId;
    private String createdAt;

    public String getSubmissionId() {
        return submissionId;
    }

    public String getTitle() {
        return title;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
