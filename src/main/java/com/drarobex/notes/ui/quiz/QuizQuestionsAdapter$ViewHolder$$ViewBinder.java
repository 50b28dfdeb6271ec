/*
 * Binds the question-chip views into a QuizQuestionsAdapter.ViewHolder in ButterKnife's form. bind
 * returns an InnerUnbinder, which looks up the required background layout and number text view and
 * assigns them to the holder. unbind clears both fields and forgets the holder.
 */
package com.drarobex.notes.ui.quiz;

import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.drarobex.notes.commons.R;

public class QuizQuestionsAdapter$ViewHolder$$ViewBinder<T extends QuizQuestionsAdapter.ViewHolder> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new InnerUnbinder<T>(target, finder, source);
    }

    protected static class InnerUnbinder<T extends QuizQuestionsAdapter.ViewHolder> implements Unbinder {
        protected T target;

        protected InnerUnbinder(T target, Finder finder, Object source) {
            this.target = target;

            target.backGround = finder.findRequiredViewAsType(source, R.id.bg, "field 'backGround'", LinearLayout.class);
            target.questionNumber = finder.findRequiredViewAsType(source, R.id.question_number, "field 'questionNumber'", TextView.class);
        }
        @Override
        public void unbind() {
                T target = this.target;
                // Because target is nulled below, a second unbind throws instead of passing
                // silently.
                if (target == null) throw new IllegalStateException("Bindings already cleared.");
                target.backGround = null;
                target.questionNumber = null;
                this.target = null;
        }
    }
}
