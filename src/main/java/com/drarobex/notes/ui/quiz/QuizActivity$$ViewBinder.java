/*
 * Connects a QuizActivity to its layout. bind builds an InnerUnbinder, which looks up each
 * required view in source and stores it in the activity's fields. It also wires two click
 * listeners: the view stored as previousQuestion calls the activity's previousQuestion method, and
 * the view stored as nextQuestion calls nextQuestion. unbind reverses this by nulling the fields
 * and removing both click listeners; a second unbind throws IllegalStateException.
 */
package com.drarobex.notes.ui.quiz;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.drarobex.notes.R;

public class QuizActivity$$ViewBinder<T extends com.drarobex.notes.ui.quiz.QuizActivity>
        implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends com.drarobex.notes.ui.quiz.QuizActivity>
      implements Unbinder {
    protected T target;

    /**
     * Kept only so unbind can remove the click listener installed on this view.
     */
    private View previousQuestionView;

    private View nextQuestionView;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      // If a view is missing or has the wrong type, the finder fails and puts the quoted field
      // description in its error message.
      target.questionLayout = finder.findRequiredViewAsType(source, R.id.question_layout, "field 'questionLayout'", LinearLayout.class);
      View view;
      view = finder.findRequiredView(source, R.id.previouse_question, "field 'previousQuestion' and method 'previousQuestion'");
      target.previousQuestion = (LinearLayout) finder.castView(view, R.id.previouse_question, "field 'previousQuestion'");
      previousQuestionView = view;
      // The debouncing listener drops further clicks that arrive before the first one has been
      // handled.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View clicked) {
          target.previousQuestion();
        }
      });
      view = finder.findRequiredView(source, R.id.next_question, "field 'nextQuestion' and method 'nextQuestion'");
      target.nextQuestion = (LinearLayout) finder.castView(view, R.id.next_question, "field 'nextQuestion'");
      nextQuestionView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View clicked) {
          target.nextQuestion();
        }
      });

      target.questionText = finder.findRequiredViewAsType(source, R.id.question_text, "field 'questionText'", TextView.class);
      target.questionImage = finder.findRequiredViewAsType(source, R.id.option_image, "field 'questionImage'", ImageView.class);
      target.optionsList = finder.findRequiredViewAsType(source, R.id.option_list, "field 'optionsList'", RecyclerView.class);
      target.questionsList = finder.findRequiredViewAsType(source, R.id.question_list, "field 'questionsList'", RecyclerView.class);
      target.timerTextView = finder.findRequiredViewAsType(source, R.id.timer_textview, "field 'timerTextView'", TextView.class);
    }

    @Override public void unbind() {
      T target = this.target;
      // target is set to null at the end of unbind, so this check makes a second call fail at
      // once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.questionLayout = null;
      target.previousQuestion = null;
      target.nextQuestion = null;
      target.questionText = null;
      target.questionImage = null;
      target.optionsList = null;
      target.questionsList = null;
      target.timerTextView = null;

      previousQuestionView.setOnClickListener(null);
      previousQuestionView = null;
      nextQuestionView.setOnClickListener(null);
      nextQuestionView = null;

      this.target = null;
    }
  }
}
