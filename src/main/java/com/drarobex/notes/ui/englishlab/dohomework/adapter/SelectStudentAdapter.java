/*
 * Lists students as rows with a name and a picture, and reports a tapped student through
 * StudentItemClickListener. The constructor reads the tile dimensions once and builds a single
 * LetterTileProvider that every bound row reuses. onBindViewHolder treats the user's profile value
 * as a local file path, decodes it, and draws a generated letter tile when no bitmap results.
 * Every holder hides its checkbox, so a row works only as a tap target.
 */
package com.drarobex.notes.ui.englishlab.dohomework.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.R;
import com.drarobex.notes.attendance.quartz.attendance.utils.CircularImageView;
import com.drarobex.notes.utils.LetterTileProvider;
import com.drarobex.notes.ui.englishlab.dohomework.model.EnglishLabUserModel;
import com.drarobex.notes.utils.TypefaceUtils;

import java.io.File;
import java.util.ArrayList;

public class SelectStudentAdapter extends RecyclerView.Adapter<SelectStudentAdapter.SelectStudentViewHolder> {
    /**
     * Stored as given and read by index on every bind.
     */
    ArrayList<EnglishLabUserModel> students;
    LetterTileProvider letterTileProvider;
    StudentItemClickListener itemClickListener;
    /**
     * Pixel size used for both width and height of the fallback letter tile.
     */
    int tileSize;
    int tileFontSize;

    public SelectStudentAdapter(Context ctx, ArrayList<EnglishLabUserModel> studentLists, StudentItemClickListener itemClickListener) {
        this.students = studentLists;
        // Prepare LetterTileProvider
        Resources res = ctx.getResources();
        tileSize = res.getDimensionPixelOffset(R.dimen.channel_object_tile_size);
        tileFontSize = res.getDimensionPixelSize(R.dimen.channel_object_tile_font_size);
        // Built once here so rows do not each create a provider.
        letterTileProvider = new LetterTileProvider(ctx, tileFontSize);
        TypefaceUtils.getTypeface(ctx, 12);
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public SelectStudentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater studentListView = LayoutInflater.from(parent.getContext());
        View studentList = studentListView.inflate(R.layout.student_list_item, parent, false);
        return new SelectStudentViewHolder(studentList);
    }

    @Override
    public void onBindViewHolder(@NonNull SelectStudentViewHolder holder, int position) {
        EnglishLabUserModel user = students.get(position);

        holder.nameView.setText(user.getUserName());
        // Passing null to the File constructor throws NullPointerException, so every user needs a
        // non-null profile value.
        String imageFilePath = user.getUserProfileUrl();
        // decodeFile returns null when the path does not exist or is not a decodable image, and
        // that null selects the letter tile below.
        Bitmap bitmap = BitmapFactory.decodeFile((new File(imageFilePath).getAbsolutePath()));
        if (bitmap == null)
            bitmap = this.letterTileProvider.getLetterTile(user.getUserName(), user.getUserName(), tileSize, tileSize);
        holder.pictureView.setImageBitmap(bitmap);
        // A new listener is set on each bind so that it refers to this row's user and not to one
        // from an earlier use of the recycled view.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onStudentClick(user);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.students.size();
    }

    /**
     * Caches the row's views. The checkbox from the shared row layout is never used here.
     */
    static class SelectStudentViewHolder extends RecyclerView.ViewHolder {

        CircularImageView pictureView;
        TextView nameView;
        CheckBox attendanceCheckBox;

        public SelectStudentViewHolder(@NonNull View itemView) {
            super(itemView);
            pictureView = itemView.findViewById(R.id.student_picture_imageview);
            nameView = itemView.findViewById(R.id.student_name_textview);
            attendanceCheckBox = itemView.findViewById(R.id.atteudance_checkbox);
            // INVISIBLE still reserves the checkbox's space, so rows keep the same layout as
            // wherever that row layout shows the box.
            attendanceCheckBox.setVisibility(View.INVISIBLE);
        }
    }

    public interface StudentItemClickListener {
        public void onStudentClick(EnglishLabUserModel englishLabUserModel);
    }
}
