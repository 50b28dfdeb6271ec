/*
 * Operations a quiz screen offers to whatever drives it: loading a quiz from a Bundle, installing
 * option and question adapters, setting question and option text, toggling progress and submit,
 * and moving to the next question, the results, or back.
 */
package com.drarobex.notes.ui.quiz;

import android.os.Bundle;
import android.widget.ImageView;

public interface QuizView {

    void loadQuiz(Bundle bundle, boolean reback);

    void setOptionsAdapter(QuizOptionsAdapter quizOptionsAdapter);

    void setQuestionsAdapter(QuizQuestionsAdapter quizQuestionsAdapter);

    void setQuestionText(String questionText);

    void setOptionText(String optionText, int position);

    void showProgress(boolean showError);

    void showError(String erroMessage);

    void setSubmitEnabled(boolean enabled);

    ImageView getQuestionImage();
    
    void showNextQuestion();

    String getSelectedAnswer();
    
    void showResults();

    void hideProgress();

    void finishQuiz();

    void goBack();

    void resetQuiz();
}
