/*
 * Binds the three views of a QuizOptionsAdapter.ViewHolder row by id through a Finder, and returns
 * an Unbinder that clears them again. bind only creates an InnerUnbinder, whose constructor does
 * all the lookups. unbind nulls the same fields and can succeed once per binding.
 */
package com.drarobex.notes.ui.quiz;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.drarobex.notes.R;

public class QuizOptionsAdapter$ViewHolder$$ViewBinder<T extends QuizOptionsAdapter.ViewHolder> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new InnerUnbinder<>(target, finder, source);
    }

    protected static class InnerUnbinder<T extends QuizOptionsAdapter.ViewHolder> implements Unbinder {
        protected T target;

        protected InnerUnbinder(T target, Finder finder, Object source) {
            this.target = target;
            // findRequiredViewAsType looks up the id in source and casts the view to the given
            // class; the quoted field name identifies the field if the lookup fails.
            target.optionText = finder.findRequiredViewAsType(source, R.id.txtOptionText, "field 'optionText'", TextView.class);
            target.rootLayout = finder.findRequiredViewAsType(source, R.id.linLayoutOption, "field 'rootLayout'", LinearLayout.class);
            target.optionImage = finder.findRequiredViewAsType(source, R.id.imgOption, "field 'optionImage'", ImageView.class);
        }
        @Override
        public void unbind() {
                T target = this.target;
                // A null target means unbind already ran, so a second call throws instead of
                // silently doing nothing.
                if (target == null) throw new IllegalStateException("Bindings already cleared.");
                target.optionText = null;
                target.rootLayout = null;
                target.optionImage = null;
                this.target = null;
        }
    }
}
