/*
 * Lists grades as checkable rows for the grade selection dialog. Each row shows the name looked up
 * by grade id and a filled or outline checkbox chosen by the model's selected flag. Tapping either
 * the name or the checkbox flips that flag on the shared GradeListModel objects and redraws the
 * list, so any holder of the same list reads the choices straight from the models.
 */
package com.drarobex.notes.ui.englishlab.viewreport.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.R;
import com.drarobex.notes.ui.englishlab.viewreport.model.GradeListModel;

import java.util.ArrayList;
import java.util.HashMap;

public class DetailGradeListAdapter extends RecyclerView.Adapter<DetailGradeListAdapter.ViewHolderClass> {
    private final ArrayList<GradeListModel> gradeModels;
    /**
     * Grade id to display name; an id with no entry shows null text.
     */
    private final HashMap<Integer, String> gradeNames;
    /**
     * Taken from the parent in onCreateViewHolder, which runs before any bind that needs it for
     * drawables and colours.
     */
    private Context context;

    DetailGradeListAdapter(ArrayList<GradeListModel> gradeModels, HashMap<Integer, String> gradeNames) {
        this.gradeModels = gradeModels;
        this.gradeNames = gradeNames;
    }

    @NonNull
    @Override
    public ViewHolderClass onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        this.context = viewGroup.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout
                .english_report_detail_select_grade_adapter_layout, viewGroup, false);
        return new ViewHolderClass(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolderClass vhc, int position) {
        GradeListModel model = gradeModels.get(position);
        // The grade id is stored on the label as its tag.
        vhc.gradeText.setTag(model.getGradeId());
        vhc.gradeText.setText(gradeNames.get(model.getGradeId()));

        if (model.isSelected()) {
            vhc.checkIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable
                    .ic_check_box_active_blue));
            // The active icon is drawn with its own colours through a transparent filter, while
            // the outline icon is tinted light blue.
            vhc.checkIcon.setColorFilter(ContextCompat.getColor(context, R.color.transparent));
        } else {
            vhc.checkIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable
                    .ic_check_box_outline_blank_black_24dp));
            vhc.checkIcon.setColorFilter(ContextCompat.getColor(context, R.color.lightish_blue));
        }

        vhc.gradeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name and checkbox toggle the same row, using the position captured at bind time.
                toggleSelection(position);
            }
        });

        vhc.checkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelection(position);
            }
        });
    }

    private void toggleSelection(int position) {
        if (gradeModels.get(position).isSelected()) {
            gradeModels.get(position).setSelected(false);
        } else {
            gradeModels.get(position).setSelected(true);
        }
        // Rebinds every row so the checkbox matches the flipped flag.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return gradeModels.size();
    }

    static class ViewHolderClass extends RecyclerView.ViewHolder {
        AppCompatTextView gradeText;
        AppCompatImageView checkIcon;
        View bottomLine;

        public ViewHolderClass(@NonNull View itemView) {
            super(itemView);
            bottomLine = itemView.findViewById(R.id.viewBottomLine);
            gradeText = itemView.findViewById(R.id.tvGradeText);
            checkIcon = itemView.findViewById(R.id.ivGradeCheckOnOff);
        }
    }
}
