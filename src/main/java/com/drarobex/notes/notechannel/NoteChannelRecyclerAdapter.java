/*
 * Binds a list of Channel models to rows and can reorder them by the time of their latest note.
 * setChannels and sortChannels change the list without telling the RecyclerView, so
 * refreshChannels must follow them; clearChannels notifies by itself. The list is kept by
 * reference, so clearing or sorting it also changes the caller's list.
 */
package com.drarobex.notes.notechannel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.R;
import com.drarobex.notes.commons.database.model.Channel;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.utils.LetterTileProvider;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A list of channels, each row drawn from the given layout: avatar (channel_object_image), name
 * (channel_object_title) and, when note details are shown, the latest note
 * (channel_object_description). A tap goes to the ItemCallback with the row position.
 */
public class NoteChannelRecyclerAdapter extends RecyclerView.Adapter<NoteChannelRecyclerAdapter.ViewHolder> {

    public interface ItemCallback {
        void onItemClick(View v, int position);
    }

    private final Context context;
    private final int layoutRes;
    private List<Channel> channels;
    private ItemCallback itemCallback;
    /**
     * Note lines are shown until this is turned off.
     */
    private boolean showNoteDetails = true;

    public NoteChannelRecyclerAdapter(Context context, int layoutRes, List<Channel> channels, ItemCallback itemCallback) {
        this.context = context;
        this.layoutRes = layoutRes;
        // A null list becomes an empty one, so getItemCount and clearChannels always have a list
        // to work on.
        this.channels = channels != null ? channels : new ArrayList<Channel>();
        this.itemCallback = itemCallback;
    }

    public void setItemCallback(ItemCallback itemCallback) {
        this.itemCallback = itemCallback;
    }

    public void setShowNoteDetails(boolean showNoteDetails) {
        this.showNoteDetails = showNoteDetails;
    }

    public void setChannels(List<Channel> channels) {
        this.channels = channels != null ? channels : new ArrayList<Channel>();
    }

    public void clearChannels() {
        // This empties the held list itself, which is the caller's list when one was passed in.
        channels.clear();
        notifyDataSetChanged();
    }

    public void refreshChannels() {
        notifyDataSetChanged();
    }

    public Channel getChannel(int position) {
        return channels.get(position);
    }

    /**
     * Channels with the newest latest note first; channels without a note go last.
     */
    public void sortChannels() {
        // Sorts in place in descending order by swapping a and b in the comparison. For example,
        // times 100, 300 and no note come out as 300, 100, no note.
        Collections.sort(channels, new Comparator<Channel>() {
            @Override
            public int compare(Channel a, Channel b) {
                long ta = timeOf(a.getLatestNote());
                long tb = timeOf(b.getLatestNote());
                return Long.compare(tb, ta);
            }
        });
    }

    private static long timeOf(Note note) {
        // Long.MIN_VALUE puts channels without a note or time at the end. Two such channels
        // compare equal, and the stable sort keeps their order.
        return (note == null || note.systemCreatedAt == null) ? Long.MIN_VALUE : note.systemCreatedAt.getTime();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Channel channel = channels.get(position);
        // Each view may be missing from the given layout, so every one is checked for null.
        if (holder.title != null) {
            holder.title.setText(channel.name);
        }
        if (holder.description != null) {
            Note latest = channel.getLatestNote();
            if (showNoteDetails && latest != null) {
                holder.description.setVisibility(View.VISIBLE);
                // The note's title is shown, or its message when the title is null or empty.
                holder.description.setText(latest.title != null && !latest.title.isEmpty() ? latest.title : latest.message);
            } else {
                // The line is also hidden when note details are off, which resets a reused row
                // that showed one before.
                holder.description.setVisibility(View.GONE);
            }
        }
        if (holder.image != null) {
            int size = context.getResources().getDimensionPixelSize(R.dimen.channel_object_tile_size);
            String name = channel.name != null ? channel.name : "";
            // Stops any load still pending for this reused view, so an earlier row's picture
            // cannot land here. The letter tile then shows until the picture from the url, if
            // there is one, replaces it.
            Picasso.with(context).cancelRequest(holder.image);
            holder.image.setImageBitmap(new LetterTileProvider(context, context.getResources().getDimensionPixelSize(R.dimen.channel_object_tile_font_size))
                    .drawLetterTile(name, name, size, size));
            if (channel.profile_pic_url != null && !channel.profile_pic_url.isEmpty()) {
                Picasso.with(context).load(channel.profile_pic_url).into(holder.image);
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemCallback != null) {
                    // The position is read at click time, so it reflects later moves. It can be
                    // RecyclerView.NO_POSITION while the row is being removed.
                    itemCallback.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView description;

        public ViewHolder(View itemView) {
            super(itemView);
            // findViewById gives null when the layout has no view with that id, which is why
            // onBindViewHolder checks each one.
            image = (ImageView) itemView.findViewById(R.id.channel_object_image);
            title = (TextView) itemView.findViewById(R.id.channel_object_title);
            description = (TextView) itemView.findViewById(R.id.channel_object_description);
        }
    }
}
