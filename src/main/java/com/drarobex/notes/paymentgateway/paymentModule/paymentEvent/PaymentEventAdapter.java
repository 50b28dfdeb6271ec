/*
 * Renders the list of payment events that are still due, each row showing amount, due date,
 * purpose and a pay-now button. The fragment supplies the list and itself as
 * OnPaymentEventClickListener. A button tap hands that row's PaymentEventModel back through
 * onPayNowClick, where the fragment opens the payment detail screen.
 */
package com.drarobex.notes.paymentgateway.paymentModule.paymentEvent;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.R;

import java.text.DecimalFormat;
import java.util.List;

public class PaymentEventAdapter extends RecyclerView.Adapter<PaymentEventAdapter.PaymentEventViewHolder> {

    private final List<PaymentEventModel> paymentEvents;
    /**
     * May be null; the click handler checks it before each call, so with a null listener taps
     * simply do nothing.
     */
    private final OnPaymentEventClickListener clickListener;

    PaymentEventAdapter(List<PaymentEventModel> paymentEvents, OnPaymentEventClickListener clickListener) {
        this.paymentEvents = paymentEvents;
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull PaymentEventViewHolder holder, int position) {
        PaymentEventModel model = paymentEvents.get(position);
        DecimalFormat df2 = new DecimalFormat("#.##");
        // Same formatting as the expired list: "250.00" parses to 250.0 and prints "₹ 250", while
        // a null or non-numeric amount throws from parseDouble.
        holder.amountView.setText("₹ " + df2.format(Double.parseDouble(model.getAmount())));
        holder.dueDateView.setText(model.getDueDate());
        holder.titleView.setText(model.getPurpose());
        // Visibility, enabled state and listener are reset on every bind because holders are
        // recycled; the lambda captures this position's model, so a reused holder reports the
        // current row, not an earlier one.
        holder.payNowButton.setVisibility(View.VISIBLE);
        holder.payNowButton.setEnabled(true);
        holder.payNowButton.setOnClickListener(view -> {
            if (clickListener != null) {
                clickListener.onPayNowClick(model);
            }
        });
    }

    @NonNull
    @Override
    public PaymentEventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PaymentEventViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_payment_event_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return paymentEvents.size();
    }

    interface OnPaymentEventClickListener {
        void onPayNowClick(PaymentEventModel model);
    }

    static class PaymentEventViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView amountView;
        private final AppCompatTextView dueDateView;
        private final AppCompatTextView titleView;
        private final AppCompatButton payNowButton;

        public PaymentEventViewHolder(@NonNull View view) {
            super(view);
            amountView = view.findViewById(R.id.tv_fee_amount);
            dueDateView = view.findViewById(R.id.tv_due_date);
            titleView = view.findViewById(R.id.tv_fee_title);
            payNowButton = view.findViewById(R.id.btn_pay_now);
        }
    }
}
