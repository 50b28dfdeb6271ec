/*
 * Keeps one inflated tab view per adapter page inside a horizontal strip, built only when
 * setViewPager is called. Tab clicks move the pager, and the pager's page-change listener calls
 * markSelected, which sets the selected state and background colour of every tab. The tab layout,
 * its text id, the even-distribution flag and the colours must be set before setViewPager, since
 * the tabs are built from them only then.
 */
package com.veldeto.smartparent.navdrawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs above a ViewPager: one tab per page (its page title in the custom tab view),
 * tapping a tab shows its page, and the selected tab is marked with the indicator colour.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final LinearLayout tabStrip;
    private boolean distributeEvenly;
    private int[] indicatorColors = {0xff33b5e5};
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private ViewPager viewPager;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill-viewport stretches the strip to at least the scroll view's width, which the weights
        // set under distributeEvenly need in order to share it.
        setFillViewport(true);
        tabStrip = new LinearLayout(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setSelectedIndicatorColors(int... colors) {
        indicatorColors = colors;
    }

    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    /**
     * Passing null clears the tabs and adds no listener; a non-null pager must already have its
     * adapter.
     */
    public void setViewPager(ViewPager viewPager) {
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    markSelected(position);
                }
            });
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Inflating with the strip as parent but not attached gives the view LinearLayout
            // params, which the cast below relies on.
            View tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
            TextView tabTitleView = (TextView) tabView.findViewById(tabViewTextViewId);
            if (distributeEvenly) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                // Zero width with weight 1 gives each tab an equal share, e.g. four tabs on a
                // 400-pixel strip get 100 each.
                lp.width = 0;
                lp.weight = 1;
            }
            tabTitleView.setText(adapter.getPageTitle(i));
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tabView);
        }
        // Marks the pager's current page right away, since no page-change event fires for it.
        markSelected(viewPager.getCurrentItem());
    }

    private void markSelected(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tab = tabStrip.getChildAt(i);
            tab.setSelected(i == position);
            // The colour is picked by tab index, so with three colours tab 4 uses colors[1]; every
            // other tab gets 0, a transparent background.
            tab.setBackgroundColor(i == position ? indicatorColors[i % indicatorColors.length] : 0);
        }
    }
}
