// Written by hand as the view-binding generator would for res/layout/enter_mobile_no_frag_layout.xml (the build has no generator).
package com.drarobex.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.drarobex.onboarding.R;

/**
 * Holds the mobile-number input, its error text, the continue button and the inner container of
 * one enter_mobile_no_frag_layout tree, each found once in bind.
 */
public final class EnterMobileNoFragLayoutBinding implements ViewBinding {
  @NonNull
  private final android.widget.LinearLayout rootView;

  /**
   * A ConstraintLayout nested below the LinearLayout root, distinct from the view getRoot returns.
   */
  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout clMain;

  @NonNull
  public final android.widget.EditText etMobileNo;

  @NonNull
  public final android.widget.TextView tvError;

  @NonNull
  public final android.widget.Button btnContinue;

  /**
   * Private, so instances exist only after bind has looked up all four views.
   */
  private EnterMobileNoFragLayoutBinding(@NonNull android.widget.LinearLayout rootView, @NonNull androidx.constraintlayout.widget.ConstraintLayout clMain, @NonNull android.widget.EditText etMobileNo, @NonNull android.widget.TextView tvError, @NonNull android.widget.Button btnContinue) {
    this.rootView = rootView;
    this.clMain = clMain;
    this.etMobileNo = etMobileNo;
    this.tvError = tvError;
    this.btnContinue = btnContinue;
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without attaching so parent contributes only LayoutParams, then adds the root itself
   * if attachToParent is true. A null parent with attachToParent true throws at addView.
   */
  @NonNull
  public static EnterMobileNoFragLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.enter_mobile_no_frag_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * A missing id leaves that field null despite its annotation, and a root other than a
   * LinearLayout makes the cast throw ClassCastException.
   */
  @NonNull
  public static EnterMobileNoFragLayoutBinding bind(@NonNull View rootView) {
    androidx.constraintlayout.widget.ConstraintLayout clMain = rootView.findViewById(R.id.clMain);
    android.widget.EditText etMobileNo = rootView.findViewById(R.id.etMobileNo);
    android.widget.TextView tvError = rootView.findViewById(R.id.tvError);
    android.widget.Button btnContinue = rootView.findViewById(R.id.btnContinue);
    return new EnterMobileNoFragLayoutBinding((android.widget.LinearLayout) rootView, clMain, etMobileNo, tvError, btnContinue);
  }
}
