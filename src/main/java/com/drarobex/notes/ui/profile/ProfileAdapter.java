/*
 * Displays a list of users as avatar items. Each avatar comes from the profile picture URL through
 * Picasso, or else from the user's local bitmap or a letter tile built from the first and last
 * name. One position is the selected one: getItemViewType reports it as type 1, which inflates the
 * selected layout, and bindUser gives it a highlighted background. A click on another row passes
 * the user and the old and new positions to the ClickCallback, then moves the selection. The
 * caller supplies the list with setUsers and calls refreshItem or refreshList to make changes
 * visible.
 */
package com.drarobex.notes.ui.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.veldeto.smartparent.R;
import com.veldeto.smartparent.utils.CircularImageView;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.utils.DisplayUtils;
import com.drarobex.notes.ui.community.common.CircleTransform;
import com.drarobex.notes.utils.LetterTileProvider;

import java.util.List;

public class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ViewHolder> {

    /**
     * Index of the highlighted item. It starts at 0, so the first entry in the list is selected
     * until a click moves it.
     */
    private int selectedPosition = 0;
    private Context context;
    private LayoutInflater inflater;
    private List<User> users;
    private ClickCallback clickCallback;
    /**
     * Width and height in pixels of the letter tile drawn for users who have no local bitmap.
     */
    private int tileSize;
    private int fontSize;
    private LetterTileProvider letterTileProvider;
    int screenWidth;

    int itemWidth;

    public ProfileAdapter(Context context) {
        this.context = context;

        this.inflater = LayoutInflater.from(this.context);

        this.tileSize = context.getResources().getDimensionPixelOffset(R.dimen.channel_object_tile_size);
        this.fontSize = context.getResources().getDimensionPixelSize(R.dimen.channel_object_tile_font_size);
        letterTileProvider = new LetterTileProvider(context, fontSize);
        screenWidth = DisplayUtils.getMaxImageWidth(context);
        itemWidth = screenWidth / 6;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v;
        ViewHolder holder;
        // Type 1 comes from getItemViewType for the selected position. Every other type falls back
        // to the plain item layout.
        if (viewType == 1) {
            v = inflater.inflate(R.layout.selected_profile_item, parent, false);
            holder = new SelectedViewHolder(v);
        }
        else {
            v = inflater.inflate(R.layout.profile_item, parent, false);
            holder = new ViewHolder(v);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindUser(holder, position);
    }

    public void bindUser(ViewHolder holder, int position) {
        User user = users.get(position);
        // A null entry leaves the holder untouched, so a recycled view keeps whatever its previous
        // binding drew.
        if(user != null) {

            Bitmap bm = user.localBitmap;
            // The full name is passed for both name arguments of the tile.
            if (bm == null) {
                bm = letterTileProvider.drawLetterTile(user.fname + " " + user.lname, user.fname + " " + user.lname, tileSize, tileSize);
            }

            // The background is set in both branches because holders are recycled. Without the
            // reset, a view that was once selected would keep the highlight when bound to another
            // row.
            if(selectedPosition == position) {
                holder.itemView.setBackgroundResource(R.drawable.profile_preference_selected_background);
            }
            else {
                holder.itemView.setBackground(null);
            }

            // The same drawable serves as both placeholder and error image, so a slow or failed
            // download still shows the tile or local bitmap.
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bm);
            if (!TextUtils.isEmpty(user.profile_pic_url)) {
                Picasso.with(context).load(user.profile_pic_url)
                        .placeholder(drawable)
                        .transform(new CircleTransform())
                        .error(drawable)
                        .into(holder.avatar);
            }
            else {
                // Cancelling first stops a request started for this view during an earlier binding
                // from finishing later and replacing this user's tile with another user's picture.
                Picasso.with(context).cancelRequest(holder.avatar);
                holder.avatar.setImageDrawable(drawable);
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        protected CircularImageView avatar;

        public ViewHolder(View view) {
            super(view);
            avatar = (CircularImageView) view.findViewById(R.id.imageView);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can return -1 when the holder is no longer bound, and the
                    // bounds check below rejects that.
                    int position = getAdapterPosition();
                    if(selectedPosition != position) {
                        if (users != null && users.size() > position && position >= 0) {
                            // Without a callback the click is ignored and the selection stays
                            // where it was.
                            if (clickCallback != null) {
                                // The callback sees the old selection before it is replaced. The
                                // adapter does not notify itself, so layouts and backgrounds
                                // change only after refreshItem or refreshList. Example: clicking
                                // row 3 while row 0 is selected calls onItemClick(user3, 0, 3) and
                                // then sets selectedPosition to 3.
                                clickCallback.onItemClick(users.get(position), selectedPosition, position);
                                selectedPosition = position;
                            }
                        }
                    }

                }
            });
        }
    }

    public class SelectedViewHolder extends ViewHolder {

        public SelectedViewHolder(View view) {
            super(view);
        }

    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type must follow selectedPosition; otherwise a rebind after a click would reuse
        // the plain layout for the selected row.
        if(position == selectedPosition) {
            return 1;
        }
        return 2;
    }


    /**
     * Replaces the backing list without notifying the RecyclerView, so refreshList has to follow.
     */
    public void setUsers(List<User> users) {
        this.users = users;
    }

    public void handleUser(User user) {

    }

    public void setClickCallback(ClickCallback callback) {
        this.clickCallback = callback;
    }

    public interface ClickCallback {
        void onItemClick(User user, int previousPosition, int currentPosition);
    }

    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    public void refreshList() {
        notifyDataSetChanged();
    }
}
