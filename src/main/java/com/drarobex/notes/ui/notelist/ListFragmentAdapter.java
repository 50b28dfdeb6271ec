/*
 * A pager adapter that keeps three parallel lists of fragments, titles and CatTabView headers,
 * filled together by addFragment so that one index means the same page in each. A tab view is
 * built once when its page is added, with the unread count read from the fragment at that moment.
 * updateUnreadCounts later rewrites every tab's count by asking the fragments again through
 * getUnreadCount. CatTabLayout fetches these views through getTabView.
 */
package com.drarobex.notes.ui.notelist;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import androidx.legacy.app.FragmentPagerAdapter;

import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.ui.community.CommunityFragment;
import com.drarobex.notes.ui.contentsharing.ContentSharing;
import com.drarobex.notes.ui.notelist.grouplist.GroupListView;
import com.drarobex.notes.views.CatTabView;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the fragment adapter for the note list view page
 */
public class ListFragmentAdapter extends FragmentPagerAdapter {
    /**
     * The three lists below must stay the same length and order, because every index-based method
     * reads them in parallel.
     */
    private Context context;
    private List<String> titles;

    private List<Fragment> fragments;

    private List<CatTabView> tabViews;

    /**
     * Constructor for ListFragmentAdapter
     */
    public ListFragmentAdapter(Context c, FragmentManager fm) {
        super(fm);
        this.context = c;
        titles = new ArrayList<>();
        fragments = new ArrayList<>();
        tabViews = new ArrayList<>();
    }

    /**
     * Add fragment, title and tab view to respective array list
     */
    public void addFragment(Fragment fragment, String title) {
        // All three lists grow together here, which keeps the parallel-index invariant.
        fragments.add(fragment);
        titles.add(title);
        tabViews.add(createTabView(fragment, title));
    }

    public int indexOfTitle(String title) {
        // Returns -1 when the title is absent; with duplicate titles, the first page wins.
        return titles.indexOf(title);
    }

    public boolean containsTitle(String title) {
        return titles.contains(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * Returns "0" for fragment types it does not know. A count from GroupListView that is not a
     * string is turned into text by concatenation.
     */
    public String getUnreadCount(int index) {
        UoloLogger.info("ListFragmentAdapter", "getUnreadCount " + index);
        Fragment fragment = getItem(index);

        String unreadCntString = "0";
        // instanceof is already false for null, so the null checks do not change which branch
        // runs.
        if (fragment != null && fragment instanceof ContentSharing) {
            ContentSharing sharedLayout = (ContentSharing) fragment;
            unreadCntString = sharedLayout.getUnreadCount();
        } else if (fragment != null && fragment instanceof CommunityFragment) {
            CommunityFragment communityFragment = (CommunityFragment) fragment;
            unreadCntString = communityFragment.getUnreadCount();
        } else if (fragment != null && fragment instanceof GroupListView) {
            GroupListView groupListView = (GroupListView) fragment;
            unreadCntString = groupListView.getUnreadCount() + "";
        }

        return unreadCntString;
    }

    /**
     * Each fragment type is checked on its own; a fragment that matches none gets a header with no
     * unread count set.
     */
    private CatTabView createTabView(Fragment fragment, CharSequence title) {
        CatTabView ctv = new CatTabView(context);

        ctv.setHeaderText(title);

        if (fragment instanceof ContentSharing) {
            ctv.setUnreadCount(((ContentSharing) fragment).getUnreadCount());
        }

        if (fragment instanceof CommunityFragment) {
            UoloLogger.info("ListFragmentAdapter", "CommunityFragment is added :: " + ((CommunityFragment) fragment).getUnreadCount());
            ctv.setUnreadCount(((CommunityFragment) fragment).getUnreadCount());
        }

        if (fragment instanceof GroupListView) {
            ctv.setUnreadCount(((GroupListView) fragment).getUnreadCount() + "");
        }

        return ctv;
    }

    public CatTabView getTabView(int index) {
        return tabViews.get(index);
    }

    public void updateUnreadCounts() {
        UoloLogger.info("ListFragmentAdapter", "updateUnreadCounts");
        for (int i = 0; i < getCount(); i++) {
            // The same index reaches both tabViews and fragments, which relies on the lists being
            // parallel.
            tabViews.get(i).setUnreadCount(getUnreadCount(i));
        }
    }
}
