package com.drarobex.notes.ui.community;

/**
 * Loads the Knit feed for CommunityHomeView: the user, the discussions page by page, the
 * communities and templates, and subscribing to a discussion.
 */
public interface CommunityHomePresenter {
    void loadUser();
    void refreshDiscussions();
    void loadMoreDiscussions();
    void fetchCommunities();
    void fetchTemplates();
    void subscribe(String communityId);
}
