/*
 * Callbacks the question screen provides to its presenter: showing the question, its replies and a
 * newly posted answer, error messages with a code, loading state and contexts.
 */
package com.drarobex.notes.ui.community;

import android.content.Context;

import com.drarobex.notes.community.models.Answer;
import com.drarobex.notes.community.models.Question;

import java.util.List;

public interface ViewQuestionView {

    public void showQuestion(Question question);

    public void onAnswerUpvoted(Answer answer);

    public void showReplies(List<Answer> answers);

    /**
     * responseCode is the label ViewQuestionPresenterImpl passes with the message: 401 for no
     * connection, 404 for an unreachable server, 502 for not authorized.
     */
    public void showDiscussionError(String error,int responseCode);

    public void showReplyError(String message, int responseCode);

    public void showMessage(String message);

    public void showRepliesError(String message, int responseCode);

    void showNewAnswer(Answer answer);

    public Context getActivityContext();

    public Context getAppContext();

    public void showNoReplies();

    public void onAnswerDownvoted(Answer answer);

    public void setLoading(boolean loading);
}
