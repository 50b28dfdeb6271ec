// Stand-in for the library MaterialDrawer 3.x (com.mikepenz.materialdrawer.model.DividerDrawerItem): a thin grey line between drawer rows; not clickable.
package com.mikepenz.materialdrawer.model;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

public class DividerDrawerItem implements IDrawerItem {
    @Override
    public String getType() { return "DIVIDER_ITEM"; }

    @Override
    public boolean isEnabled() { return false; }

    @Override
    public View convertView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        // Builds a new line view on every call and ignores convertView, where the library inflates
        // its divider layout once and reuses the recycled view.
        View line = new View(parent.getContext());
        line.setBackgroundColor(0x1f000000);
        line.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                Math.max(1, (int) parent.getContext().getResources().getDisplayMetrics().density)));
        return line;
    }
}
