// Written by hand as the view-binding generator would for res/layout/school_associate_info_frag_layout.xml (the build has no generator).
package com.drarobex.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.drarobex.onboarding.R;

/**
 * Holds the back icon, two text views and two buttons of one school_associate_info_frag_layout
 * tree. Each is found once in bind and kept as a final field for direct reads.
 */
public final class SchoolAssociateInfoFragLayoutBinding implements ViewBinding {
  @NonNull
  private final android.widget.LinearLayout rootView;

  @NonNull
  public final android.widget.ImageView ivBack;

  @NonNull
  public final android.widget.TextView tvMobileNo;

  @NonNull
  public final android.widget.TextView tvAssociateInfo;

  @NonNull
  public final android.widget.Button btnContinueWith;

  @NonNull
  public final android.widget.Button btnLoginWithRegNo;

  /**
   * Private, so only bind creates an instance, passing the five views in field order. A new view
   * has to be added to the field list, this constructor and bind together.
   */
  private SchoolAssociateInfoFragLayoutBinding(@NonNull android.widget.LinearLayout rootView, @NonNull android.widget.ImageView ivBack, @NonNull android.widget.TextView tvMobileNo, @NonNull android.widget.TextView tvAssociateInfo, @NonNull android.widget.Button btnContinueWith, @NonNull android.widget.Button btnLoginWithRegNo) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.tvMobileNo = tvMobileNo;
    this.tvAssociateInfo = tvAssociateInfo;
    this.btnContinueWith = btnContinueWith;
    this.btnLoginWithRegNo = btnLoginWithRegNo;
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Calls the three-argument form with no parent, so the root's layout_ attributes yield no
   * LayoutParams until a container adds it.
   */
  @NonNull
  public static SchoolAssociateInfoFragLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation runs with attachToRoot false so parent only supplies LayoutParams, and the root is
   * added by hand when attachToParent is true. That needs a non-null parent, or addView throws a
   * NullPointerException.
   */
  @NonNull
  public static SchoolAssociateInfoFragLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.school_associate_info_frag_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SchoolAssociateInfoFragLayoutBinding bind(@NonNull View rootView) {
    android.widget.ImageView ivBack = rootView.findViewById(R.id.ivBack);
    android.widget.TextView tvMobileNo = rootView.findViewById(R.id.tvMobileNo);
    android.widget.TextView tvAssociateInfo = rootView.findViewById(R.id.tvAssociateInfo);
    android.widget.Button btnContinueWith = rootView.findViewById(R.id.btnContinueWith);
    android.widget.Button btnLoginWithRegNo = rootView.findViewById(R.id.btnLoginWithRegNo);
    return new SchoolAssociateInfoFragLayoutBinding((android.widget.LinearLayout) rootView, ivBack, tvMobileNo, tvAssociateInfo, btnContinueWith, btnLoginWithRegNo);
  }
}
