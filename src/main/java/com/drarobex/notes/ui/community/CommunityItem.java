package com.drarobex.notes.ui.community;

import com.drarobex.notes.commons.database.model.community.Community;

/**
 * Receives the community tapped in a CommunityAdapter row.
 */
public interface CommunityItem {
    void onCommunityClick(Community community);
}
