// Written by hand as the view-binding generator would for res/layout/confirm_school_frag_layout.xml (the build has no generator).
package com.drarobex.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.drarobex.onboarding.R;

/**
 * Keeps the six views of one confirm_school_frag_layout tree as final fields, looked up once in
 * bind, so later code reads them directly instead of searching the tree each time.
 */
public final class ConfirmSchoolFragLayoutBinding implements ViewBinding {
  @NonNull
  private final android.widget.LinearLayout rootView;

  /**
   * A ConstraintLayout below the LinearLayout root, so clMain and getRoot are different views. If
   * the root itself carried this id, bind's cast of the root to LinearLayout would fail.
   */
  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout clMain;

  @NonNull
  public final android.widget.ImageView btnBack;

  @NonNull
  public final android.widget.ImageView ivSchoolImage;

  @NonNull
  public final android.widget.TextView tvSchoolName;

  @NonNull
  public final android.widget.Button btnConfirm;

  @NonNull
  public final android.widget.TextView tvChange;

  /**
   * Private, so only bind builds instances, passing the views in this same order.
   */
  private ConfirmSchoolFragLayoutBinding(@NonNull android.widget.LinearLayout rootView, @NonNull androidx.constraintlayout.widget.ConstraintLayout clMain, @NonNull android.widget.ImageView btnBack, @NonNull android.widget.ImageView ivSchoolImage, @NonNull android.widget.TextView tvSchoolName, @NonNull android.widget.Button btnConfirm, @NonNull android.widget.TextView tvChange) {
    this.rootView = rootView;
    this.clMain = clMain;
    this.btnBack = btnBack;
    this.ivSchoolImage = ivSchoolImage;
    this.tvSchoolName = tvSchoolName;
    this.btnConfirm = btnConfirm;
    this.tvChange = tvChange;
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The root is inflated unattached so parent only shapes its LayoutParams. It is added by hand
   * when attachToParent is true, which then needs a non-null parent or addView throws.
   */
  @NonNull
  public static ConfirmSchoolFragLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.confirm_school_frag_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup searches the root and its descendants and yields null for an absent id. The root
   * must be a LinearLayout or the cast throws, so renaming an id or changing the root type in the
   * layout breaks this binding.
   */
  @NonNull
  public static ConfirmSchoolFragLayoutBinding bind(@NonNull View rootView) {
    androidx.constraintlayout.widget.ConstraintLayout clMain = rootView.findViewById(R.id.clMain);
    android.widget.ImageView btnBack = rootView.findViewById(R.id.btnBack);
    android.widget.ImageView ivSchoolImage = rootView.findViewById(R.id.ivSchoolImage);
    android.widget.TextView tvSchoolName = rootView.findViewById(R.id.tvSchoolName);
    android.widget.Button btnConfirm = rootView.findViewById(R.id.btnConfirm);
    android.widget.TextView tvChange = rootView.findViewById(R.id.tvChange);
    return new ConfirmSchoolFragLayoutBinding((android.widget.LinearLayout) rootView, clMain, btnBack, ivSchoolImage, tvSchoolName, btnConfirm, tvChange);
  }
}
