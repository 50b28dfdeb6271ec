/*
 * Displays Leader entries in a RecyclerView, one row per entry, with rank, first name, points and
 * title. Rows arrive through addLeaders, which appends and rebinds everything. bindHolder fetches
 * the entry at the position and lets the holder's bind fill the row. Fonts come from the
 * KnitLeaderboardView passed to the constructor, through its getAppContext, so that view must
 * answer whenever a holder is created.
 */
package com.drarobex.notes.community.adapters;

import android.graphics.Typeface;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarobex.notes.R;
import com.drarobex.notes.community.models.Leader;
import com.drarobex.notes.ui.community.KnitLeaderboardView;
import com.drarobex.notes.utils.TypefaceUtils;

import java.util.ArrayList;
import java.util.List;

public class LeaderAdapter extends RecyclerView.Adapter<LeaderAdapter.ViewHolder> {

    /**
     * Used only as the source of the context for font lookup in each view holder.
     */
    private KnitLeaderboardView leaderboard;

    private List<Leader> leaders;


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindHolder(holder, position);
    }


    public LeaderAdapter(KnitLeaderboardView leaderboard) {
        this.leaderboard = leaderboard;

        leaders = new ArrayList<>();
    }

    /**
     * Appends without checking for duplicates, so passing the same leaders twice lists them twice;
     * every row is then rebound.
     */
    public void addLeaders(List<Leader> list) {
        leaders.addAll(list);

        notifyDataSetChanged();
    }

    public ViewHolder newViewHolder(ViewGroup parent, int pos) {
        // Inflated with the parent's context and attachToRoot false, leaving RecyclerView to
        // attach the row.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                2130968675, parent, false);

        return new ViewHolder(view);
    }


    public void bindHolder(ViewHolder holder, final int pos) {
        Leader leader = leaders.get(pos);

        holder.bind(leader);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private View root;

        private TextView rankText;

        private TextView nameText;

        private TextView scoreText;

        private TextView detailText;

        private ImageView avatar;

        private Typeface boldFont;
        private Typeface titleFont;
        private Typeface bodyFont;


        public ViewHolder(View root) {
            super(root);

            this.root = root;

            rankText = (TextView) this.root.findViewById(R.id.rankText);
            nameText = (TextView) this.root.findViewById(R.id.nameText);
            scoreText = (TextView) this.root.findViewById(R.id.scoreText);
            detailText = (TextView) this.root.findViewById(R.id.detailText);
            avatar = (ImageView) this.root.findViewById(R.id.avatar);


            // The fonts must be loaded here before the next lines apply them; until initTypefaces
            // runs, the font fields are null.
            initTypefaces();
            rankText.setTypeface(titleFont);
            nameText.setTypeface(boldFont);
            scoreText.setTypeface(titleFont);
            detailText.setTypeface(titleFont);
        }


        public void initTypefaces() {
            boldFont = TypefaceUtils.getTypeface(leaderboard.getAppContext(),
                    1);

            titleFont = TypefaceUtils.getTypeface(leaderboard.getAppContext(),
                    5);

            bodyFont = TypefaceUtils.getTypeface(leaderboard.getAppContext(),
                    3);
        }


        public void bind(Leader leader) {
            // Concatenating with a string makes the value text, so the CharSequence overload of
            // setText is used: a rank of 3 shows as "3". A bare numeric value would be taken as a
            // resource id instead.
            rankText.setText("" + leader.getRank());
            nameText.setText(leader.getFirstName());
            // Points are turned into text the same way as the rank.
            scoreText.setText("" + leader.getPoints());
            detailText.setText(leader.getTitle());
        }
    }


    @Override
    public int getItemCount() {
        return leaders.size();
    }

}
