/*
 * Lists Composer entries in a RecyclerView, kept sorted by first name, with each row showing the
 * first name and an avatar. addComposers is the only way rows arrive: it appends, re-sorts the
 * whole list and rebinds every row. When binding, bindHolder picks the avatar source in a fixed
 * order: first the CDN profile picture path, then the plain profile picture path, then a letter
 * tile drawn from the first name. Picasso loads the remote images straight into the holder's
 * CircularImageView.
 */
package com.drarobex.notes.community.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.veldeto.smartparent.utils.CircularImageView;
import com.drarobex.notes.R;
import com.drarobex.notes.community.models.Composer;
import com.drarobex.notes.utils.CommunityUtils;
import com.drarobex.notes.utils.LetterTileProvider;
import com.drarobex.notes.utils.TypefaceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CommunitySubscriberAdapter extends RecyclerView.Adapter<CommunitySubscriberAdapter.ViewHolder> {

    private Context context;

    /**
     * Package-private; positions in this list are the adapter positions, so its order after
     * sorting is the on-screen order.
     */
    List<Composer> composers;

    private LetterTileProvider tileProvider;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public CommunitySubscriberAdapter(Context context) {
        this.context = context;

        composers = new ArrayList<>();

        tileProvider = new LetterTileProvider(context,
                CommunityUtils.getTileFontSize(context));
    }

    /**
     * New entries are appended before sorting, so they merge into name order with the existing
     * ones instead of staying at the end.
     */
    public void addComposers(List<Composer> list) {
        composers.addAll(list);

        // Sort by name
        Collections.sort(composers, new Comparator<Composer>() {

            @Override
            public int compare(Composer lhs, Composer rhs) {
                return compareByName(lhs, rhs);
            }

            public int compareByName(Composer lhs, Composer rhs) {
                // Both names are upper-cased before comparing, so case is ignored. For example,
                // "adam" and "Bob" sort as adam, Bob, whereas a plain compareTo would put "Bob"
                // first, since upper-case letters order before lower-case ones. Collections.sort
                // is stable, so equal names keep their existing relative order.
                return lhs.getFirstName().toUpperCase().compareTo(rhs.getFirstName().toUpperCase());
            }
        });

        notifyDataSetChanged();
    }


    public ViewHolder newViewHolder(ViewGroup parent, int pos) {
        // Inflates with the parent's context rather than the adapter's stored context, and with
        // attachToRoot false so RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                2130968690, parent, false);

        return new ViewHolder(view);
    }


    public void bindHolder(ViewHolder holder, final int pos) {

        Composer composer = composers.get(pos);

        // A path counts as present only when it is non-null and not empty. The CDN path wins when
        // both paths are set.
        if (composer.getProfilePicPathCdn() != null && !composer.getProfilePicPathCdn().equals("")) {
            Picasso.with(context)
                    .load(composer.getProfilePicPathCdn())
                    .into(holder.avatar);

        } else if (composer.getProfilePicPath() != null && !composer.getProfilePicPath().equals("")) {
            Picasso.with(context)
                    .load(composer.getProfilePicPath())
                    .into(holder.avatar);

        } else {
            // Cancelling first stops a Picasso load started while this recycled holder showed
            // another composer from later overwriting the letter tile set below.
            Picasso.with(context).cancelRequest(holder.avatar);
            // The tile uses the first name for both arguments and a square size taken from
            // getCommunityDimension.
            Bitmap bitmap = tileProvider.
                    drawLetterTile(composer.getFirstName(),
                            composer.getFirstName(),
                            CommunityUtils.getCommunityDimension(context),
                            CommunityUtils.getCommunityDimension(context));
            holder.avatar.setImageBitmap(bitmap);

        }

        holder.nameText.setText(composer.getFirstName());
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private View root;

        private CircularImageView avatar;

        private TextView nameText;

        private Typeface titleFont;
        private Typeface bodyFont;
        private Typeface boldFont;


        public ViewHolder(View itemView) {
            super(itemView);

            root = itemView;

            avatar = (CircularImageView) root.findViewById(R.id.avatar);

            nameText = (TextView) root.findViewById(R.id.nameText);

            // Runs after nameText is found, because initTypefaces sets its font.
            initTypefaces();
        }

        private void initTypefaces() {
            boldFont = TypefaceUtils.getTypeface(context, 1);
            titleFont = TypefaceUtils.getTypeface(context, 5);
            bodyFont = TypefaceUtils.getTypeface(context, 3);

            nameText.setTypeface(titleFont);
        }
    }

    @Override
    public int getItemCount() {
        return composers.size();
    }
}
