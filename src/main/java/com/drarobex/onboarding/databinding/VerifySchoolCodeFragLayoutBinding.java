// Written by hand as the view-binding generator would for res/layout/verify_school_code_frag_layout.xml (the build has no generator).
package com.drarobex.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.drarobex.onboarding.R;

/**
 * Binds verify_school_code_frag_layout: a ConstraintLayout, one EditText, four TextViews, two
 * ImageViews and a Button, all exposed as public final fields.
 */
public final class VerifySchoolCodeFragLayoutBinding implements ViewBinding {
  @NonNull
  private final android.widget.LinearLayout rootView;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout clMain;

  @NonNull
  public final android.widget.ImageView btnBack;

  @NonNull
  public final android.widget.TextView tvChange;

  @NonNull
  public final android.widget.TextView tvLoginWithMobileInfo;

  /**
   * This is the only editable view here, and callers read the entered text through this field.
   */
  @NonNull
  public final android.widget.EditText etEnterSchoolCode;

  /**
   * tvError is a plain TextView. This class never sets its text or visibility, so the caller
   * decides when it shows.
   */
  @NonNull
  public final android.widget.TextView tvError;

  /**
   * Declared as a TextView, and bind assigns it as one. Changing this type without changing the
   * XML would make bind throw ClassCastException.
   */
  @NonNull
  public final android.widget.TextView ivGetSchoolCode;

  @NonNull
  public final android.widget.ImageView ivVideoIcon;

  @NonNull
  public final android.widget.Button btnContinue;

  /**
   * The constructor is private and stores ten references one to one; only bind calls it.
   */
  private VerifySchoolCodeFragLayoutBinding(@NonNull android.widget.LinearLayout rootView, @NonNull androidx.constraintlayout.widget.ConstraintLayout clMain, @NonNull android.widget.ImageView btnBack, @NonNull android.widget.TextView tvChange, @NonNull android.widget.TextView tvLoginWithMobileInfo, @NonNull android.widget.EditText etEnterSchoolCode, @NonNull android.widget.TextView tvError, @NonNull android.widget.TextView ivGetSchoolCode, @NonNull android.widget.ImageView ivVideoIcon, @NonNull android.widget.Button btnContinue) {
    this.rootView = rootView;
    this.clMain = clMain;
    this.btnBack = btnBack;
    this.tvChange = tvChange;
    this.tvLoginWithMobileInfo = tvLoginWithMobileInfo;
    this.etEnterSchoolCode = etEnterSchoolCode;
    this.tvError = tvError;
    this.ivGetSchoolCode = ivGetSchoolCode;
    this.ivVideoIcon = ivVideoIcon;
    this.btnContinue = btnContinue;
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    // Returns the top LinearLayout passed to bind.
    return rootView;
  }

  @NonNull
  public static VerifySchoolCodeFragLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so the view comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VerifySchoolCodeFragLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value the inflated root. parent, if given, only supplies
    // LayoutParams to it.
    View root = inflater.inflate(R.layout.verify_school_code_frag_layout, parent, false);
    if (attachToParent) {
      // With attachToParent true, a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VerifySchoolCodeFragLayoutBinding bind(@NonNull View rootView) {
    androidx.constraintlayout.widget.ConstraintLayout clMain = rootView.findViewById(R.id.clMain);
    android.widget.ImageView btnBack = rootView.findViewById(R.id.btnBack);
    android.widget.TextView tvChange = rootView.findViewById(R.id.tvChange);
    android.widget.TextView tvLoginWithMobileInfo = rootView.findViewById(R.id.tvLoginWithMobileInfo);
    // Each local's declared type is checked when findViewById's result is assigned, so a type that
    // differs from the XML fails here.
    android.widget.EditText etEnterSchoolCode = rootView.findViewById(R.id.etEnterSchoolCode);
    android.widget.TextView tvError = rootView.findViewById(R.id.tvError);
    android.widget.TextView ivGetSchoolCode = rootView.findViewById(R.id.ivGetSchoolCode);
    android.widget.ImageView ivVideoIcon = rootView.findViewById(R.id.ivVideoIcon);
    android.widget.Button btnContinue = rootView.findViewById(R.id.btnContinue);
    // rootView must be a LinearLayout, or the cast throws ClassCastException.
    return new VerifySchoolCodeFragLayoutBinding((android.widget.LinearLayout) rootView, clMain, btnBack, tvChange, tvLoginWithMobileInfo, etEnterSchoolCode, tvError, ivGetSchoolCode, ivVideoIcon, btnContinue);
  }
}
