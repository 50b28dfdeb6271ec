/*
 * Shows a list of payment heads as label-and-amount rows and treats the last head as the total,
 * drawn bold at size 20 while the other rows are regular at size 16. Each amount string is parsed
 * as a float and shown after a rupee sign. The row just above the total gets a divider. Once
 * addConvenienceCharge has run with non-empty text, that row also shows a note.
 * addConvenienceCharge edits the same list the adapter displays: it inserts or updates a
 * convenience charge row before the total, replaces the total, then redraws every row.
 */
package com.drarobex.notes.paymentgateway.paymentdetail;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.R;

import java.text.DecimalFormat;
import java.util.List;

/**
 * The type Payment detail adapter.
 */
public class PaymentDetailAdapter extends RecyclerView.Adapter<PaymentDetailAdapter.PaymentDetailViewHolder> {

    /**
     * The caller's list is stored as given, not copied, so rows inserted by addConvenienceCharge
     * also appear in the caller's list. The last element is rendered as the total.
     */
    private final List<PaymentHeadsModel> paymentHeads;
    /**
     * Stays empty until addConvenienceCharge sets it, and while it is empty the note view stays
     * hidden.
     */
    private String convenienceChargeText = "";
    private Context context;
    /**
     * Turns true after the first addConvenienceCharge call, so later calls update the row inserted
     * earlier instead of adding another one.
     */
    private boolean hasConvenienceCharge = false;

    /**
     * Instantiates a new Payment detail adapter.
     *
     * @param paymentHead the payment head
     */
    PaymentDetailAdapter(List<PaymentHeadsModel> paymentHead) {
        this.paymentHeads = paymentHead;
    }

    @Override
    public void onBindViewHolder(@NonNull PaymentDetailViewHolder paymentDetailViewHolder, int position) {
        PaymentHeadsModel headsModel = paymentHeads.get(position);
        DecimalFormat df = new DecimalFormat("#.##");
        paymentDetailViewHolder.nameLabel.setText(headsModel.getName());
        // DecimalFormat "#.##" keeps at most two decimals and drops trailing zeros, so an amount
        // of "1250.50" shows as "₹ 1250.5" and "100.0" shows as "₹ 100". The amount string must
        // parse as a float, or parseFloat throws.
        String amount = "₹ " + df.format(Float.parseFloat(headsModel.getAmount()));
        paymentDetailViewHolder.valueView.setText(amount);
        // context is captured in onCreateViewHolder. If it is still unset, all font and size
        // changes for this row are skipped.
        if (context != null) {
            Typeface typefaceTv = ResourcesCompat.getFont(context, R.font.nunito_sans_regular);
            Typeface typefaceTvBold = ResourcesCompat.getFont(context, R.font.nunito_sans_bold);
            // Both branches set size and typeface because holders are recycled: a view last used
            // for the total would otherwise keep its bold size-20 style on a regular row.
            if (position == paymentHeads.size() - 1) {
                paymentDetailViewHolder.nameLabel.setTypeface(typefaceTvBold);
                paymentDetailViewHolder.nameLabel.setTextSize(20);
                paymentDetailViewHolder.valueView.setTextSize(20);
                paymentDetailViewHolder.valueView.setTypeface(typefaceTvBold);
            } else {
                paymentDetailViewHolder.nameLabel.setTextSize(16);
                paymentDetailViewHolder.valueView.setTextSize(16);
                paymentDetailViewHolder.nameLabel.setTypeface(typefaceTv);
                paymentDetailViewHolder.valueView.setTypeface(typefaceTv);
            }
        }

        // show separator line only on the row just above the total
        if (position == paymentHeads.size() - 2) {
            // With heads [Fee, Convenience Charge, Total] the size is 3, so only index 1 shows the
            // divider. Setting GONE explicitly clears it from recycled views.
            paymentDetailViewHolder.divider.setVisibility(View.VISIBLE);
        } else {
            paymentDetailViewHolder.divider.setVisibility(View.GONE);
        }
        // show convenience charge note on the row just above the total and hide for others
        if (!this.convenienceChargeText.isEmpty() && position == paymentHeads.size() - 2) {
            paymentDetailViewHolder.convenienceChargeView.setVisibility(View.VISIBLE);
            paymentDetailViewHolder.convenienceChargeView.setText(this.convenienceChargeText);
        } else {
            paymentDetailViewHolder.convenienceChargeView.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public PaymentDetailViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The parent's context is kept for the font lookups in onBindViewHolder. The row is
        // inflated with attachToRoot false because RecyclerView attaches the view itself.
        context = viewGroup.getContext();
        return new PaymentDetailViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.payment_detail_adapter_layout, viewGroup, false));
    }

    /**
     * Add convenience charge.
     */
    public void addConvenienceCharge(double convenienceCharge, String convenienceChargeText, String totalAmount) {
        // On the first call a "Convenience Charge" head is inserted at size - 1, just before the
        // total, so the total stays last. Example: [Fee 1000, Total 1000] with charge 20.0 and
        // total "1020" becomes [Fee 1000, Convenience Charge 20.0, Total 1020]. The list must
        // already hold the total row, because on an empty list add(-1, ...) throws.
        if (!this.hasConvenienceCharge) {
            PaymentHeadsModel paymentHeadsModel = new PaymentHeadsModel();
            paymentHeadsModel.setName("Convenience Charge");
            paymentHeadsModel.setAmount(String.valueOf(convenienceCharge));
            this.paymentHeads.add(paymentHeads.size() - 1, paymentHeadsModel);
        } else {
            // Later calls assume the row at size - 2 is the one inserted earlier and overwrite its
            // amount in place.
            this.paymentHeads.get(paymentHeads.size() - 2).setAmount(String.valueOf(convenienceCharge));
        }
        // The total's amount is replaced with the given string rather than recomputed from the
        // heads.
        this.paymentHeads.get(paymentHeads.size() - 1).setAmount(String.valueOf(totalAmount));
        this.hasConvenienceCharge = true;
        this.convenienceChargeText = convenienceChargeText;
        // Every row is redrawn because the insert shifts which position is size - 2, and the
        // divider, the note and the total styling all follow that position.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return paymentHeads.size();
    }

    /**
     * The type Payment detail view holder.
     */
    static class PaymentDetailViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views are looked up once per holder from payment_detail_adapter_layout, so each bind
         * only sets text and style.
         */
        private final AppCompatTextView nameLabel;
        private final AppCompatTextView valueView;
        private final AppCompatTextView convenienceChargeView;
        private final View divider;

        /**
         * Instantiates a new Payment detail view holder.
         *
         * @param itemView the item view
         */
        public PaymentDetailViewHolder(@NonNull View itemView) {
            super(itemView);
            nameLabel = itemView.findViewById(R.id.tv_name_lbl);
            valueView = itemView.findViewById(R.id.tv_value);
            convenienceChargeView = itemView.findViewById(R.id.tvConCharge);
            divider = itemView.findViewById(R.id.divider);
        }
    }
}
