// Written by hand as the view-binding generator would for res/layout/fragment_search_student.xml (the build has no generator).
package com.drarobex.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.drarobex.onboarding.R;

/**
 * Holds the back icon, search field and list of one fragment_search_student tree, each found once
 * in bind, so later code reaches them without new lookups.
 */
public final class FragmentSearchStudentBinding implements ViewBinding {
  @NonNull
  private final android.widget.LinearLayout rootView;

  @NonNull
  public final android.widget.ImageView ivBack;

  @NonNull
  public final android.widget.EditText etSearch;

  /**
   * The RecyclerView draws no items until an adapter is set on it; the binding only holds the
   * reference.
   */
  @NonNull
  public final androidx.recyclerview.widget.RecyclerView recyclerView;

  /**
   * Private, so each instance comes from bind with all three views already looked up.
   */
  private FragmentSearchStudentBinding(@NonNull android.widget.LinearLayout rootView, @NonNull android.widget.ImageView ivBack, @NonNull android.widget.EditText etSearch, @NonNull androidx.recyclerview.widget.RecyclerView recyclerView) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.etSearch = etSearch;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Uses no parent, so the root's layout_ attributes yield no LayoutParams until a container adds
   * it.
   */
  @NonNull
  public static FragmentSearchStudentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false, keeping parent only for LayoutParams, then calls addView
   * itself when asked. Asking with a null parent throws there.
   */
  @NonNull
  public static FragmentSearchStudentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_search_student, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findViewById gives null for an absent id, and the cast needs a LinearLayout root, so both the
   * ids and the root type in the layout have to stay as they are.
   */
  @NonNull
  public static FragmentSearchStudentBinding bind(@NonNull View rootView) {
    android.widget.ImageView ivBack = rootView.findViewById(R.id.ivBack);
    android.widget.EditText etSearch = rootView.findViewById(R.id.etSearch);
    androidx.recyclerview.widget.RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
    return new FragmentSearchStudentBinding((android.widget.LinearLayout) rootView, ivBack, etSearch, recyclerView);
  }
}
