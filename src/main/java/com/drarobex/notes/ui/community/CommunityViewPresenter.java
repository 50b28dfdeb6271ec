package com.drarobex.notes.ui.community;

/**
 * Loads the members of the community shown by the community view.
 */
public interface CommunityViewPresenter {
    public void loadSubscribers(String communityId);
}
