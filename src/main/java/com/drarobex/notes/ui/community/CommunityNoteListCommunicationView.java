/*
 * Callbacks from a question list to its host: question selection and update, refresh, community
 * choice, load progress and filter changes.
 */
package com.drarobex.notes.ui.community;

import com.drarobex.notes.commons.database.model.community.Community;
import com.drarobex.notes.community.models.Question;

public interface CommunityNoteListCommunicationView {

    void onQuestionSelected(Question question);

    void onQuestionUpdated(Question question);

    void onRefresh();

    void onCommunitySelected(Community community);

    void onLoadStarted();

    void onLoadFinished();

    void onLoadFailed();

    void onFilterChanged(String filter);
}
