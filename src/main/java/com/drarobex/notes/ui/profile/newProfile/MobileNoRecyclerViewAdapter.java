/*
 * Lists mobile numbers in a RecyclerView, one item_mobile row each, and reports a delete request
 * through OnDeleteMobileClickListener. The first number is shown with a different icon and its
 * button does nothing, so it can never be removed from here. setData only swaps the list reference
 * and does not notify, so callers must refresh the adapter themselves.
 */
package com.drarobex.notes.ui.profile.newProfile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.R;

import java.util.List;

public class MobileNoRecyclerViewAdapter extends RecyclerView.Adapter<MobileNoRecyclerViewAdapter.MobileHolder> {

    List<String> mobileNumbers;
    OnDeleteMobileClickListener listener;

    public MobileNoRecyclerViewAdapter(OnDeleteMobileClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull final MobileHolder holder, final int position) {
        final String mobileNumber = mobileNumbers.get(position);
        holder.mobileText.setText(mobileNumber);
        // Row 0 is the protected entry: with three numbers, only rows 1 and 2 get the delete icon.
        if(position == 0){
            holder.deleteButton.setImageResource(R.drawable.ic_loggedin);
        }else{
            holder.deleteButton.setImageResource(R.drawable.ic_delete_icon);
        }
        // The lambda captures the bind-time position and number; a null listener makes the click a
        // no-op.
        holder.deleteButton.setOnClickListener(view -> {
            if(listener != null && position != 0){
                listener.onDeleteClick(mobileNumber);
            }
        });
    }

    @NonNull
    @Override
    public MobileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MobileHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_mobile, parent, false));
    }

    @Override
    public int getItemCount() {
        // Before setData, or after setData(null), the list counts as empty rather than failing.
        return mobileNumbers == null ? 0 : mobileNumbers.size();
    }

    public void setData(List<String> mobileNumbers) {
        this.mobileNumbers = mobileNumbers;
    }

    interface OnDeleteMobileClickListener {
        void onDeleteClick(String mobile);
    }

    static class MobileHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView mobileText;
        private final AppCompatImageButton deleteButton;

        public MobileHolder(View itemView) {
            super(itemView);
            this.mobileText = itemView.findViewById(R.id.tv_mobile);
            this.deleteButton = itemView.findViewById(R.id.ib_delete);
        }

    }
}
