/*
 * Renders a read-only list of past-due payment events. The fragment passes in a list of
 * PaymentEventModel. onCreateViewHolder inflates an item layout and caches its three text views in
 * the holder, and onBindViewHolder copies amount, due date and purpose into them. Rows get no
 * button or click handling.
 */
package com.drarobex.notes.paymentgateway.paymentModule.paymentEvent;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.R;

import java.text.DecimalFormat;
import java.util.List;

public class ExpiredPaymentEventAdapter extends RecyclerView.Adapter<ExpiredPaymentEventAdapter.PaymentEventViewHolder> {

    /**
     * The list is kept by reference, not copied, and getItemCount and binding read it directly.
     */
    private final List<PaymentEventModel> paymentEvents;

    ExpiredPaymentEventAdapter(List<PaymentEventModel> paymentEvents) {
        this.paymentEvents = paymentEvents;
    }

    @Override
    public void onBindViewHolder(@NonNull PaymentEventViewHolder holder, int position) {
        PaymentEventModel model = paymentEvents.get(position);
        DecimalFormat df2 = new DecimalFormat("#.##");
        // The amount string is parsed to a double and printed with at most two decimals and no
        // trailing zeros, so "1500.50" shows as "₹ 1500.5" and "99.999" as "₹ 100"; a null or
        // non-numeric amount makes parseDouble throw.
        holder.amountView.setText("₹ " + df2.format(Double.parseDouble(model.getAmount())));
        holder.dueDateView.setText(model.getDueDate());
        holder.titleView.setText(model.getPurpose());
    }

    @NonNull
    @Override
    public PaymentEventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PaymentEventViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_expired_payment_event_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return paymentEvents.size();
    }

    static class PaymentEventViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView amountView;
        private final AppCompatTextView dueDateView;
        private final AppCompatTextView titleView;

        public PaymentEventViewHolder(@NonNull View view) {
            super(view);
            amountView = view.findViewById(R.id.tv_fee_amount);
            dueDateView = view.findViewById(R.id.tv_due_date);
            titleView = view.findViewById(R.id.tv_fee_title);
        }
    }
}
