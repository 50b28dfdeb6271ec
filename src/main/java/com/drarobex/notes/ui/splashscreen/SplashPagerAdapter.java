/*
 * Supplies a fixed number of splash pages to a view pager and builds each page as a new fragment
 * for its position.
 */
package com.drarobex.notes.ui.splashscreen;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class SplashPagerAdapter extends FragmentStatePagerAdapter {

    private int count;

    public SplashPagerAdapter(FragmentManager fm, int count) {
        super(fm);
        this.count = count;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        // The position becomes the page index that selects the fragment's image and texts, so
        // count must not exceed the four entries of each splash array.
        Fragment fragment = SplashParallaxFragment.newInstance(position);
        return fragment;

    }

    // No page state is kept across restores.
    @Override
    public Parcelable saveState() {
        return null;
    }
}
