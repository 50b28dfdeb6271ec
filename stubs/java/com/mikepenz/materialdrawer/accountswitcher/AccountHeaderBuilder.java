// Stand-in for the library MaterialDrawer 3.x (com.mikepenz.materialdrawer.accountswitcher.AccountHeaderBuilder): builds the header view (background, profile icon and name).
package com.mikepenz.materialdrawer.accountswitcher;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import java.util.ArrayList;
import java.util.Collections;

public class AccountHeaderBuilder {
    private Activity activity;
    private int heightDp = 160, headerBackground;
    private final ArrayList<IProfile> profiles = new ArrayList<>();
    private AccountHeader.OnAccountHeaderListener listener;

    public AccountHeaderBuilder withActivity(Activity activity) { this.activity = activity; return this; }
    public AccountHeaderBuilder withHeightDp(int heightDp) { this.heightDp = heightDp; return this; }
    public AccountHeaderBuilder withHeaderBackground(int res) { headerBackground = res; return this; }
    public AccountHeaderBuilder withProfiles(ArrayList<IProfile> profiles) { this.profiles.clear(); this.profiles.addAll(profiles); return this; }
    public AccountHeaderBuilder addProfiles(IProfile... profiles) { Collections.addAll(this.profiles, profiles); return this; }
    public AccountHeaderBuilder withOnAccountHeaderListener(AccountHeader.OnAccountHeaderListener l) { listener = l; return this; }
    /**
     * Ignores the flag: this stub has no profile selection list to enable or disable.
     */
    public AccountHeaderBuilder withSelectionListEnabledForSingleProfile(boolean enabled) { return this; }

    public AccountHeader build() {
        float density = activity.getResources().getDisplayMetrics().density;
        FrameLayout frame = new FrameLayout(activity);
        frame.setLayoutParams(new AbsListView.LayoutParams(-1, (int) (heightDp * density)));
        if (headerBackground != 0) frame.setBackgroundResource(headerBackground);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * density);
        box.setPadding(pad, pad, pad, pad);
        ImageView icon = new ImageView(activity);
        box.addView(icon, new LinearLayout.LayoutParams(pad * 4, pad * 4));
        TextView name = new TextView(activity);
        name.setTextColor(Color.WHITE);
        box.addView(name);
        frame.addView(box, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        return new AccountHeader(frame, icon, name, profiles, listener);
    }
}
