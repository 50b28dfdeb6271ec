// Written by hand as the view-binding generator would for res/layout/bottom_sheet_select_class.xml (the build has no generator).
package com.drarobex.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.drarobex.onboarding.R;

/**
 * Holds the close button, chip group and confirm button of one inflated tree as final fields,
 * found once in bind, so later code reads them without searching again.
 */
public final class BottomSheetSelectClassBinding implements ViewBinding {
  @NonNull
  private final android.widget.LinearLayout rootView;

  @NonNull
  public final android.widget.ImageView btnClose;

  @NonNull
  public final com.google.android.material.chip.ChipGroup chipGroup;

  @NonNull
  public final android.widget.Button btnConfirm;

  /**
   * Private, so every instance comes from bind after all three lookups have run.
   */
  private BottomSheetSelectClassBinding(@NonNull android.widget.LinearLayout rootView, @NonNull android.widget.ImageView btnClose, @NonNull com.google.android.material.chip.ChipGroup chipGroup, @NonNull android.widget.Button btnConfirm) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.chipGroup = chipGroup;
    this.btnConfirm = btnConfirm;
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout_ attributes have no parent to build LayoutParams from; the
   * container that later adds getRoot supplies them.
   */
  @NonNull
  public static BottomSheetSelectClassBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false so parent only supplies LayoutParams, then adds the root
   * itself when attachToParent is true. That case needs a non-null parent, or addView throws a
   * NullPointerException.
   */
  @NonNull
  public static BottomSheetSelectClassBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bottom_sheet_select_class, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findViewById returns null for an id the tree lacks, and the cast throws ClassCastException
   * unless the root is a LinearLayout. The fields hold real views only while the layout keeps that
   * shape and every id.
   */
  @NonNull
  public static BottomSheetSelectClassBinding bind(@NonNull View rootView) {
    android.widget.ImageView btnClose = rootView.findViewById(R.id.btnClose);
    com.google.android.material.chip.ChipGroup chipGroup = rootView.findViewById(R.id.chipGroup);
    android.widget.Button btnConfirm = rootView.findViewById(R.id.btnConfirm);
    return new BottomSheetSelectClassBinding((android.widget.LinearLayout) rootView, btnClose, chipGroup, btnConfirm);
  }
}
