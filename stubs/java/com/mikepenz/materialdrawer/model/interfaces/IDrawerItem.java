// Stand-in for the library MaterialDrawer 3.x (com.mikepenz.materialdrawer) (model.interfaces.IDrawerItem): one row of the drawer list.
package com.mikepenz.materialdrawer.model.interfaces;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface IDrawerItem {
    String getType();

    boolean isEnabled();

    View convertView(LayoutInflater inflater, View convertView, ViewGroup parent);
}
