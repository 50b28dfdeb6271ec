/*
 * Supplies a fixed number of splash pages and creates a new ParallaxFragment for a position
 * whenever the pager asks for one; the state adapter can later destroy and rebuild these
 * fragments.
 */
package com.drarobex.notes.ui.splashscreen;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Initial PagerAdapter for the SplashFragments
 */
public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Must not exceed the seven entries in the Constants tables.
     */
    private final int pageCount;

    public ScreenSlidePagerAdapter(FragmentManager fm, int pageCount) {

        super(fm);
        this.pageCount = pageCount;

    }

    @Override
    public Fragment getItem(int position) {

        return ParallaxFragment.newInstance(position);

    }

    @Override
    public int getCount() {

        return this.pageCount;

    }

}
