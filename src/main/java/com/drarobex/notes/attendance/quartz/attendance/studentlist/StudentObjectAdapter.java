/*
 * Binds the students of one class to check-box rows and collects the ones the user checks. The
 * full list is kept in students, and a name search narrows the displayed list in shown. The
 * checked set is held separately, so checks survive both filtering and view recycling. Every
 * change to the set is sent to the hosting screen as a fresh copy.
 */
package com.drarobex.notes.attendance.quartz.attendance.studentlist;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The students of a class on the picked date: name, picture and a check box. A student already
 * absent ("A") shows checked and fixed; when marking is allowed, checking students reports the
 * checked list to the hosting AttendanceCallback. The search filters by name.
 */
public class StudentObjectAdapter extends RecyclerView.Adapter<StudentObjectAdapter.ViewHolder> implements Filterable {
    private final Context context;
    private final int layoutId;
    private final ArrayList<StudentData> students;
    /**
     * Points at the same list as students until a filter publishes its result; positions and
     * getItemCount always use this list.
     */
    private ArrayList<StudentData> shown;
    /**
     * Matched with contains and remove, so StudentData equality decides whether a row counts as
     * checked.
     */
    private final ArrayList<StudentData> checked = new ArrayList<>();
    private final boolean canMarkAbsent;

    /**
     * context must implement AttendanceCallback, because each check change casts it to that type.
     */
    public StudentObjectAdapter(Context context, int layoutId, ArrayList<StudentData> students, boolean canMarkAbsent) {
        this.context = context;
        this.layoutId = layoutId;
        this.students = students;
        this.shown = students;
        this.canMarkAbsent = canMarkAbsent;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final StudentData student = shown.get(position);
        holder.name.setText(student.getName());
        // Uses the local file only if the path is set and the file exists on disk; otherwise it
        // falls back to the default avatar.
        if (!TextUtils.isEmpty(student.getImagePath()) && new File(student.getImagePath()).exists()) {
            holder.picture.setImageURI(Uri.fromFile(new File(student.getImagePath())));
        } else {
            holder.picture.setImageResource(R.drawable.ic_default_avatar);
        }
        boolean absent = "A".equals(student.getStatus());
        // Clears the old listener first, because a recycled holder still has the listener of its
        // previous student, and setChecked below would otherwise add or remove the wrong student.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(absent || checked.contains(student));
        // Already-absent students stay checked but disabled; when canMarkAbsent is false, every
        // box is read-only.
        holder.checkBox.setEnabled(canMarkAbsent && !absent);
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checked.add(student);
                } else {
                    checked.remove(student);
                }
                ((AttendanceCallback) context).onStudentsChanged(new ArrayList<>(checked));
            }
        });
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                ArrayList<StudentData> found = new ArrayList<>();
                // A null or empty query becomes "", which every non-null name contains, so it
                // restores the whole list. Example: "Ra" becomes "ra" and matches "Ravi" and
                // "Sara".
                String text = query == null ? "" : query.toString().toLowerCase();
                // Always searches the full list rather than the one on screen, so widening a query
                // brings back students that were hidden.
                for (StudentData student : students) {
                    // Students with a null name never match, not even the empty query.
                    if (student.getName() != null && student.getName().toLowerCase().contains(text)) {
                        found.add(student);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence query, FilterResults results) {
                // Only the displayed list is replaced; students and checked are left as they were.
                shown = (ArrayList<StudentData>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView picture;
        final TextView name;
        final CheckBox checkBox;

        ViewHolder(View itemView) {
            super(itemView);
            picture = itemView.findViewById(R.id.student_picture_imageview);
            name = itemView.findViewById(R.id.student_name_textview);
            checkBox = itemView.findViewById(R.id.atteudance_checkbox);
        }
    }
}
