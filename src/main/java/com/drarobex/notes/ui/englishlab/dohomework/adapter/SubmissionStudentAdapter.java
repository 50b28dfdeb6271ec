/*
 * Shows the students of one submission group as circular avatars, loaded from an image URL with
 * Picasso or drawn as letter tiles, each inside a status ring. selectedPosition marks the
 * highlighted student, who gets a blue ring and a running ripple animation. Every other student
 * gets a ring colour picked from the name and a hidden ripple. Tapping an avatar selects it,
 * rebinds all rows and reports the submission and its index to the listener. The outer adapter
 * also sets the selection through setSelectedPosition.
 */
package com.drarobex.notes.ui.englishlab.dohomework.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.devlomi.circularstatusview.CircularStatusView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.drarobex.notes.R;
import com.drarobex.notes.ui.community.common.CircleTransform;
import com.drarobex.notes.ui.englishlab.dohomework.model.Submissions;
import com.drarobex.notes.utils.LetterTileProvider;

import java.util.List;

class SubmissionStudentAdapter extends RecyclerView.Adapter<SubmissionStudentAdapter.StudentViewHolder> {
    private int tileWidth, tileFontSize;
    private Typeface typeface;
    private LetterTileProvider letterTileProvider;
    private OnItemClickListener clickListener;
    private List<Submissions> submissions;
    /**
     * -1 matches no row, so nothing is highlighted until a tap or setSelectedPosition.
     */
    private int selectedPosition = -1;

    SubmissionStudentAdapter(Context context, List<Submissions> submissionSubList, OnItemClickListener clickListener) {
        this.clickListener = clickListener;
        Resources res = context.getResources();
        // Resources.getFont needs API level 26 (Android O), so older devices load the same font
        // from assets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            typeface = context.getResources().getFont(R.font.nunitosansregular);
        } else {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/proxima/nunitosansregular.ttf");
        }
        // Used as both width and height of the letter tiles.
        tileWidth = res.getDimensionPixelOffset(R.dimen.width_72dp);
        tileFontSize = res.getDimensionPixelSize(R.dimen.channel_object_tile_font_size);
        letterTileProvider = new LetterTileProvider(context, tileFontSize, typeface);
        submissions = submissionSubList;
    }

    @Override
    public void onBindViewHolder(@NonNull StudentViewHolder holder, int position) {
        Submissions submission = submissions.get(position);
        // Each branch sets both the colour and the animation state, so a recycled view does not
        // keep a previous row's highlight.
        if (position == selectedPosition) {
            holder.statusRing.setPortionsColor(Color.BLUE);
            holder.rippleView.playAnimation();
            holder.rippleView.setVisibility(View.VISIBLE);
        }
        else {
            holder.statusRing.setPortionsColor(letterTileProvider.pickColor(submission.getName()));
            holder.rippleView.cancelAnimation();
            holder.rippleView.setVisibility(View.GONE);
        }
        // Apply image and/or background color
        if (!(submission.getImg()).isEmpty()) {
            holder.statusRing.setVisibility(View.VISIBLE);
            // Loads asynchronously. When the load fails, onError draws the same circular letter
            // tile as the branch with no image.
            RequestCreator requestCreator = Picasso.with(holder.avatarView.getContext()).load(submission.getImg());
            requestCreator.transform(new CircleTransform());
            requestCreator.into(holder.avatarView, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    Bitmap image = letterTileProvider.getLetterTile(submission.getName(), submission.getName(), tileWidth, tileWidth, true);
                    Bitmap circularImage = new CircleTransform().transform(image);
                    holder.avatarView.setImageBitmap(circularImage);
                }
            });
        } else {
            Bitmap image = letterTileProvider.getLetterTile(submission.getName(), submission.getName(), tileWidth, tileWidth, true);
            Bitmap circularImage = new CircleTransform().transform(image);
            holder.avatarView.setImageBitmap(circularImage);
            holder.statusRing.setVisibility(View.GONE);
        }
        // position is the one captured at bind, which stays correct because every selection change
        // rebinds all rows.
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is set before the callback. The outer adapter's handler then
                // rebinds its own rows and selects this index again after a delay on the new
                // adapter.
                setSelectedPosition(position);
                holder.statusRing.setPortionsColor(Color.BLUE);
                if (clickListener != null) clickListener.onItemClick(submission,position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return submissions.size();
    }

    @NonNull
    @Override
    public StudentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int parentType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View studentView = inflater.inflate(R.layout.layout_submission_student_item, parent, false);
        return new StudentViewHolder(studentView);
    }

    /**
     * Rebinds all rows so the old highlight clears and the new one shows. Pass -1 to clear.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    static class StudentViewHolder extends RecyclerView.ViewHolder {

        AppCompatImageView avatarView;
        CircularStatusView statusRing;
        LottieAnimationView rippleView;

        public StudentViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_student);
            statusRing = itemView.findViewById(R.id.display_status_bar);
            rippleView = itemView.findViewById(R.id.ripple_effect);
        }
    }

    /**
     * Receives the tapped submission and its index in this group.
     */
    interface OnItemClickListener{
        public void onItemClick(Submissions submission,int position);
    }
}
