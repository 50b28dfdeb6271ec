// Written by hand as the view-binding generator would for res/layout/layout_header_grade.xml (the build has no generator).
package com.drarobex.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.drarobex.onboarding.R;

/**
 * Holds the one TextView of a layout_header_grade tree next to its LinearLayout root.
 */
public final class LayoutHeaderGradeBinding implements ViewBinding {
  @NonNull
  private final android.widget.LinearLayout rootView;

  @NonNull
  public final android.widget.TextView tvHeaderClassName;

  private LayoutHeaderGradeBinding(@NonNull android.widget.LinearLayout rootView, @NonNull android.widget.TextView tvHeaderClassName) {
    this.rootView = rootView;
    this.tvHeaderClassName = tvHeaderClassName;
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout_ attributes produce no LayoutParams until some container
   * adds it.
   */
  @NonNull
  public static LayoutHeaderGradeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is passed to the inflater only for LayoutParams; the root is added by hand when
   * attachToParent is true, which needs a non-null parent.
   */
  @NonNull
  public static LayoutHeaderGradeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_header_grade, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Yields a null field if the tree lacks tvHeaderClassName, and throws ClassCastException if the
   * root is not a LinearLayout.
   */
  @NonNull
  public static LayoutHeaderGradeBinding bind(@NonNull View rootView) {
    android.widget.TextView tvHeaderClassName = rootView.findViewById(R.id.tvHeaderClassName);
    return new LayoutHeaderGradeBinding((android.widget.LinearLayout) rootView, tvHeaderClassName);
  }
}
