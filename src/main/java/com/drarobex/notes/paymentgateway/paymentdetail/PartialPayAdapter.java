/*
 * Shows amount choices as selectable cards and tracks one selected index in selectedPosition.
 * onCreateViewHolder stores the parent Context that onBindViewHolder needs for dp conversion and
 * colour lookups, so binding depends on creation having run first. Each bind derives the model's
 * flag from selectedPosition. A click updates the index, notifies the listener and redraws every
 * row.
 */
package com.drarobex.notes.paymentgateway.paymentdetail;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.drarobex.notes.R;
import com.drarobex.notes.utils.AppNoteUtils;

import java.text.DecimalFormat;
import java.util.List;

public class PartialPayAdapter extends RecyclerView.Adapter<PartialPayAdapter.PartialPayViewHolder> {

    /**
     * The value -1 means no card is selected, so every bind then clears the flag.
     */
    int selectedPosition = -1;
    private final List<AmountBreakUpModel> amounts;
    private final OnAmountSelectListener listener;
    private final int itemWidth;
    private Context context;

    PartialPayAdapter(List<AmountBreakUpModel> amounts, OnAmountSelectListener listener, int itemWidth) {
        this.amounts = amounts;
        this.listener = listener;
        this.itemWidth  = itemWidth;
    }

    @Override
    public void onBindViewHolder(@NonNull PartialPayViewHolder holder, final int position) {
        AmountBreakUpModel model = amounts.get(position);
        holder.cardView.getLayoutParams().width = AppNoteUtils.dpToPx(context,itemWidth);
        // The pattern #.## keeps up to two decimals and drops trailing zeros, so "250.50" shows as
        // "₹ 250.5". A non-numeric amount outside the last row makes Float.parseFloat throw.
        DecimalFormat df = new DecimalFormat("#.##");
        // The last entry is shown as-is, without currency formatting
        String displayText = (position != amounts.size()-1) ? "₹ "+df.format(Float.parseFloat(model.getAmount())):model.getAmount();
        holder.amountText.setText(displayText);
        // This overwrites any flag set by an earlier click, so selectedPosition alone decides the
        // highlight.
        model.setSelected(selectedPosition == position);

        if(model.getSelected()) {
            holder.cardView.setStrokeColor(context.getResources().getColor(R.color.warm_purple_two));
            holder.amountText.setTextColor(context.getResources().getColor(R.color.warm_purple_two));
            holder.cardView.setCardForegroundColor(ColorStateList.valueOf(context.getResources().getColor(R.color.warm_purple_two_19)));
        }
        else {
            holder.cardView.setStrokeColor(context.getResources().getColor(R.color.warm_grey_30));
            holder.amountText.setTextColor(context.getResources().getColor(R.color.greyish_brown_two));
            holder.cardView.setCardForegroundColor(ColorStateList.valueOf(Color.TRANSPARENT));
        }

        holder.itemView.setOnClickListener(view -> {
            // Clicking an unselected card moves selectedPosition to it. Clicking the selected card
            // clears only the model flag, which the redraw resets from the unchanged index, so
            // that card stays highlighted.
            if(model.selected == false) {
                model.setSelected(true);
                selectedPosition = position;
            } else {
                model.setSelected(false);
            }
            // The listener is called on every click, deselection included, with any "₹ " prefix
            // stripped from the stored amount.
            if(listener != null)
                listener.onAmountSelected(model.getAmount().replace("₹ ", ""));
            // A full refresh rebinds the previously selected card so it loses its highlight.
            notifyDataSetChanged();
        });
    }


    @NonNull
    @Override
    public PartialPayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new PartialPayViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_partial_pay_item, parent,false));
    }

    @Override
    public int getItemCount() {
        return amounts.size();
    }

    static class PartialPayViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView amountText;
        MaterialCardView cardView;

        public PartialPayViewHolder(@NonNull View itemView) {
            super(itemView);

            amountText = itemView.findViewById(R.id.tvAmount);
            cardView = itemView.findViewById(R.id.cvAmount);
        }
    }

    interface OnAmountSelectListener{
        void onAmountSelected(String amount);
    }
}
