/*
 * Renders Channel entries as selectable rows, each with a name and a circular avatar, and reports
 * taps through SelectCallback. onBindViewHolder picks the avatar. Type 3 gets a fixed group icon.
 * Other channels get a letter tile cached on the channel, which Picasso replaces with the profile
 * picture when one loads. A tap flips both the avatar's checked state and the channel's selected
 * flag, so the state survives view recycling.
 */
package com.drarobex.notes.ui.grouplist;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.veldeto.smartparent.R;
import com.drarobex.notes.commons.database.model.Channel;
import com.drarobex.notes.utils.LetterTileProvider;
import com.drarobex.notes.utils.TypefaceUtils;
import com.drarobex.notes.views.SelectableCircularImageView;

import java.util.List;

public class SelectGroupListAdapter extends RecyclerView.Adapter<SelectGroupListAdapter.ViewHolder> {

    private Context context;
    private Typeface typeface;
    private LayoutInflater inflater;
    /**
     * Pixel size of the square letter tile. getDimensionPixelOffset truncates the dimension, while
     * getDimensionPixelSize below rounds the font size.
     */
    private int tileSize;
    private int tileFontSize;
    private List<Channel> channels;
    private Typeface letterTypeface;
    private LetterTileProvider letterTileProvider;
    private SelectCallback selectCallback;
    public String mode = null;

    /**
     * Taps that selected minus taps that deselected; it changes only while a callback is set.
     */
    int selectedCount = 0;

    public interface SelectCallback {
        public void onSelected(String id);
        public void onDeselected(String id);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        protected TextView nameView;
        protected SelectableCircularImageView avatarView;

        public ViewHolder(View view) {
            super(view);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                view.setBackgroundResource(R.drawable.ripple_list_item);
            }

            nameView = (TextView) view.findViewById(R.id.name);
            // Uses the adapter's typeface, which the constructor sets before any holder can be
            // created.
            nameView.setTypeface(typeface);
            avatarView = (SelectableCircularImageView) view.findViewById(R.id.avatar);
        }
    }

    public SelectGroupListAdapter(Context context, List<Channel> channels) {
        this.context = context;
        this.channels = channels;
        typeface = TypefaceUtils.getTypeface(this.context, 5);
        letterTypeface = TypefaceUtils.getTypeface(this.context, 5);
        inflater = LayoutInflater.from(this.context);

        Resources res = context.getResources();
        tileSize = res.getDimensionPixelOffset(R.dimen.channel_object_tile_size);
        tileFontSize = res.getDimensionPixelSize(R.dimen.channel_object_tile_font_size);
        letterTileProvider = new LetterTileProvider(context, tileFontSize, letterTypeface);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.select_member_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // channels is non-null here, because getItemCount reports 0 while it is null.
        final Channel channel = channels.get(position);

        // Name
        holder.nameView.setText(channel.name);

        // Check
        holder.avatarView.setSelected(channel.selected);

        if (channel.type == 3) {
            // Cancels any Picasso load still aimed at this recycled view, so it cannot later
            // overwrite the group icon.
            Picasso.with(context).cancelRequest(holder.avatarView);
            holder.avatarView.setImageResource(R.drawable.btn_group_active);
        } else {
            Bitmap letterBitmap = channel.getProfilePicture();
            // The tile is drawn once per channel and kept on it, so rebinding the row reuses the
            // bitmap.
            if (letterBitmap == null) {
                letterBitmap = letterTileProvider.drawLetterTile(channel.name, channel.name, tileSize, tileSize);
                channel.setProfilePicture(letterBitmap);
            }

            BitmapDrawable letterDrawable = new BitmapDrawable(context.getResources(), letterBitmap);
            if (!TextUtils.isEmpty(channel.profile_pic_url)) {
                final Picasso picasso = Picasso.with(context);
                // The tile shows while the picture loads and stays if the load fails.
                picasso.load(channel.profile_pic_url).placeholder(letterDrawable).error(letterDrawable).into(holder.avatarView);
            } else {
                Picasso.with(context).cancelRequest(holder.avatarView);
                holder.avatarView.setImageDrawable(letterDrawable);
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.avatarView.toggleSelected();
                // The model flag is flipped too, so a recycled row that later rebinds this channel
                // shows the new state.
                channel.selected = !channel.selected;
                if (selectCallback != null) {
                    if (channel.selected) {
                        selectCallback.onSelected(channel.id);
                        selectedCount++;
                    } else {
                        selectedCount--;
                        selectCallback.onDeselected(channel.id);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The fragment builds the adapter with null, so the list stays empty until channels
        // arrive.
        return channels == null ? 0 : channels.size();
    }

    public void setChannels(List<Channel> channels) {
        // Does not notify; the caller has to call notifyDataSetChanged, as the fragment's
        // showChannels does.
        this.channels = channels;
    }

    public void release() {
    }

    public void setSelectCallback(SelectCallback callback) {
        this.selectCallback = callback;
    }
}
