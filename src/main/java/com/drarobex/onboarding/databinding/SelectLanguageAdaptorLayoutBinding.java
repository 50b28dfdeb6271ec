// Written by hand as the view-binding generator would for res/layout/select_language_adaptor_layout.xml (the build has no generator).
package com.drarobex.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.drarobex.onboarding.R;

/**
 * Holds view references for one row of select_language_adaptor_layout: a text view and a divider
 * view. The constructor is private, so rows are built only through bind.
 */
public final class SelectLanguageAdaptorLayoutBinding implements ViewBinding {
  @NonNull
  private final android.widget.LinearLayout rootView;

  @NonNull
  public final android.widget.TextView tvLanguageText;

  @NonNull
  public final android.view.View dividerLine;

  private SelectLanguageAdaptorLayoutBinding(@NonNull android.widget.LinearLayout rootView, @NonNull android.widget.TextView tvLanguageText, @NonNull android.view.View dividerLine) {
    this.rootView = rootView;
    this.tvLanguageText = tvLanguageText;
    this.dividerLine = dividerLine;
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    // Gives back the same LinearLayout that was passed to bind, not a new lookup.
    return rootView;
  }

  @NonNull
  public static SelectLanguageAdaptorLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectLanguageAdaptorLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the returned view the row itself. Passing parent still
    // lets the row's layout_ attributes resolve against that parent's LayoutParams.
    View root = inflater.inflate(R.layout.select_language_adaptor_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectLanguageAdaptorLayoutBinding bind(@NonNull View rootView) {
    // Both lookups search only the subtree under rootView, so bind works on each separately
    // inflated copy of this layout.
    android.widget.TextView tvLanguageText = rootView.findViewById(R.id.tvLanguageText);
    android.view.View dividerLine = rootView.findViewById(R.id.dividerLine);
    // The root must be the LinearLayout at the top of the layout.
    return new SelectLanguageAdaptorLayoutBinding((android.widget.LinearLayout) rootView, tvLanguageText, dividerLine);
  }
}
