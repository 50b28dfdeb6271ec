// Written by hand as the view-binding generator would for res/layout/select_class_fragment.xml (the build has no generator).
package com.drarobex.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.drarobex.onboarding.R;

/**
 * Holds direct references to the views of select_class_fragment, so callers skip repeated lookups.
 * The constructor is private, so instances come only from bind, called directly or through either
 * inflate.
 */
public final class SelectClassFragmentBinding implements ViewBinding {
  @NonNull
  private final android.widget.LinearLayout rootView;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout clMain;

  @NonNull
  public final android.widget.ImageView btnBack;

  @NonNull
  public final com.google.android.material.chip.ChipGroup chipGroupClassName;

  @NonNull
  public final android.widget.Button btnContinue;

  private SelectClassFragmentBinding(@NonNull android.widget.LinearLayout rootView, @NonNull androidx.constraintlayout.widget.ConstraintLayout clMain, @NonNull android.widget.ImageView btnBack, @NonNull com.google.android.material.chip.ChipGroup chipGroupClassName, @NonNull android.widget.Button btnContinue) {
    this.rootView = rootView;
    this.clMain = clMain;
    this.btnBack = btnBack;
    this.chipGroupClassName = chipGroupClassName;
    this.btnContinue = btnContinue;
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    // Returns the top LinearLayout that bind was given.
    return rootView;
  }

  @NonNull
  public static SelectClassFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_ attributes get no LayoutParams from a
    // container and the view is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectClassFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false. When attaching, LayoutInflater returns the parent
    // instead of the new view, and bind needs the new root. Attaching is done by hand below.
    View root = inflater.inflate(R.layout.select_class_fragment, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectClassFragmentBinding bind(@NonNull View rootView) {
    androidx.constraintlayout.widget.ConstraintLayout clMain = rootView.findViewById(R.id.clMain);
    android.widget.ImageView btnBack = rootView.findViewById(R.id.btnBack);
    com.google.android.material.chip.ChipGroup chipGroupClassName = rootView.findViewById(R.id.chipGroupClassName);
    android.widget.Button btnContinue = rootView.findViewById(R.id.btnContinue);
    // The cast requires the layout's top element to be a LinearLayout; any other view type throws
    // ClassCastException here.
    return new SelectClassFragmentBinding((android.widget.LinearLayout) rootView, clMain, btnBack, chipGroupClassName, btnContinue);
  }
}
