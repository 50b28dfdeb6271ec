/*
 * Shows blood groups as a single-choice radio list. Checked state on screen comes from
 * selectedPosition, while each BloodGroupModel keeps its own selected flag; selectItem updates
 * both, tells the listener which label was chosen and rebinds the list. Rows react to a tap on the
 * whole row and to the radio button changing.
 */
package com.drarobex.notes.ui.profile.newProfile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.R;

import java.util.ArrayList;

public class SelectBloodGroupAdapter extends RecyclerView.Adapter<SelectBloodGroupAdapter.BloodGroupViewHolder> {

    private final OnBloodGroupSelectListener listener;

    private final ArrayList<BloodGroupModel> bloodGroups;
    /**
     * Index of the row drawn as checked; starts at the value given to the constructor.
     */
    private int selectedPosition;

    public SelectBloodGroupAdapter(ArrayList<BloodGroupModel> bloodGroups, int selectedPosition, OnBloodGroupSelectListener listener) {
        this.listener = listener;
        this.selectedPosition = selectedPosition;
        this.bloodGroups = bloodGroups;
    }

    /**
     * Selecting clears every model's flag first, so at most one model is flagged; choosing the
     * already flagged item only clears its flag and radio and leaves selectedPosition as it was.
     */
    private void selectItem(@NonNull BloodGroupViewHolder holder, @NonNull BloodGroupModel item, int position) {
        if (!item.isSelected()) {
            //select item
            for (BloodGroupModel group : bloodGroups) group.setSelected(false);
            item.setSelected(true);
            holder.radioButton.setChecked(true);
            selectedPosition = position;
            if (listener != null) {
                listener.onBloodGroupSelected(item.getBloodGroup());
            }
            // A full rebind redraws every radio from selectedPosition, so the previously checked
            // row unchecks.
            notifyDataSetChanged();
        } else {
            //Unselect item
            item.setSelected(false);
            holder.radioButton.setChecked(false);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull BloodGroupViewHolder holder, int position) {
        final BloodGroupModel item = bloodGroups.get(position);
        holder.nameText.setText(item.getBloodGroup());
        holder.itemView.setOnClickListener(v -> selectItem(holder, item, position));
        holder.radioButton.setTag(position);
        // The old listener is removed first so setting the recycled radio's state during binding
        // does not run selectItem.
        holder.radioButton.setOnCheckedChangeListener(null);
        // With selectedPosition 2, row 2 binds checked and every other row unchecked.
        holder.radioButton.setChecked(selectedPosition == position);//<-- set check state
        holder.radioButton.setOnCheckedChangeListener((buttonView, isChecked) -> selectItem(holder, item, position));
    }

    @Override
    public int getItemCount() {
        return bloodGroups.size();
    }

    @NonNull
    @Override
    public BloodGroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BloodGroupViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_select_blood_group_item, parent, false));
    }

    interface OnBloodGroupSelectListener {
        void onBloodGroupSelected(String bloodGroup);
    }

    static class BloodGroupViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView nameText;
        private final RadioButton radioButton;

        public BloodGroupViewHolder(@NonNull View itemView) {
            super(itemView);
            this.nameText = itemView.findViewById(R.id.tvBloodGroup);
            this.radioButton = itemView.findViewById(R.id.radioButton);
        }
    }
}
