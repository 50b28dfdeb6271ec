// Stand-in for the library MaterialDrawer 3.x (com.mikepenz.materialdrawer) (adapter.BaseDrawerAdapter): the list adapter base of the drawer.
package com.mikepenz.materialdrawer.adapter;

import android.widget.BaseAdapter;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import java.util.ArrayList;
import java.util.LinkedHashSet;

public abstract class BaseDrawerAdapter extends BaseAdapter {
    public abstract ArrayList<IDrawerItem> getDrawerItems();

    public abstract void setDrawerItems(ArrayList<IDrawerItem> drawerItems);

    public abstract LinkedHashSet<String> getTypeMapper();

    public abstract void setTypeMapper(LinkedHashSet<String> typeMapper);

    public abstract void resetAnimation();

    /** Maps each item type to a view type, then redraws the list. */
    public void dataUpdated() {
        LinkedHashSet<String> types = new LinkedHashSet<>();
        if (getDrawerItems() != null) {
            for (IDrawerItem item : getDrawerItems()) types.add(item.getType());
        }
        setTypeMapper(types);
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 8;
    }

    @Override
    public int getItemViewType(int position) {
        IDrawerItem item = (IDrawerItem) getItem(position);
        int i = 0;
        if (item != null && getTypeMapper() != null) {
            for (String type : getTypeMapper()) {
                if (type.equals(item.getType())) return Math.min(i, 7);
                i++;
            }
        }
        return 0;
    }
}
