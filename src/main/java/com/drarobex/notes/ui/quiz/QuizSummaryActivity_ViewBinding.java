package com.drarobex.notes.ui.quiz;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarobex.notes.R;

/**
 * Binds the QuizSummaryActivity result views into its fields. There are no click handlers, so
 * unbind only clears those fields.
 */
public class QuizSummaryActivity_ViewBinding implements Unbinder {
  private QuizSummaryActivity target;

  @UiThread
  public QuizSummaryActivity_ViewBinding(QuizSummaryActivity target, View source) {
    this.target = target;

    target.correctPercentTextView = Utils.findRequiredViewAsType(source, R.id.correct, "field 'correctPercentTextView'", TextView.class);
    target.incorrectPercentTextView = Utils.findRequiredViewAsType(source, R.id.incorrect, "field 'incorrectPercentTextView'", TextView.class);
    target.unAttemptedPercentTextView = Utils.findRequiredViewAsType(source, R.id.unAttempted, "field 'unAttemptedPercentTextView'", TextView.class);
    target.scoreTextView = Utils.findRequiredViewAsType(source, R.id.percentageScore, "field 'scoreTextView'", TextView.class);
    target.performanceMsg = Utils.findRequiredViewAsType(source, R.id.performanceMsg, "field 'performanceMsg'", TextView.class);
    target.totalTextView = Utils.findRequiredViewAsType(source, R.id.total_questions, "field 'totalTextView'", TextView.class);
    target.correctTextView = Utils.findRequiredViewAsType(source, R.id.correct_answers, "field 'correctTextView'", TextView.class);
    target.incorrectTextView = Utils.findRequiredViewAsType(source, R.id.incorrect_answers, "field 'incorrectTextView'", TextView.class);
    target.unAttemptedTextView = Utils.findRequiredViewAsType(source, R.id.unattempted_questions, "field 'unAttemptedTextView'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QuizSummaryActivity target = this.target;
    // Calling unbind a second time throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field lets the views be released even while the activity object is still
    // referenced.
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
  }
}
