/*
 * Recycler adapter that shows one row per student with avatar, name, class and a check mark. It
 * keeps the ids of checked rows in a list that the selection sheet reads when sending the request.
 * Tapping a row toggles both its check box and the id in that list. The pre-selected student is
 * added once on its first bind, and every bind then sets the check box from the list, so recycled
 * rows show the right state.
 */
package com.drarobex.notes.ui.profile.newProfile.selectStudent;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.R;
import com.drarobex.notes.attendance.quartz.attendance.utils.CircularImageView;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.utils.LetterTileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectStudentAdapter extends RecyclerView.Adapter<SelectStudentAdapter.SelectStudentViewHolder> {


    List<User> students;
    /**
     * `getSelectedIds` hands out this same list, so the sheet reads whatever is checked at the
     * moment of the tap.
     */
    List<String> selectedIds = new ArrayList<>();
    LetterTileProvider letterTileProvider;
    int itemSize, fontSize;
    /**
     * Cleared after its row is first bound, so the pre-selection is applied only once even when
     * the row is bound again.
     */
    private User selectedUser;

    public SelectStudentAdapter(List<User> students, Context context, User selectedUser) {
        this.students = students;
        Resources res = context.getResources();
        // Avatar tiles are drawn square at this pixel size; the font size is handed to the tile
        // provider.
        itemSize = res.getDimensionPixelOffset(R.dimen.channel_object_tile_size);
        fontSize = res.getDimensionPixelSize(R.dimen.channel_object_tile_font_size);
        letterTileProvider = new LetterTileProvider(context,fontSize);
        this.selectedUser = selectedUser;
    }

    @NonNull
    @Override
    public SelectStudentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {


        return new SelectStudentViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_delete_no_student_list_item
                        , parent, false));
    }

    @Override
    public int getItemCount() {
        return students.size();
    }

    public List<String> getSelectedIds() {
        return selectedIds;
    }

    @Override
    public void onBindViewHolder(@NonNull SelectStudentViewHolder holder, final int position) {

        User item = students.get(position);
        String path = item.profile_pic_url;
        // The picture url is treated as a local file path; `decodeFile` returns null when the file
        // is absent or not an image.
        Bitmap myBitmap = BitmapFactory.decodeFile(new File(path).getAbsolutePath());
        // fall back to a letter tile when no local picture can be decoded
        if (myBitmap == null){
            myBitmap =   letterTileProvider.getLetterTile(item.fname,item.fname, itemSize, itemSize, true);
        }
        holder.avatar.setImageBitmap(myBitmap);
        holder.classView.setText(item.class_name);
        holder.nameView.setText(item.fname);

        holder.itemView.setOnClickListener(view -> {
            if (holder.checkBox.isChecked()){
                holder.checkBox.setChecked(false);

                // Removing by object drops the first matching id string.
                selectedIds.remove(item.id);
            }else{
                holder.checkBox.setChecked(true);
                selectedIds.add(item.id);
            }
        });

        if (item.equals(selectedUser)) {
        holder.checkBox.setChecked(true);
        selectedIds.add(item.id);
        selectedUser = null;
        }
        // The check box is always set from the list here because holders are reused: a holder that
        // showed a checked row and is rebound to an unchecked one is unchecked again.
        holder.checkBox.setChecked(selectedIds.contains(item.id));

        // For three students, position 2 is the last row and hides its divider; positions 0 and 1
        // show theirs.
        if ((students.size()-1) == position){
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    static class SelectStudentViewHolder extends RecyclerView.ViewHolder {
        private final CircularImageView avatar;
        private final AppCompatTextView nameView;
        private final AppCompatTextView classView;
        private final CheckBox checkBox;
        private final View divider;

        public SelectStudentViewHolder(@NonNull View itemView) {
            super(itemView);

            avatar = itemView.findViewById(R.id.iv_student_image);
            nameView = itemView.findViewById(R.id.iv_student_name);
            classView = itemView.findViewById(R.id.iv_student_class);
            checkBox = itemView.findViewById(R.id.cb_select_student);
            divider = itemView.findViewById(R.id.dividerLine);

            // selection is toggled by the whole row, not the checkbox itself
            checkBox.setEnabled(false);
            checkBox.setClickable(false);
        }
    }
}
