/*
 * Loads a profile for its view. It checks the two ids from the intent extras, reads the profile
 * user from the user repository, and shows either a letter tile or a remote picture as the avatar,
 * along with the name texts. It then queries the common channels on a new thread. loadProfile must
 * run on the main thread, because the Handler it creates carries the avatar load and the channel
 * results back to that thread. The destroyed and loadingChannels flags, read under this object's
 * lock, decide whether onDestroy or the worker thread closes the channel repository.
 */
package com.drarobex.notes.ui.userprofile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.squareup.picasso.Picasso;
import com.veldeto.smartparent.R;
import com.drarobex.notes.commons.database.Data.ChannelRepository;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.model.Channel;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.utils.DisplayUtils;
import com.drarobex.notes.utils.LetterTileProvider;

import java.util.List;

public class UserProfilePresenterImpl implements UserProfilePresenter {

    private UserProfileView view;
    private UserRepository userRepository;
    private String userId;
    private String profileUserId;
    private User profileUser;
    private ChannelRepository channelRepository;
    /**
     * Set by onDestroy. It is read and written only inside synchronized(this).
     */
    private boolean destroyed;
    /**
     * True while getCommonChannels is running, so that onDestroy leaves the repository open for
     * the worker to close.
     */
    private boolean loadingChannels;
    private Handler handler;
    /**
     * tileSize is a sixth of the maximum image width, e.g. 1080 gives 180. showBanner uses its own
     * local tileSize taken from resources.
     */
    int screenWidth;
    int tileSize;

    public UserProfilePresenterImpl(UserProfileView view) {
        this.view = view;

        screenWidth = DisplayUtils.getMaxImageWidth(this.view.getContext());
        tileSize = screenWidth / 6;
    }

    @Override
    public void loadProfile(Bundle intentExtras) {

        // The Handler binds to the calling thread's looper, so later posts run wherever
        // loadProfile was called.
        handler = new Handler();

        if(intentExtras == null) {
            view.showLoadError();
            return;
        }
        userId = intentExtras.getString("user_id", null);
        profileUserId = intentExtras.getString("profile_user_id", null);

        // Both ids must be present and non-empty. If either is missing, the screen closes.
        if(userId== null
                || userId.isEmpty()
                || profileUserId == null
                || profileUserId.isEmpty()) {
            view.showLoadError();
            return;
        }

        userRepository = new UserRepository(view.getContext());
        profileUser = userRepository.getUserById(profileUserId);

        if(profileUser == null) {
            view.showLoadError();
            return;
        }
        // The banner reads profileUser, so it is drawn only after the null check.
        showBanner();

        view.setNameText(profileUser.fname + " " + profileUser.lname);
        view.setGroupsText("Groups you share with " + profileUser.fname);

        // The channel query runs off the main thread, and its results come back through the
        // handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadChannels();
            }
        }).start();

    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
        // userRepository is still null when loadProfile returned before creating it.
        if (userRepository != null)
            userRepository.clearDatabase();
        synchronized (this) {
            destroyed = true;
            // If a query is in flight, closing is left to loadChannels, which checks destroyed
            // once the query returns.
            if (channelRepository != null && !loadingChannels)
                channelRepository.closeDatabase();
        }
    }

    /**
     * A letter tile drawn from the full name serves as both placeholder and error image. With a
     * picture URL, Picasso loads that picture into the avatar view; without one, the tile is shown
     * directly.
     */
    private void showBanner() {

        final Context context = view.getContext();

        int tileFontSize = context.getResources().getDimensionPixelSize(R.dimen.profile_banner_tile_font_size);
        int tileSize = context.getResources().getDimensionPixelSize(R.dimen.profile_banner_tile_size);
        Bitmap bitmap = new LetterTileProvider(context, tileFontSize).drawLetterTile(profileUser.fname + " " + profileUser.lname, profileUser.fname + " " + profileUser.lname, tileSize, tileSize);
        final BitmapDrawable placeholder = new BitmapDrawable(context.getResources(), bitmap);

        if (!TextUtils.isEmpty(profileUser.profile_pic_url)) {
            // The Picasso load is posted rather than started inline, so it runs on a later pass of
            // the handler's looper.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Picasso.with(context).
                            load(profileUser.profile_pic_url).
                            placeholder(placeholder).
                            error(placeholder).
                            into(view.getAvatarView());

                }
            });
        } else {
            view.showAvatar(placeholder);
        }
    }

    private void loadChannels() {
        // This first locked step gives up if onDestroy already ran, and otherwise marks the query
        // as in flight so that onDestroy will not close the repository during it.
        synchronized (this) {
            if (destroyed)
                return;
            channelRepository = new ChannelRepository(view.getContext());
            loadingChannels = true;
        }
        final List<Channel> channels = channelRepository.getCommonChannels(userId,profileUserId );
        // Clearing the flag and checking destroyed in one locked step means at most one side, this
        // thread or onDestroy, closes the repository.
        synchronized (this) {
            loadingChannels = false;
            if (destroyed) {
                channelRepository.closeDatabase();
                return;
            }
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                // A null list counts as zero channels, and three channels show as " 3 ".
                int count = 0;
                if(channels != null)
                    count = channels.size();
                view.setCountText(" " + count +" ");
                view.showChannels(channels);
            }
        });
    }



}
