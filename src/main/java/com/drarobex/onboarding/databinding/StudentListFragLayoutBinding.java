// Written by hand as the view-binding generator would for res/layout/student_list_frag_layout.xml (the build has no generator).
package com.drarobex.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.drarobex.onboarding.R;

/**
 * Binds student_list_frag_layout: a ConstraintLayout, two ImageViews, two TextViews named
 * btnSelectClass and btnChangeClass, a horizontal scroller, a LinearLayout container, the student
 * RecyclerView, a Group and a Button.
 */
public final class StudentListFragLayoutBinding implements ViewBinding {
  @NonNull
  private final android.widget.LinearLayout rootView;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout clMain;

  @NonNull
  public final android.widget.ImageView btnBack;

  @NonNull
  public final android.widget.ImageView btnSearch;

  /**
   * btnSelectClass and btnChangeClass are TextViews, not Buttons, so only TextView members are
   * available on them.
   */
  @NonNull
  public final android.widget.TextView btnSelectClass;

  @NonNull
  public final android.widget.TextView btnChangeClass;

  @NonNull
  public final android.widget.HorizontalScrollView horizontal;

  /**
   * selectedUsersContainer is a plain LinearLayout reference. This class adds and removes no
   * children, so anything shown in it is added by the caller.
   */
  @NonNull
  public final android.widget.LinearLayout selectedUsersContainer;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView rvStudentList;

  /**
   * A ConstraintLayout Group: setting its visibility changes every view it references in the
   * layout, so one call shows or hides them all at once.
   */
  @NonNull
  public final androidx.constraintlayout.widget.Group groupEmptyView;

  @NonNull
  public final android.widget.Button btnContinue;

  /**
   * Takes eleven parameters and stores them one to one. The constructor is private, so bind is the
   * only place they are filled.
   */
  private StudentListFragLayoutBinding(@NonNull android.widget.LinearLayout rootView, @NonNull androidx.constraintlayout.widget.ConstraintLayout clMain, @NonNull android.widget.ImageView btnBack, @NonNull android.widget.ImageView btnSearch, @NonNull android.widget.TextView btnSelectClass, @NonNull android.widget.TextView btnChangeClass, @NonNull android.widget.HorizontalScrollView horizontal, @NonNull android.widget.LinearLayout selectedUsersContainer, @NonNull androidx.recyclerview.widget.RecyclerView rvStudentList, @NonNull androidx.constraintlayout.widget.Group groupEmptyView, @NonNull android.widget.Button btnContinue) {
    this.rootView = rootView;
    this.clMain = clMain;
    this.btnBack = btnBack;
    this.btnSearch = btnSearch;
    this.btnSelectClass = btnSelectClass;
    this.btnChangeClass = btnChangeClass;
    this.horizontal = horizontal;
    this.selectedUsersContainer = selectedUsersContainer;
    this.rvStudentList = rvStudentList;
    this.groupEmptyView = groupEmptyView;
    this.btnContinue = btnContinue;
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    // Returns the top LinearLayout given to bind.
    return rootView;
  }

  @NonNull
  public static StudentListFragLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument inflate with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StudentListFragLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false, so the inflater returns this layout's root rather than parent. parent is
    // used only for LayoutParams.
    View root = inflater.inflate(R.layout.student_list_frag_layout, parent, false);
    if (attachToParent) {
      // Only reached when attachToParent is true, which requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StudentListFragLayoutBinding bind(@NonNull View rootView) {
    // Lookups by id search only under rootView. Each declared type here must match the view class
    // in the XML, or the assignment throws ClassCastException.
    androidx.constraintlayout.widget.ConstraintLayout clMain = rootView.findViewById(R.id.clMain);
    android.widget.ImageView btnBack = rootView.findViewById(R.id.btnBack);
    android.widget.ImageView btnSearch = rootView.findViewById(R.id.btnSearch);
    android.widget.TextView btnSelectClass = rootView.findViewById(R.id.btnSelectClass);
    android.widget.TextView btnChangeClass = rootView.findViewById(R.id.btnChangeClass);
    android.widget.HorizontalScrollView horizontal = rootView.findViewById(R.id.horizontal);
    android.widget.LinearLayout selectedUsersContainer = rootView.findViewById(R.id.selectedUsersContainer);
    androidx.recyclerview.widget.RecyclerView rvStudentList = rootView.findViewById(R.id.rvStudentList);
    androidx.constraintlayout.widget.Group groupEmptyView = rootView.findViewById(R.id.groupEmptyView);
    android.widget.Button btnContinue = rootView.findViewById(R.id.btnContinue);
    // The cast of rootView requires a LinearLayout at the top of the layout.
    return new StudentListFragLayoutBinding((android.widget.LinearLayout) rootView, clMain, btnBack, btnSearch, btnSelectClass, btnChangeClass, horizontal, selectedUsersContainer, rvStudentList, groupEmptyView, btnContinue);
  }
}
