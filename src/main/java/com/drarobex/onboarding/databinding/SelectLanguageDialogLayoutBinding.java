// Written by hand as the view-binding generator would for res/layout/select_language_dialog_layout.xml (the build has no generator).
package com.drarobex.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.drarobex.onboarding.R;

/**
 * Binds select_language_dialog_layout, whose top LinearLayout holds languagesRecyclerView. Both
 * references are fixed at construction and never change.
 */
public final class SelectLanguageDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final android.widget.LinearLayout rootView;

  /**
   * Only the list view is exposed. This class sets no adapter or layout manager on it, so the
   * caller must set both.
   */
  @NonNull
  public final androidx.recyclerview.widget.RecyclerView languagesRecyclerView;

  private SelectLanguageDialogLayoutBinding(@NonNull android.widget.LinearLayout rootView, @NonNull androidx.recyclerview.widget.RecyclerView languagesRecyclerView) {
    this.rootView = rootView;
    this.languagesRecyclerView = languagesRecyclerView;
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectLanguageDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating with no parent and no attaching, for example to use as a dialog's
    // content view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectLanguageDialogLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, so root is always the inflated layout. Attaching happens
    // in the next step, and only when asked for.
    View root = inflater.inflate(R.layout.select_language_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectLanguageDialogLayoutBinding bind(@NonNull View rootView) {
    androidx.recyclerview.widget.RecyclerView languagesRecyclerView = rootView.findViewById(R.id.languagesRecyclerView);
    // Casting throws ClassCastException if the given view is not a LinearLayout.
    return new SelectLanguageDialogLayoutBinding((android.widget.LinearLayout) rootView, languagesRecyclerView);
  }
}
