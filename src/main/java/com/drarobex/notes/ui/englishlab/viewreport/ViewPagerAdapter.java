/*
 * Feeds ViewPager2 from a fragment list built by the caller: page n shows the fragment at index n,
 * and the page count is the list size.
 */
package com.drarobex.notes.ui.englishlab.viewreport;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

/**
 * View Pager Adapter
 */
public class ViewPagerAdapter extends FragmentStateAdapter {
    /**
     * The caller's list is stored by reference, so that list decides the pages; it must hold a
     * fragment at every index below getItemCount.
     */
    private ArrayList<Fragment> fragments;

    public ViewPagerAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle, ArrayList<Fragment> tabFragments, ArrayList<String> tabTitles) {
        super(fragmentManager, lifecycle);
        this.fragments = tabFragments;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

}
