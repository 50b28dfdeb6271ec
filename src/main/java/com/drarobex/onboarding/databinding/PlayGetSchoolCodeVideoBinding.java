// Written by hand as the view-binding generator would for res/layout/play_get_school_code_video.xml (the build has no generator).
package com.drarobex.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.drarobex.onboarding.R;

/**
 * Holds the inner container, close icon, progress bar and video view of one
 * play_get_school_code_video tree, each found once in bind.
 */
public final class PlayGetSchoolCodeVideoBinding implements ViewBinding {
  @NonNull
  private final android.widget.LinearLayout rootView;

  /**
   * A ConstraintLayout below the LinearLayout root, not the view getRoot returns.
   */
  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout clMain;

  @NonNull
  public final android.widget.ImageView btnClose;

  @NonNull
  public final android.widget.ProgressBar progressBar;

  /**
   * An ExoPlayer PlayerView, which renders nothing until a Player is set on it; this binding sets
   * none.
   */
  @NonNull
  public final com.google.android.exoplayer2.ui.PlayerView pvPlayVideo;

  /**
   * Private, so only bind creates instances, after all four lookups.
   */
  private PlayGetSchoolCodeVideoBinding(@NonNull android.widget.LinearLayout rootView, @NonNull androidx.constraintlayout.widget.ConstraintLayout clMain, @NonNull android.widget.ImageView btnClose, @NonNull android.widget.ProgressBar progressBar, @NonNull com.google.android.exoplayer2.ui.PlayerView pvPlayVideo) {
    this.rootView = rootView;
    this.clMain = clMain;
    this.btnClose = btnClose;
    this.progressBar = progressBar;
    this.pvPlayVideo = pvPlayVideo;
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Without a parent, the root's layout_ attributes give no LayoutParams until a container adds
   * it.
   */
  @NonNull
  public static PlayGetSchoolCodeVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is handed to the inflater only for LayoutParams, and the root is added by hand if
   * attachToParent is true. A null parent in that case throws at addView.
   */
  @NonNull
  public static PlayGetSchoolCodeVideoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.play_get_school_code_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * An absent id leaves its field null, and a root other than a LinearLayout throws
   * ClassCastException. The layout's ids and root type have to match these lookups.
   */
  @NonNull
  public static PlayGetSchoolCodeVideoBinding bind(@NonNull View rootView) {
    androidx.constraintlayout.widget.ConstraintLayout clMain = rootView.findViewById(R.id.clMain);
    android.widget.ImageView btnClose = rootView.findViewById(R.id.btnClose);
    android.widget.ProgressBar progressBar = rootView.findViewById(R.id.progressBar);
    com.google.android.exoplayer2.ui.PlayerView pvPlayVideo = rootView.findViewById(R.id.pvPlayVideo);
    return new PlayGetSchoolCodeVideoBinding((android.widget.LinearLayout) rootView, clMain, btnClose, progressBar, pvPlayVideo);
  }
}
