/*
 * Looks up the quiz screen's views in its inflated layout, stores them in the activity's fields,
 * and routes taps on the previous and next question layouts to the matching activity methods. The
 * constructor fails on the first id that is missing or has the wrong view type. unbind nulls the
 * same fields and removes both click listeners, so the activity's views are no longer reachable
 * from here.
 */
package com.drarobex.notes.ui.quiz;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarobex.notes.R;

public class QuizActivity_ViewBinding implements Unbinder {
  private QuizActivity target;

  private View viewPreviousQuestion;

  private View viewNextQuestion;

  @UiThread
  public QuizActivity_ViewBinding(final QuizActivity target, View source) {
    this.target = target;

    View view;
    target.questionLayout = Utils.findRequiredViewAsType(source, R.id.question_layout, "field 'questionLayout'", LinearLayout.class);
    // One lookup serves both the field and the click handler; castView then checks that the found
    // view is a LinearLayout.
    view = Utils.findRequiredView(source, R.id.previouse_question, "field 'previousQuestion' and method 'previousQuestion'");
    target.previousQuestion = Utils.castView(view, R.id.previouse_question, "field 'previousQuestion'", LinearLayout.class);
    viewPreviousQuestion = view;
    // The debouncing listener drops further taps until the current click has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.previousQuestion();
      }
    });
    view = Utils.findRequiredView(source, R.id.next_question, "field 'nextQuestion' and method 'nextQuestion'");
    target.nextQuestion = Utils.castView(view, R.id.next_question, "field 'nextQuestion'", LinearLayout.class);
    viewNextQuestion = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.nextQuestion();
      }
    });
    target.questionText = Utils.findRequiredViewAsType(source, R.id.question_text, "field 'questionText'", TextView.class);
    target.questionImage = Utils.findRequiredViewAsType(source, R.id.option_image, "field 'questionImage'", ImageView.class);
    target.optionsList = Utils.findRequiredViewAsType(source, R.id.option_list, "field 'optionsList'", RecyclerView.class);
    target.questionsList = Utils.findRequiredViewAsType(source, R.id.question_list, "field 'questionsList'", RecyclerView.class);
    target.timerTextView = Utils.findRequiredViewAsType(source, R.id.timer_textview, "field 'timerTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The local copy lets the field be cleared before the target's views are nulled; once target
    // is null, calling unbind again throws.
    QuizActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.questionLayout = null;
    target.previousQuestion = null;
    target.nextQuestion = null;
    target.questionText = null;
    target.questionImage = null;
    target.optionsList = null;
    target.questionsList = null;
    target.timerTextView = null;

    // These two views keep their own references because they hold listeners that capture the
    // activity.
    viewPreviousQuestion.setOnClickListener(null);
    viewPreviousQuestion = null;
    viewNextQuestion.setOnClickListener(null);
    viewNextQuestion = null;
  }
}
