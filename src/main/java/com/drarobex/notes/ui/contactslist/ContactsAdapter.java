/*
 * RecyclerView adapter for a list of ContactItem rows, each drawn as a contact tile or a header
 * row according to the item's type field. A contact row shows the user's full name and an avatar.
 * Picasso loads profile_pic_url over a placeholder made from the user's local bitmap or a
 * generated letter tile; when there is no URL, the placeholder is shown directly. Header rows are
 * inflated but get no data here. A tap on a contact row is passed to clickCallback with the row's
 * adapter position when the callback is non-null.
 */
package com.drarobex.notes.ui.contactslist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.veldeto.smartparent.R;
import com.veldeto.smartparent.utils.CircularImageView;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.utils.DisplayUtils;
import com.drarobex.notes.utils.LetterTileProvider;
import com.drarobex.notes.utils.TypefaceUtils;

import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter{

    /**
     * These values must match ContactItem.type; createItemViewHolder throws for any other value.
     */
    public static final int VIEW_TYPE_CONTACT = 1;
    public static final int VIEW_TYPE_HEADER = 2;

    private Context context;
    private List<ContactItem> items;
    private Typeface typeface;
    private LayoutInflater inflater;
    /**
     * The width used for images, taken from DisplayUtils; columnWidth is a sixth of it, so 1080
     * gives 180.
     */
    int screenWidth;
    int columnWidth;
    private ClickCallback clickCallback;
    private LetterTileProvider tileProvider;
    /**
     * Pixel size used for both the width and the height of generated letter tiles.
     */
    private int tileSize;
    private int tileFontSize;

    public ContactsAdapter(Context context, List<ContactItem> list) {
        items=list;
        this.context=context;

        inflater = LayoutInflater.from(context);
        typeface = TypefaceUtils.getTypeface(context, 5);

        tileSize = context.getResources().getDimensionPixelOffset(R.dimen.channel_object_tile_size);
        tileFontSize = context.getResources().getDimensionPixelSize(R.dimen.channel_object_tile_font_size);
        // Letter tiles are drawn at the font size from the channel_object_tile_font_size
        // dimension.
        tileProvider=new LetterTileProvider(context,tileFontSize);

        screenWidth = DisplayUtils.getMaxImageWidth(context);
        columnWidth = screenWidth / 6;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindViewHolder((ViewHolder) viewHolder,i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemViewHolder(viewGroup,i);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so the adapter can be built before any data arrives.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int i) {
        // The view type comes straight from the item, so it must be VIEW_TYPE_CONTACT or
        // VIEW_TYPE_HEADER.
        return items.get(i).type;
    }

    /**
     * Only swaps the list reference; the caller must send a notify call for the rows to change.
     */
    public void setItems(List<ContactItem> newItems) {
        items = newItems;
    }

    public void clear() {
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder;
        if (viewType == VIEW_TYPE_CONTACT) {
            View itemView = inflater.inflate(R.layout.tile_user_new, parent, false);
            holder = new ContactViewHolder(itemView);
        } else if (viewType == VIEW_TYPE_HEADER) {
            View headerView = inflater.inflate(R.layout.layout_contacts_header, parent, false);
            holder = new HeaderInfoViewHolder(headerView);
        }  else {
            throw new IllegalArgumentException("Invalid view type: " + viewType);
        }

        return holder;
    }

    /**
     * Only contact holders are bound. Header holders and items with a null user are left
     * unchanged.
     */
    public void bindViewHolder(ViewHolder itemViewHolder, int position) {
        if (itemViewHolder instanceof ContactViewHolder) {
            ContactViewHolder viewHolder = (ContactViewHolder) itemViewHolder;
            ContactItem item = items.get(position);
            User user=item.user;

            if(user!=null)
            {
                viewHolder.nameView.setText(user.fname + " " + user.lname);
                // A stored local bitmap is preferred. Otherwise a tileSize square tile is drawn
                // from "fname lname", which is used as both the display text and the key.
                Bitmap scaledLocalBitmap = user.localBitmap;
                if (scaledLocalBitmap == null) {
                    scaledLocalBitmap = tileProvider.drawLetterTile(user.fname+" "+ user.lname, user.fname+" "+ user.lname, tileSize, tileSize);
                }

                // The same drawable serves as the placeholder while loading and as the image shown
                // if the load fails.
                BitmapDrawable placeHolder = new BitmapDrawable(context.getResources(), scaledLocalBitmap);
                if (!TextUtils.isEmpty(user.profile_pic_url)) {
                    Picasso.with(context)
                            .load(user.profile_pic_url)
                            .placeholder(placeHolder)
                            .error(placeHolder)
                            .into(viewHolder.avatarView);
                } else {
                    // Cancels any pending load for this recycled view, so an earlier user's
                    // picture cannot arrive after the placeholder is set.
                    Picasso.with(context).cancelRequest(viewHolder.avatarView);
                    viewHolder.avatarView.setImageDrawable(placeHolder);
                }
            }
        }
    }

    /**
     * Receives the adapter position of a tapped contact row.
     */
    public interface ClickCallback {
        void onItemClick(int position);
    }

    public class ContactViewHolder extends ViewHolder {

        protected CircularImageView avatarView;
        protected TextView nameView;

        public ContactViewHolder(View view) {
            super(view);

            avatarView = (CircularImageView) view.findViewById(R.id.channel_object_image);
            nameView = (TextView) view.findViewById(R.id.channel_object_title);
            nameView.setTypeface(typeface);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickCallback != null) {
                        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row
                        // is being removed or the adapter is updating.
                        clickCallback.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Holds the header title and progress bar for row type VIEW_TYPE_HEADER; this adapter fills in
     * neither.
     */
    public class HeaderInfoViewHolder extends ViewHolder {

        protected TextView titleView;
        public ProgressBar progressBar;

        public HeaderInfoViewHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.list_header_title);
            this.progressBar = (ProgressBar) view.findViewById(R.id.list_header_progress);
        }

    }

    /**
     * Common holder type, so creation and binding can handle contacts and headers through one
     * signature.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
