/*
 * Shows one row per User for document verification and reports upload taps to the caller through
 * OnUploadClickListener. The constructor reads the tile dimensions once and builds a single
 * LetterTileProvider that every bind reuses. Each bind picks one of three row states from the
 * user's access level and document upload status. It hides the divider only under the last row.
 */
package com.drarobex.notes.ui.userVerificationFlow.documentVerification;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.R;
import com.drarobex.notes.attendance.quartz.attendance.utils.CircularImageView;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.utils.LetterTileProvider;

import java.io.File;
import java.util.ArrayList;

public class VerifyDocUserListAdapter extends RecyclerView.Adapter<VerifyDocUserListAdapter.VerifyNoViewHolder> {


    /**
     * The adapter keeps the caller's own list, so getItemCount and each bind see whatever that
     * list holds; RecyclerView redraws rows only after it is notified of a change.
     */
    ArrayList<User> users;
    Context context;
    /**
     * Pixel width and height of the fallback letter tile, read once rather than on every bind.
     */
    int tileSize;
    int fontSize;
    LetterTileProvider letterTileProvider;
    /**
     * May be null, in which case upload taps do nothing.
     */
    OnUploadClickListener listener;

    public VerifyDocUserListAdapter(Context context, ArrayList<User> users, OnUploadClickListener listener) {
        this.users = users;
        this.context = context;
        this.listener = listener;
        Resources resources = this.context.getResources();
        tileSize = resources.getDimensionPixelOffset(R.dimen.channel_object_tile_size);
        fontSize = resources.getDimensionPixelSize(R.dimen.channel_object_tile_font_size);
        letterTileProvider = new LetterTileProvider(context, fontSize);
    }

    @Override
    public void onBindViewHolder(@NonNull VerifyNoViewHolder holder, int position) {
        User user = users.get(position);
        holder.nameText.setText(user.fname + " " + user.lname);
        Bitmap pic;
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded,
        // which sends the row to the letter-tile fallback below.
        pic = BitmapFactory.decodeFile(new File(user.profile_pic_url).getAbsolutePath());
        if (pic == null) {
            // No local profile picture: fall back to a letter tile
            pic = letterTileProvider.getLetterTile(user.fname, user.fname, tileSize, tileSize, true);
        }

        holder.avatarImage.setImageBitmap(pic);

        // The listener is set again on every bind because holders are recycled, and the lambda
        // must carry the User of the current position rather than one bound earlier.
        holder.uploadButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onUploadClick(user);
            }
        });

        // The three states are: "level1" (any case) shows only the full-access badge; a "pending"
        // upload status shows only the review message; anything else shows only the upload button.
        // Every branch sets all three views, so a recycled holder never keeps a view from its
        // previous row. The access field must be non-null here.
        if (user.access.equalsIgnoreCase("level1")) {
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText(context.getString(R.string.full_access).trim());
            holder.statusText.setTextColor(context.getResources().getColor(R.color.jade_green));
            holder.statusText.setBackgroundColor(context.getResources().getColor(R.color.light_sage));
            holder.messageText.setVisibility(View.GONE);
            holder.uploadButton.setVisibility(View.GONE);
        } else {
            // The null check lets users with no upload status fall through to the upload-button
            // state.
            if (user.getDocUploadStatus() != null && (user.getDocUploadStatus().equalsIgnoreCase("pending"))) {
                holder.statusText.setVisibility(View.GONE);
                holder.messageText.setVisibility(View.VISIBLE);
                // The first name sits between two string resources, as in "<we_will_review> fname
                // <account_within_2_days>".
                String msg = context.getString(R.string.we_will_review) + " " + user.fname + " " + context.getString(R.string.account_within_2_days);
                holder.messageText.setText(msg.trim());
                holder.uploadButton.setVisibility(View.GONE);
            } else {
                holder.statusText.setVisibility(View.GONE);
                holder.messageText.setVisibility(View.GONE);
                holder.uploadButton.setVisibility(View.VISIBLE);
            }
        }
        // With 3 users, positions 0 and 1 show the divider and position 2 hides it.
        if(users.size()-1 == position){
            holder.dividerLine.setVisibility(View.GONE);
        } else {
            holder.dividerLine.setVisibility(View.VISIBLE);
        }

    }

    @NonNull
    @Override
    public VerifyNoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new VerifyNoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_verify_doc_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Callback through which the hosting screen receives the User whose upload button was tapped.
     */
    interface OnUploadClickListener {
        void onUploadClick(User user);
    }

    /**
     * Looks up the row's views once when the holder is created, so binds do not search the layout
     * again.
     */
    static class VerifyNoViewHolder extends RecyclerView.ViewHolder {

        private final CircularImageView avatarImage;
        private final AppCompatTextView nameText;
        private final AppCompatTextView statusText;
        private final AppCompatTextView messageText;
        private final AppCompatImageButton uploadButton;
        private final View dividerLine;

        public VerifyNoViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarImage = (CircularImageView) itemView.findViewById(R.id.iv_user_image);
            nameText = itemView.findViewById(R.id.tv_student_name);
            uploadButton = itemView.findViewById(R.id.ib_upload);
            statusText = itemView.findViewById(R.id.tv_status);
            messageText = itemView.findViewById(R.id.tv_msg);
            dividerLine = itemView.findViewById(R.id.dividerLine);
        }
    }

}
