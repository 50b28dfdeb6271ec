// Stand-in for the library MaterialDrawer 3.x (com.mikepenz.materialdrawer.accountswitcher.AccountHeader): the header on top of the drawer list showing the active profile.
package com.mikepenz.materialdrawer.accountswitcher;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import java.util.ArrayList;

public class AccountHeader {
    private final View view;
    private final ImageView iconView;
    private final TextView nameView;
    private final ArrayList<IProfile> profiles;
    private final OnAccountHeaderListener listener;
    private IProfile active;
    private Drawer drawer;

    AccountHeader(View view, ImageView iconView, TextView nameView, ArrayList<IProfile> profiles, OnAccountHeaderListener listener) {
        this.view = view;
        this.iconView = iconView;
        this.nameView = nameView;
        this.profiles = profiles;
        this.listener = listener;
        if (!profiles.isEmpty()) setActiveProfile(profiles.get(0), false);
        iconView.setOnClickListener(v -> {
            if (listener != null && active != null) listener.onProfileChanged(v, active, true);
        });
    }

    public View getView() { return view; }
    public void setDrawer(Drawer drawer) { this.drawer = drawer; }
    public ArrayList<IProfile> getProfiles() { return profiles; }

    public void setActiveProfile(IProfile profile, boolean fireOnProfileChanged) {
        boolean current = profile == active;
        active = profile;
        nameView.setText(profile.getName());
        iconView.setImageDrawable(profile.getIcon());
        if (fireOnProfileChanged && listener != null) listener.onProfileChanged(view, profile, current);
    }

    public void updateProfileByIdentifier(IProfile profile) {
        // Matches the profile by reference, not by identifier. Only a profile that is the active
        // one has its name and icon redrawn.
        if (profile == active) setActiveProfile(profile, false);
    }

    public void addProfile(IProfile profile, int position) {
        profiles.add(position, profile);
        if (active == null) setActiveProfile(profile, false);
    }

    public interface OnAccountHeaderListener {
        boolean onProfileChanged(View view, IProfile profile, boolean current);
    }
}
