// Stand-in for the library MaterialDrawer 3.x (com.mikepenz.materialdrawer.Drawer): the built drawer: a DrawerLayout around the activity's content with a list of items; positions
// given to the click listener and to setSelection are item indexes (the account header is not counted).
package com.mikepenz.materialdrawer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.mikepenz.materialdrawer.adapter.BaseDrawerAdapter;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;

public class Drawer {
    private final DrawerLayout drawerLayout;
    private final View slider;
    private final ListView listView;
    private final ItemAdapter adapter;
    private final OnDrawerItemClickListener onDrawerItemClickListener;
    private int selection = -1;

    Drawer(DrawerLayout drawerLayout, View slider, ListView listView, ArrayList<IDrawerItem> items, OnDrawerItemClickListener listener) {
        this.drawerLayout = drawerLayout;
        this.slider = slider;
        this.listView = listView;
        this.onDrawerItemClickListener = listener;
        adapter = new ItemAdapter(LayoutInflater.from(listView.getContext()));
        adapter.setDrawerItems(items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, pos, id) -> {
            int position = pos - listView.getHeaderViewsCount();
            if (position < 0 || position >= adapter.getCount()) return;
            select(position);
            if (onDrawerItemClickListener == null
                    || !onDrawerItemClickListener.onItemClick(parent, view, position, id, adapter.items.get(position))) {
                closeDrawer();
            }
        });
    }

    private void select(int position) {
        selection = position;
        adapter.notifyDataSetChanged();
    }

    public void closeDrawer() { drawerLayout.closeDrawer(slider); }
    public boolean isDrawerOpen() { return drawerLayout.isDrawerOpen(slider); }

    public boolean setSelection(int position) { return setSelection(position, true); }

    public boolean setSelection(int position, boolean fireOnClick) {
        if (position < 0 || position >= adapter.getCount()) return false;
        select(position);
        if (fireOnClick && onDrawerItemClickListener != null) {
            onDrawerItemClickListener.onItemClick(listView, null, position, position, adapter.items.get(position));
        }
        return true;
    }

    public void removeAllItems() {
        adapter.items.clear();
        adapter.dataUpdated();
    }

    public void addItems(IDrawerItem... items) {
        Collections.addAll(adapter.items, items);
        adapter.dataUpdated();
    }

    public interface OnDrawerItemClickListener {
        boolean onItemClick(AdapterView<?> parent, View view, int position, long id, IDrawerItem drawerItem);
    }

    private class ItemAdapter extends BaseDrawerAdapter {
        private final LayoutInflater inflater;
        private ArrayList<IDrawerItem> items = new ArrayList<>();
        private LinkedHashSet<String> typeMapper;

        ItemAdapter(LayoutInflater inflater) { this.inflater = inflater; }

        @Override public ArrayList<IDrawerItem> getDrawerItems() { return items; }
        @Override public void setDrawerItems(ArrayList<IDrawerItem> drawerItems) { items = drawerItems; dataUpdated(); }
        @Override public LinkedHashSet<String> getTypeMapper() { return typeMapper; }
        @Override public void setTypeMapper(LinkedHashSet<String> typeMapper) { this.typeMapper = typeMapper; }
        /**
         * Does nothing here, as this stub has no item animations to reset.
         */
        @Override public void resetAnimation() {}
        @Override public int getCount() { return items.size(); }
        @Override public Object getItem(int position) { return items.get(position); }
        @Override public long getItemId(int position) { return position; }
        @Override public boolean areAllItemsEnabled() { return false; }
        @Override public boolean isEnabled(int position) { return items.get(position).isEnabled(); }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = items.get(position).convertView(inflater, convertView, parent);
            v.setSelected(position == selection);
            return v;
        }
    }
}
