/*
 * Hooks the back button in the activity's layout to its onBackButtonPressed through a click
 * listener that ignores rapid repeat taps, and keeps that button so unbind can detach the
 * listener. findRequiredView throws if the layout has no view with that id.
 */
package com.drarobex.notes.ui.profile.studentprofile;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarobex.notes.R;

public class StudentProfileActivity_ViewBinding implements Unbinder {
  private StudentProfileActivity target;

  private View viewBackButton;

  @UiThread
  public StudentProfileActivity_ViewBinding(final StudentProfileActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.back_button, "method 'onBackButtonPressed'");
    viewBackButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackButtonPressed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clearing target first makes a second unbind call throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewBackButton.setOnClickListener(null);
    viewBackButton = null;
  }
}
