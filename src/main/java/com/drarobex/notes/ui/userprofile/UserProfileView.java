/*
 * The calls the profile presenter makes on its screen: text setters, avatar access, channel
 * delivery, the context and the error exit.
 */
package com.drarobex.notes.ui.userprofile;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.drarobex.notes.commons.database.model.Channel;

import java.util.List;

public interface UserProfileView {
    public void setCountText(CharSequence text);
    public void setNameText(CharSequence text);
    public void setGroupsText(CharSequence text);
    public void showAvatar(BitmapDrawable drawable);

    /**
     * Exposed so Picasso can load directly into it.
     */
    ImageView getAvatarView();

    void showChannels(List<Channel> channels);

    Context getContext();

    public void showLoadError();
}
