/*
 * Contract for a quiz screen presenter: attach an activity, load questions, select options, show
 * results, then detach.
 */
package com.drarobex.notes.ui.quiz;

import androidx.appcompat.app.AppCompatActivity;

public interface QuizPresenter {

    void attachView(AppCompatActivity activity);

    void detachView();

    void selectOption(int position);

    void loadQuestions();

    void showResult();
}
