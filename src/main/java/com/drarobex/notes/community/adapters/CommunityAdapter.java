/*
 * Shows a list of Community records in a RecyclerView, one row per community, with its name and a
 * letter-tile avatar drawn from that name. Taps on a row go to the CommunityItem listener given at
 * construction. Data enters only through addCommunities, which appends and triggers a full rebind.
 * RecyclerView then calls onCreateViewHolder and onBindViewHolder, which forward to newViewHolder
 * and bindHolder. The context passed in is shared by inflation, tile drawing and the view holders'
 * font lookup.
 */
package com.drarobex.notes.community.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldeto.smartparent.utils.CircularImageView;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.database.model.community.Community;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.ui.community.CommunityItem;
import com.drarobex.notes.utils.CommunityUtils;
import com.drarobex.notes.utils.LetterTileProvider;
import com.drarobex.notes.utils.TypefaceUtils;

import java.util.ArrayList;
import java.util.List;

public class CommunityAdapter extends RecyclerView.Adapter<CommunityAdapter.ViewHolder> {

    private Context context;
    private List<Community> communities;
    private CommunityItem listener;
    /**
     * Created once in the constructor with the tile font size for this context, then reused to
     * draw the avatar of every row.
     */
    private LetterTileProvider tileProvider;


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public CommunityAdapter(Context context, CommunityItem listener) {
        this.context = context;
        this.listener = listener;

        communities = new ArrayList<>();

        tileProvider = new LetterTileProvider(context,
                CommunityUtils.getTileFontSize(context));
    }

    /**
     * Appends to the rows already held rather than replacing them, so calling it twice with the
     * same list shows each community twice. The log records the size of the added batch, not the
     * new total.
     */
    public void addCommunities(List<Community> list) {
        communities.addAll(list);

        UoloLogger.info("Community", "Communities Size : "+ list.size());

        // A full data-set notification is used, so every visible row is rebound after each batch,
        // not only the new ones.
        notifyDataSetChanged();
    }


    public ViewHolder newViewHolder(ViewGroup parent, int pos) {
        // Inflated with attachToRoot false, so RecyclerView rather than the inflater adds the row
        // to the list, while the parent's layout parameters still apply to it.
        View view = LayoutInflater.from(context).inflate(
                2130968684, parent, false);

        return new ViewHolder(view);
    }


    public void bindHolder(ViewHolder holder, final int pos) {
        // Held final so that the click listener below reports the community bound at this moment;
        // rebinding the holder to another position installs a fresh listener.
        final Community community = communities.get(pos);

        holder.nameText.setText(community.name);


        // The community name is used for both tile arguments, and the tile is square, with width
        // and height both taken from getCommunityDimension.
        Bitmap bitmap = tileProvider.
                drawLetterTile(community.name,
                        community.name,
                        CommunityUtils.getCommunityDimension(context),
                        CommunityUtils.getCommunityDimension(context));
        holder.avatar.setImageBitmap(bitmap);

        holder.layout.setOnClickListener(

                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onCommunityClick(community);
                    }
                }
        );
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout layout;

        TextView nameText;

        CircularImageView avatar;

        private Typeface titleFont;
        private Typeface boldFont;
        private Typeface bodyFont;


        public ViewHolder(View itemView) {
            super(itemView);

            layout = (RelativeLayout) itemView.findViewById(R.id.layout);

            nameText = (TextView) itemView.findViewById(R.id.nameText);

            avatar = (CircularImageView) itemView.findViewById(R.id.avatar);

            // Must run after nameText is looked up, because initTypefaces applies the font to it.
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
        return communities.size();
    }


}
