// Written by hand as the view-binding generator would for res/layout/student_item.xml (the build has no generator).
package com.drarobex.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.drarobex.onboarding.R;

/**
 * Holds view references for one student_item row: a ConstraintLayout, two image views, two
 * CircularStatusView views and two text views. All are found once in bind and reused afterwards.
 */
public final class StudentItemBinding implements ViewBinding {
  @NonNull
  private final android.widget.LinearLayout rootView;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout clStudentItem;

  @NonNull
  public final android.widget.ImageView ivAvatar;

  @NonNull
  public final android.widget.ImageView ivStudentAvatar;

  /**
   * circularStatusView and ivLetterTile share the CircularStatusView type and are looked up under
   * separate ids.
   */
  @NonNull
  public final com.devlomi.circularstatusview.CircularStatusView circularStatusView;

  @NonNull
  public final com.devlomi.circularstatusview.CircularStatusView ivLetterTile;

  @NonNull
  public final android.widget.TextView tvStudentName;

  @NonNull
  public final android.widget.TextView tvMobileNo;

  /**
   * The fields are public final, so callers read them directly and cannot replace a view after
   * bind.
   */
  private StudentItemBinding(@NonNull android.widget.LinearLayout rootView, @NonNull androidx.constraintlayout.widget.ConstraintLayout clStudentItem, @NonNull android.widget.ImageView ivAvatar, @NonNull android.widget.ImageView ivStudentAvatar, @NonNull com.devlomi.circularstatusview.CircularStatusView circularStatusView, @NonNull com.devlomi.circularstatusview.CircularStatusView ivLetterTile, @NonNull android.widget.TextView tvStudentName, @NonNull android.widget.TextView tvMobileNo) {
    this.rootView = rootView;
    this.clStudentItem = clStudentItem;
    this.ivAvatar = ivAvatar;
    this.ivStudentAvatar = ivStudentAvatar;
    this.circularStatusView = circularStatusView;
    this.ivLetterTile = ivLetterTile;
    this.tvStudentName = tvStudentName;
    this.tvMobileNo = tvMobileNo;
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StudentItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no LayoutParams from a container. The overload that takes a
    // parent keeps the row's layout_ sizes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StudentItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false in the inflater call, so it returns the row view rather than the parent.
    // parent still supplies LayoutParams for the root.
    View root = inflater.inflate(R.layout.student_item, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StudentItemBinding bind(@NonNull View rootView) {
    // Each lookup searches rootView's subtree by id. The same ids can appear in many separately
    // inflated rows because each row is searched on its own.
    androidx.constraintlayout.widget.ConstraintLayout clStudentItem = rootView.findViewById(R.id.clStudentItem);
    android.widget.ImageView ivAvatar = rootView.findViewById(R.id.ivAvatar);
    android.widget.ImageView ivStudentAvatar = rootView.findViewById(R.id.ivStudentAvatar);
    com.devlomi.circularstatusview.CircularStatusView circularStatusView = rootView.findViewById(R.id.circularStatusView);
    com.devlomi.circularstatusview.CircularStatusView ivLetterTile = rootView.findViewById(R.id.ivLetterTile);
    android.widget.TextView tvStudentName = rootView.findViewById(R.id.tvStudentName);
    android.widget.TextView tvMobileNo = rootView.findViewById(R.id.tvMobileNo);
    // Arguments must follow the constructor's parameter order. The two ImageView parameters sit
    // side by side, as do the two CircularStatusView parameters, so a swap between them would
    // still compile.
    return new StudentItemBinding((android.widget.LinearLayout) rootView, clStudentItem, ivAvatar, ivStudentAvatar, circularStatusView, ivLetterTile, tvStudentName, tvMobileNo);
  }
}
