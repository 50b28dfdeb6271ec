/*
 * Fills the quiz summary activity's ten view fields from its inflated layout: the percentage and
 * count labels, the performance message and the toolbar. unbind clears them again. No listeners
 * are attached, so the binding keeps a reference only to the activity itself. Each lookup throws,
 * with the quoted field name, if its id is missing or the view has another type.
 */
package com.drarobex.notes.ui.quiz;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarobex.notes.R;

public class QuizSummaryActivity_ViewBinding implements Unbinder {
  private QuizSummaryActivity target;

  @UiThread
  public QuizSummaryActivity_ViewBinding(QuizSummaryActivity target, View source) {
    this.target = target;

    // The description string appears in the exception message to name which field failed to bind.
    target.correctPercentTextView = Utils.findRequiredViewAsType(source, R.id.correct_percent_textview, "field 'correctPercentTextView'", TextView.class);
    target.incorrectPercentTextView = Utils.findRequiredViewAsType(source, R.id.incorrect_percent_textview, "field 'incorrectPercentTextView'", TextView.class);
    target.unAttemptedPercentTextView = Utils.findRequiredViewAsType(source, R.id.unattempted_percent_textview, "field 'unAttemptedPercentTextView'", TextView.class);
    target.scoreTextView = Utils.findRequiredViewAsType(source, R.id.scoreTakenPercentTextView, "field 'scoreTextView'", TextView.class);
    target.performanceMsg = Utils.findRequiredViewAsType(source, R.id.performace_messageTextView, "field 'performanceMsg'", TextView.class);
    target.totalTextView = Utils.findRequiredViewAsType(source, R.id.total_questions_reviewQuiz_TextView, "field 'totalTextView'", TextView.class);
    target.correctTextView = Utils.findRequiredViewAsType(source, R.id.correct_review_TextView, "field 'correctTextView'", TextView.class);
    target.incorrectTextView = Utils.findRequiredViewAsType(source, R.id.incorrect_review_TextView, "field 'incorrectTextView'", TextView.class);
    target.unAttemptedTextView = Utils.findRequiredViewAsType(source, R.id.unattempted_TextView, "field 'unAttemptedTextView'", TextView.class);
    // The toolbar is the AndroidX appcompat type, so the layout's toolbar must be that class for
    // the cast to succeed.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clearing this.target before the fields means a repeated unbind throws IllegalStateException
    // instead of nulling the fields again.
    QuizSummaryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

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
