// Written by hand as the view-binding generator would for res/layout/otp_verification_frag_layout.xml (the build has no generator).
package com.drarobex.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.drarobex.onboarding.R;

/**
 * Holds the thirteen views below the LinearLayout root of one otp_verification_frag_layout tree as
 * final fields. They are found once in bind and read directly afterwards.
 */
public final class OtpVerificationFragLayoutBinding implements ViewBinding {
  @NonNull
  private final android.widget.LinearLayout rootView;

  /**
   * A ConstraintLayout nested under the root, so it is a different view from getRoot.
   */
  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout clMain;

  @NonNull
  public final android.widget.ImageView btnBack;

  @NonNull
  public final android.widget.TextView tvUserMobileNo;

  @NonNull
  public final android.widget.TextView tvChange;

  /**
   * The first of four separate AppCompatEditText fields, named first to fourth. The binding only
   * holds them and neither joins their text nor moves focus between them.
   */
  @NonNull
  public final androidx.appcompat.widget.AppCompatEditText etvOtpFirst;

  @NonNull
  public final androidx.appcompat.widget.AppCompatEditText etvOtpSecond;

  @NonNull
  public final androidx.appcompat.widget.AppCompatEditText etvOtpThird;

  @NonNull
  public final androidx.appcompat.widget.AppCompatEditText etvOtpFourth;

  @NonNull
  public final android.widget.TextView tvOtpError;

  @NonNull
  public final android.widget.ImageView ivClock;

  @NonNull
  public final android.widget.TextView tvClockValue;

  /**
   * Declared as a TextView despite the name, so callers get only TextView methods without a cast;
   * any click listener still comes from View.
   */
  @NonNull
  public final android.widget.TextView btnResend;

  @NonNull
  public final android.widget.Button btnVerify;

  /**
   * Takes the root and the thirteen views in field order, and bind passes them in that order.
   * Adding or removing a view means changing the field, this list and the bind lookup together.
   */
  private OtpVerificationFragLayoutBinding(@NonNull android.widget.LinearLayout rootView, @NonNull androidx.constraintlayout.widget.ConstraintLayout clMain, @NonNull android.widget.ImageView btnBack, @NonNull android.widget.TextView tvUserMobileNo, @NonNull android.widget.TextView tvChange, @NonNull androidx.appcompat.widget.AppCompatEditText etvOtpFirst, @NonNull androidx.appcompat.widget.AppCompatEditText etvOtpSecond, @NonNull androidx.appcompat.widget.AppCompatEditText etvOtpThird, @NonNull androidx.appcompat.widget.AppCompatEditText etvOtpFourth, @NonNull android.widget.TextView tvOtpError, @NonNull android.widget.ImageView ivClock, @NonNull android.widget.TextView tvClockValue, @NonNull android.widget.TextView btnResend, @NonNull android.widget.Button btnVerify) {
    this.rootView = rootView;
    this.clMain = clMain;
    this.btnBack = btnBack;
    this.tvUserMobileNo = tvUserMobileNo;
    this.tvChange = tvChange;
    this.etvOtpFirst = etvOtpFirst;
    this.etvOtpSecond = etvOtpSecond;
    this.etvOtpThird = etvOtpThird;
    this.etvOtpFourth = etvOtpFourth;
    this.tvOtpError = tvOtpError;
    this.ivClock = ivClock;
    this.tvClockValue = tvClockValue;
    this.btnResend = btnResend;
    this.btnVerify = btnVerify;
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root's layout_ attributes build no LayoutParams until a container
   * adds it.
   */
  @NonNull
  public static OtpVerificationFragLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The tree is inflated unattached so parent only shapes LayoutParams, then added by hand when
   * attachToParent is true. That path needs a non-null parent or addView throws a
   * NullPointerException.
   */
  @NonNull
  public static OtpVerificationFragLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.otp_verification_frag_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OtpVerificationFragLayoutBinding bind(@NonNull View rootView) {
    androidx.constraintlayout.widget.ConstraintLayout clMain = rootView.findViewById(R.id.clMain);
    android.widget.ImageView btnBack = rootView.findViewById(R.id.btnBack);
    android.widget.TextView tvUserMobileNo = rootView.findViewById(R.id.tvUserMobileNo);
    android.widget.TextView tvChange = rootView.findViewById(R.id.tvChange);
    androidx.appcompat.widget.AppCompatEditText etvOtpFirst = rootView.findViewById(R.id.etvOtpFirst);
    androidx.appcompat.widget.AppCompatEditText etvOtpSecond = rootView.findViewById(R.id.etvOtpSecond);
    androidx.appcompat.widget.AppCompatEditText etvOtpThird = rootView.findViewById(R.id.etvOtpThird);
    androidx.appcompat.widget.AppCompatEditText etvOtpFourth = rootView.findViewById(R.id.etvOtpFourth);
    android.widget.TextView tvOtpError = rootView.findViewById(R.id.tvOtpError);
    android.widget.ImageView ivClock = rootView.findViewById(R.id.ivClock);
    android.widget.TextView tvClockValue = rootView.findViewById(R.id.tvClockValue);
    android.widget.TextView btnResend = rootView.findViewById(R.id.btnResend);
    android.widget.Button btnVerify = rootView.findViewById(R.id.btnVerify);
    return new OtpVerificationFragLayoutBinding((android.widget.LinearLayout) rootView, clMain, btnBack, tvUserMobileNo, tvChange, etvOtpFirst, etvOtpSecond, etvOtpThird, etvOtpFourth, tvOtpError, ivClock, tvClockValue, btnResend, btnVerify);
  }
}
