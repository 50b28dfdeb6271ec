// Stand-in for the library MaterialDrawer 3.x (com.mikepenz.materialdrawer.DrawerBuilder): builds a Drawer: moves the activity's content into a DrawerLayout and adds the sliding list
// (account header on top, the items, then the footer), opened by the toolbar's drawer toggle.
package com.mikepenz.materialdrawer;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import com.mikepenz.materialdrawer.accountswitcher.AccountHeader;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import java.util.ArrayList;
import java.util.Collections;

public class DrawerBuilder {
    private Activity activity;
    private Toolbar toolbar;
    private AccountHeader accountHeader;
    private View footer;
    private ViewGroup stickyFooter;
    /**
     * A fixed 280 dp default; the library instead works out a default width from the screen size
     * when none is given.
     */
    private int widthDp = 280;
    private final ArrayList<IDrawerItem> items = new ArrayList<>();
    private Drawer.OnDrawerItemClickListener listener;

    public DrawerBuilder withActivity(Activity activity) { this.activity = activity; return this; }
    public DrawerBuilder withToolbar(Toolbar toolbar) { this.toolbar = toolbar; return this; }
    public DrawerBuilder withDrawerWidthDp(int widthDp) { this.widthDp = widthDp; return this; }
    public DrawerBuilder withAccountHeader(AccountHeader accountHeader) { this.accountHeader = accountHeader; return this; }
    public DrawerBuilder withFooter(View footer) { this.footer = footer; return this; }
    public DrawerBuilder withStickyFooter(ViewGroup stickyFooter) { this.stickyFooter = stickyFooter; return this; }
    public DrawerBuilder addDrawerItems(IDrawerItem... drawerItems) { Collections.addAll(items, drawerItems); return this; }
    public DrawerBuilder withOnDrawerItemClickListener(Drawer.OnDrawerItemClickListener l) { listener = l; return this; }

    public Drawer build() {
        // With no activity set this fails with a NullPointerException, while the library checks
        // first and throws its own RuntimeException asking for an activity.
        ViewGroup content = activity.findViewById(android.R.id.content);
        View root = content.getChildAt(0);
        DrawerLayout layout = new DrawerLayout(activity);
        if (root != null) {
            content.removeView(root);
            layout.addView(root, new DrawerLayout.LayoutParams(-1, -1));
        }
        LinearLayout slider = new LinearLayout(activity);
        slider.setOrientation(LinearLayout.VERTICAL);
        slider.setBackgroundColor(Color.WHITE);
        slider.setClickable(true);
        ListView list = new ListView(activity);
        list.setDivider(null);
        if (accountHeader != null) list.addHeaderView(accountHeader.getView(), null, false);
        if (footer != null) list.addFooterView(footer, null, false);
        slider.addView(list, new LinearLayout.LayoutParams(-1, 0, 1f));
        if (stickyFooter != null) slider.addView(stickyFooter, new LinearLayout.LayoutParams(-1, -2));
        int width = (int) (widthDp * activity.getResources().getDisplayMetrics().density);
        layout.addView(slider, new DrawerLayout.LayoutParams(width, -1, Gravity.START));
        content.addView(layout, new ViewGroup.LayoutParams(-1, -1));
        if (toolbar != null) {
            // The open and close descriptions for accessibility are the platform's generic ok and
            // cancel strings, not the library's own drawer open and close strings.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(activity, layout, toolbar, android.R.string.ok, android.R.string.cancel);
            layout.addDrawerListener(toggle);
            toggle.syncState();
        }
        Drawer drawer = new Drawer(layout, slider, list, items, listener);
        if (accountHeader != null) accountHeader.setDrawer(drawer);
        return drawer;
    }
}
