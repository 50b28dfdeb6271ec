// Stand-in for the library MaterialDrawer 3.x (com.mikepenz.materialdrawer) (model.interfaces.IProfile): a profile shown in the account header.
package com.mikepenz.materialdrawer.model.interfaces;

import android.graphics.drawable.Drawable;

public interface IProfile<T> {
    T withName(String name);

    T withEmail(String email);

    T withIcon(Drawable icon);

    String getName();

    String getEmail();

    Drawable getIcon();
}
