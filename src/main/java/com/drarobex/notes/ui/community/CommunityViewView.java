package com.drarobex.notes.ui.community;

import com.drarobex.notes.community.models.Composer;

import java.util.List;

/**
 * Screen showing a community and its members, fed by CommunityViewPresenterImpl.
 */
public interface CommunityViewView {
    void showSubscribers(List<Composer> composers);
    void showError(String message, int errorCode);
}
