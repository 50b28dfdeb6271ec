/*
 * Shows a list of grades, each row a name label and a checkbox, and passes the chosen GradeModel
 * to the listener given at construction. onCreateViewHolder inflates a row and GradeViewHolder
 * looks up its two views once. onBindViewHolder fills in the name and wires both a row tap and a
 * checkbox check to the same onGradeClick callback. The constructor stores the given list itself,
 * so later changes to it appear only after the caller notifies the adapter.
 */
package com.drarobex.notes.ui.englishlab.dohomework.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.R;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.ui.englishlab.dohomework.model.GradeModel;

import java.util.List;

public class SelectGradeAdapter extends RecyclerView.Adapter<SelectGradeAdapter.GradeViewHolder> {

    /**
     * Read by position in onBindViewHolder and sized in getItemCount, so it must not be null.
     */
    List<GradeModel> gradeList;
    /**
     * May be null; every callback site checks before calling it.
     */
    OnGradeItemClickListener itemClickListener;

    public SelectGradeAdapter(List<GradeModel> gradeList, OnGradeItemClickListener itemClickListener) {
        this.gradeList = gradeList;
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public GradeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View gradeListMap = inflater.inflate(R.layout.layout_grade_list_item, parent, false);
        return new GradeViewHolder(gradeListMap);

    }

    @Override
    public void onBindViewHolder(@NonNull GradeViewHolder holder, int position) {
        GradeModel grade = gradeList.get(position);

        String gradeName = grade.getName();
        // Logs each grade name as its row is bound, so scrolling logs names again as rows are
        // reused.
        UoloLogger.log("SelectGradeAdapter", "Grade Name=====================>" + gradeName);
        holder.gradeNameView.setText(gradeName);

        // A row tap reports the grade whatever the checkbox state, and it does not toggle the box
        // itself.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onGradeClick(grade);
                }
            }
        });
        // Only a change to checked reports the grade. Unchecking reports nothing. The box is reset
        // to unchecked before the listener is set, so the callback fires only on a user or view-state change.
        holder.gradeCheckBox.setChecked(false);
        holder.gradeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (itemClickListener != null) {
                        itemClickListener.onGradeClick(grade);
                    }
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // Follows the live list, so an empty list shows no rows.
        return gradeList.size();
    }

    static class GradeViewHolder extends RecyclerView.ViewHolder {

        AppCompatCheckBox gradeCheckBox;
        AppCompatTextView gradeNameView;

        public GradeViewHolder(@NonNull View itemView) {
            super(itemView);

            gradeNameView = itemView.findViewById(R.id.tv_grade_name);
            gradeCheckBox = itemView.findViewById(R.id.cb_grade);

        }
    }

    /**
     * Implemented by the screen that hosts the list; it receives the bound GradeModel, not a
     * position.
     */
    public interface OnGradeItemClickListener {
        public void onGradeClick(GradeModel grade);
    }
}
