// Stand-in for the library MaterialDrawer 3.x (com.mikepenz.materialdrawer.model.ProfileDrawerItem): a profile (name, icon) shown by the account header.
package com.mikepenz.materialdrawer.model;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;

public class ProfileDrawerItem implements IDrawerItem, IProfile<ProfileDrawerItem> {
    private String name, email;
    private Drawable icon;
    private Typeface typeface;

    public ProfileDrawerItem withName(String name) { this.name = name; return this; }
    public ProfileDrawerItem withEmail(String email) { this.email = email; return this; }
    public ProfileDrawerItem withIcon(Drawable icon) { this.icon = icon; return this; }
    public ProfileDrawerItem withTypeface(Typeface typeface) { this.typeface = typeface; return this; }

    public String getName() { return name; }
    public String getEmail() { return email; }
    public Drawable getIcon() { return icon; }

    @Override
    public String getType() { return "PROFILE_ITEM"; }

    @Override
    public boolean isEnabled() { return true; }

    @Override
    public View convertView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        // Ignores the recycled view and the inflater and builds a new row on each call, unlike the
        // library's adapter items, which reuse the recycled view.
        TextView view = new TextView(parent.getContext());
        view.setText(name);
        view.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        if (typeface != null) view.setTypeface(typeface);
        return view;
    }
}
