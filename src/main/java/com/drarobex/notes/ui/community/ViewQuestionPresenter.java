/*
 * Operations the question screen asks its presenter for: loading a discussion and its answers,
 * posting answers, voting, and toggling follow.
 */
package com.drarobex.notes.ui.community;

import com.drarobex.notes.community.models.Question;

public interface ViewQuestionPresenter {

    void loadQuestion(String discussionId);

    void loadAnswers(Question question);

    void postAnswer(String discussionId, String content);

    void voteUpAnswer(String answerId);

    void voteDownAnswer(String answerId);

    void toggleFollow(String discussionId);

}
