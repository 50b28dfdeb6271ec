/*
 * Wires the activity's back button to onBackButtonPressed through ButterKnife. bind returns an
 * unbinder that finds the view, keeps it and installs the click handler, and unbind undoes both.
 */
package com.drarobex.notes.ui.profile.studentprofile;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class StudentProfileActivity$$ViewBinder<T extends StudentProfileActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends StudentProfileActivity> implements Unbinder {
    protected T target;

    private View backButtonView;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // findRequiredView fails when the view is absent, and the description string names the
      // method in that failure.
      view = finder.findRequiredView(source, 2131755337, "method 'onBackButtonPressed'");
      backButtonView = view;
      // The debouncing listener drops clicks that arrive right after a handled one, so rapid taps
      // close the screen once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onBackButtonPressed();
        }
      });
    }

    @Override
    public void unbind() {
      // The listener is cleared before the reference is dropped, so a view that outlives the
      // binder no longer holds the activity.
      backButtonView.setOnClickListener(null);
      backButtonView = null;

      target = null;
    }
  }
}
