/*
 * Builds one splash page. It inflates the page layout, sets the sub text and the bottom text from
 * the string ids at its page index, and loads the image at that index with Glide.
 */
package com.drarobex.notes.ui.splashscreen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.drarobex.notes.R;

public class SplashParallaxFragment extends Fragment {

  private int pageIndex = 0;

  public static SplashParallaxFragment newInstance(int position) {
    SplashParallaxFragment splashParallaxFragment = new SplashParallaxFragment();
    // The index is set on the instance right after construction, before the view is created,
    // because onCreateView reads it.
    splashParallaxFragment.setPageIndex(position);
    return splashParallaxFragment;
  }

  public void setPageIndex(int position) {
    pageIndex = position;
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_parallax_layout_new, container, false);

    TextView tvSubText = (TextView) view.findViewById(R.id.parallax_subtextview);
    TextView tvBottomText = (TextView) view.findViewById(R.id.bottom_textview);
    // Each splash array has four entries, so pageIndex must be 0 to 3; an index of 4 would throw
    // ArrayIndexOutOfBoundsException.
    tvSubText.setText(SplashScreenConstants.PARALLAX_SUBTEXTS[pageIndex]);
    tvBottomText.setText(SplashScreenConstants.PARALLAX_BOTTOM_TEXTS[pageIndex]);

    ImageView imageView = (ImageView) view.findViewById(R.id.parallax_imageview);
    // A white placeholder shows until the image loads, and skipMemoryCache keeps the image out of
    // Glide's memory cache.
    Glide.with(this)
        .load(SplashScreenConstants.PARALLAX_IMAGES[pageIndex])
        .placeholder(R.color.white)
        .skipMemoryCache(true).into(imageView);

    return view;
  }
}
