/*
 * Serves the media gallery pages straight from the fragment list passed in, in list order, with
 * the page count equal to the list's size.
 */
package com.drarobex.notes.ui.channel;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

class MediaPagerAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments;
    public MediaPagerAdapter(@NonNull FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
