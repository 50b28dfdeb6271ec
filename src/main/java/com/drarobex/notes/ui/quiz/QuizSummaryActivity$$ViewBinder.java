/*
 * Looks up each of the activity's ten views by resource id when bind is called, stores them in its
 * package-visible fields, and nulls them all again on unbind. bind returns an InnerUnbinder whose
 * constructor does the lookups, so the fields are filled as soon as bind returns, and that same
 * object must be kept to undo them. Every lookup is required, so a missing or wrongly typed view
 * fails at bind time, with the quoted field name in the message.
 */
package com.drarobex.notes.ui.quiz;

import androidx.appcompat.widget.Toolbar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.veldeto.smartparent.R;

public class QuizSummaryActivity$$ViewBinder<T extends QuizSummaryActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  /**
   * Holds the target only between binding and unbinding; a null target means the bindings were
   * already cleared.
   */
  protected static class InnerUnbinder<T extends QuizSummaryActivity> implements Unbinder {
    protected T target;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      target.correctPercentTextView = finder.findRequiredViewAsType(source, R.id.correct_percent_textview, "field 'correctPercentTextView'", TextView.class);
      target.incorrectPercentTextView = finder.findRequiredViewAsType(source, R.id.incorrect_percent_textview, "field 'incorrectPercentTextView'", TextView.class);
      target.unAttemptedPercentTextView = finder.findRequiredViewAsType(source, R.id.unattempted_percent_textview, "field 'unAttemptedPercentTextView'", TextView.class);
      target.scoreTextView = finder.findRequiredViewAsType(source, R.id.scoreTakenPercentTextView, "field 'scoreTextView'", TextView.class);
      target.performanceMsg = finder.findRequiredViewAsType(source, R.id.performace_messageTextView, "field 'performanceMsg'", TextView.class);
      target.totalTextView = finder.findRequiredViewAsType(source, R.id.total_questions_reviewQuiz_TextView, "field 'totalTextView'", TextView.class);
      target.correctTextView = finder.findRequiredViewAsType(source, R.id.correct_review_TextView, "field 'correctTextView'", TextView.class);
      target.incorrectTextView = finder.findRequiredViewAsType(source, R.id.incorrect_review_TextView, "field 'incorrectTextView'", TextView.class);
      target.unAttemptedTextView = finder.findRequiredViewAsType(source, R.id.unattempted_TextView, "field 'unAttemptedTextView'", TextView.class);
      target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    }
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call reaches this line and throws, so each binding may be undone at most
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.correctPercentTextView = null;
    target.incorrectPercentTextView = null;
    target.unAttemptedPercentTextView = null;
    target.scoreTextView = null;
    target.performanceMsg = null;
    target.totalTextView = null;
    target.correctTextView = null;
    target.incorrectTextView = null;
    target.unAttemptedTextView = null;
    target.toolbar = null;
    // Dropping the reference after clearing the fields releases the activity and arms the check
    // above.
    this.target = null;
  }
  }
}
