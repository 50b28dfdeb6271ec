/*
 * A TabLayout that, when given a ListFragmentAdapter, swaps each default tab's content for the
 * adapter's prebuilt CatTabView and copies the selection state onto it. getTabAt is overridden so
 * that a failing lookup builds a tab from the same adapter and inserts it; that fallback depends
 * on setTabsFromPagerAdapter having stored the adapter first. equalizeTabWidths gives every tab an
 * equal layout weight.
 */
package com.drarobex.notes.ui.notelist;

import android.content.Context;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.views.CatTabView;

public class CatTabLayout extends TabLayout {

  ListFragmentAdapter adapter;

  public CatTabLayout(Context context) {
    super(context);
  }

  public CatTabLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CatTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override public void setTabsFromPagerAdapter(PagerAdapter adapter) {
    // The superclass builds plain tabs first, and the loop then dresses them. Adapters of any
    // other type keep the default tabs.
    super.setTabsFromPagerAdapter(adapter);

    if (adapter instanceof ListFragmentAdapter) {
      this.adapter = (ListFragmentAdapter) adapter;
      int tc = this.adapter.getCount();

      for (int i = 0; i < tc; i++){
        Tab tab = getTabAt(i);
        if (tab != null){
          CatTabView tabView = this.adapter.getTabView(i);
          tab.setCustomView(tabView);
          // A custom view does not pick up the tab's selected state by itself, so the currently
          // selected tab's view is marked by hand.
          if(tab.isSelected()){
            tabView.setSelected(true);
          }
        }
      }
    }
  }

  @Override public Tab getTabAt(int index) {
    Tab newTab = null;
    try {
      newTab = super.getTabAt(index);
    } catch (Exception e){
      // If the normal lookup throws, a tab is created from the adapter's view and title and
      // inserted at that index, so callers still get a tab back.
      newTab = newTab().setCustomView(adapter.getTabView(index));
      newTab.setText(adapter.getPageTitle(index));
      addTab(newTab, index);
    }
    return newTab;
  }

  public void equalizeTabWidths(){
    UoloLogger.info("CatTabLayout", "allotEachTabWithEqualWidth");
    // Assumes the first child is the strip that holds one view per tab with LinearLayout params;
    // weight 1 on each splits the width evenly.
    ViewGroup slidingTabStrip = (ViewGroup) getChildAt(0);
    //allot each tab with equal weight
    for (int i = 0; i < getTabCount(); i++) {
      View tab = slidingTabStrip.getChildAt(i);
      LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tab.getLayoutParams();
      layoutParams.weight = 1;
      tab.setLayoutParams(layoutParams);
    }
  }
}
