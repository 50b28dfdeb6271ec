package com.drarobex.notes.ui.quiz;

import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.veldeto.smartparent.R;

/**
 * The generic bound lets this binder serve QuizSummaryActivity and its subclasses.
 */
public class QuizSummaryActivity$$ViewBinder<T extends QuizSummaryActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends QuizSummaryActivity> implements Unbinder {
    protected T target;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      target.correctPercentTextView = finder.a(source, R.id.correct_percent_textview, "field 'correctPercentTextView'", TextView.class);
      target.incorrectPercentTextView = finder.a(source, R.id.incorrect_percent_textview, "field 'incorrectPercentTextView'", TextView.class);
      target.unAttemptedPercentTextView = finder.a(source, R.id.unattempted_percent_textview, "field 'unAttemptedPercentTextView'", TextView.class);
      target.scoreTextView = finder.a(source, R.id.scoreTakenPercentTextView, "field 'scoreTextView'", TextView.class);
      target.performanceMsg = finder.a(source, R.id.performace_messageTextView, "field 'performanceMsg'", TextView.class);
      target.totalTextView = finder.a(source, R.id.total_questions_reviewQuiz_TextView, "field 'totalTextView'", TextView.class);
      target.correctTextView = finder.a(source, R.id.correct_review_TextView, "field 'correctTextView'", TextView.class);
      target.incorrectTextView = finder.a(source, R.id.incorrect_review_TextView, "field 'incorrectTextView'", TextView.class);
      target.unAttemptedTextView = finder.a(source, R.id.unattempted_TextView, "field 'unAttemptedTextView'", TextView.class);
      target.toolbar = finder.a(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    }
  }
}
