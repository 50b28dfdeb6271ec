/*
 * Screen contract that the home presenter drives: errors in full-screen and load-more forms,
 * loading and empty states, the user header, and the question list, which setQuestions replaces
 * and addQuestions extends.
 */
package com.drarobex.notes.ui.community;

import android.content.Context;

import com.drarobex.notes.commons.database.model.community.Community;
import com.drarobex.notes.commons.database.user.UserObject;
import com.drarobex.notes.community.models.Question;

import java.util.List;

public interface CommunityHomeView {
    void showError(String message, int code);
    void showLoadMoreError(String message, int code);
    void showLoading(boolean loadMore);
    /**
     * The presenter shown here always passes false.
     */
    void hideLoading(boolean empty);
    void showEmptyState();
    void showUser(UserObject userObject);
    void setQuestions(List<Question> questions);
    void addQuestions(List<Question> questions);
    void showTitle(String title);
    void showMessage(String message);
    void updateQuestion(Question question);
    void removeQuestion(Question question);
    void showQuestion(Question question);
    void showCommunity(Community community);
    Context getContext();
    Context getAppContext();
}
