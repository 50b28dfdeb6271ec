/*
 * Binds users into rows showing avatar, full name, formatted mobile numbers and a Verify button.
 * Users whose access is "level1" get a status label instead of the numbers and button. The avatar
 * is decoded from the user's local profile picture path, with a letter tile as the fallback; the
 * tile's size comes from dimensions read in the constructor. Verify taps go to the
 * OnVerifyClickListener given by the hosting dialog.
 */
package com.drarobex.notes.ui.userVerificationFlow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.R;
import com.drarobex.notes.attendance.quartz.attendance.utils.CircularImageView;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.utils.AppNoteUtils;
import com.drarobex.notes.utils.LetterTileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VerifyNoUserListAdapter extends RecyclerView.Adapter<VerifyNoUserListAdapter.VerifyNoViewHolder> {
    /**
     * Held by reference, not copied, so changes the caller makes appear on the next bind. It must
     * be non-null because getItemCount reads its size.
     */
    private final ArrayList<User> users;
    OnVerifyClickListener listener;
    int tileSize;
    LetterTileProvider tileProvider;
    int tileFontSize;

    public VerifyNoUserListAdapter(Context context, ArrayList<User> users, OnVerifyClickListener listener) {
        this.users = users;
        this.listener = listener;

        final Resources res = context.getResources();
        // Pixel size of the square fallback tile, used for both its width and its height.
        tileSize = res.getDimensionPixelOffset(R.dimen.channel_object_tile_size);
        tileFontSize = res.getDimensionPixelSize(R.dimen.channel_object_tile_font_size);
        // Built once here rather than on every bind, so all rows share one provider and font size.
        tileProvider = new LetterTileProvider(context, tileFontSize);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull VerifyNoViewHolder holder, int position) {
        User user = users.get(position);

        holder.nameView.setText(user.fname + " " + user.lname);

        // mobiles is a comma-separated string. Each part is formatted and the parts are rejoined
        // with ", ", so "a,b" becomes formatted a + ", " + formatted b. A single number gives one
        // part and no separator.
        String[] mobileArr = user.mobiles.split(",");
        List<String> mob = new ArrayList<>(Arrays.asList(mobileArr));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mob.size(); i++) {
            sb.append(AppNoteUtils.formatMobileNumber(mob.get(i)));
            if (i != mob.size() - 1) sb.append(", ");
        }
        holder.mobileView.setText(sb);

        // Users with "level1" access only show a status; the others can still be verified
        if (user.access.equalsIgnoreCase("level1")) {
            holder.statusView.setVisibility(View.VISIBLE);
            holder.mobileView.setVisibility(View.GONE);
            holder.verifyButton.setVisibility(View.GONE);
        } else {
            // Both branches set all three visibilities because RecyclerView reuses rows. Setting
            // them in only one branch would carry state over from the user previously bound to
            // this row.
            holder.statusView.setVisibility(View.GONE);
            holder.mobileView.setVisibility(View.VISIBLE);
            holder.verifyButton.setVisibility(View.VISIBLE);
        }

        String profile_pic_url = user.profile_pic_url;

        File file = new File(profile_pic_url);

        // decodeFile returns null when the file is missing or is not a decodable image, which
        // triggers the letter-tile fallback below.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            // The fallback tile is drawn from the first name at tileSize by tileSize pixels.
            bitmap = tileProvider.getLetterTile(user.fname, user.fname, tileSize, tileSize, true);
        }
        holder.avatar.setImageBitmap(bitmap);

        // The listener is set again on every bind so the captured user matches the row's current
        // data.
        holder.verifyButton.setOnClickListener(v -> {
            if (listener != null) listener.onVerifyClick(user);
        });

        // Compared with the last index so only the final row hides its divider. With 3 users,
        // position 2 hides it and positions 0 and 1 show it.
        if (users.size() - 1 == position) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public VerifyNoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new VerifyNoViewHolder(inflater.inflate(R.layout.verify_no_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Implemented by the hosting dialog and called with the row's User when Verify is tapped.
     */
    public interface OnVerifyClickListener {
        void onVerifyClick(User user);
    }

    /**
     * Finds each child view once when the holder is created, so binds do not repeat findViewById.
     */
    static class VerifyNoViewHolder extends RecyclerView.ViewHolder {
        private final CircularImageView avatar;
        private final AppCompatTextView nameView;
        private final AppCompatTextView verifyButton;
        private final AppCompatTextView mobileView;
        private final AppCompatTextView statusView;
        private final View dividerView;

        public VerifyNoViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_user_image);
            nameView = itemView.findViewById(R.id.tv_student_name);
            verifyButton = itemView.findViewById(R.id.tv_verify);
            mobileView = itemView.findViewById(R.id.tv_mobile_no);
            statusView = itemView.findViewById(R.id.tv_status);
            dividerView = itemView.findViewById(R.id.dividerView);
        }
    }
}
