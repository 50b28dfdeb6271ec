/*
 * Binds each PaymentHistoryModel in a list to a payment_history_item row, showing order id, date,
 * rupee-formatted amount, purpose and a colored status badge. The context captured when a holder
 * is created supplies colors and strings during binding. Only rows with status 3 show the
 * view-receipt link. Tapping that link hands the row's collectionStudentId to the listener
 * registered through setItemClickListener, if one is set.
 */
package com.drarobex.notes.paymentgateway.paymentModule.transactionHistory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.R;

import java.text.DecimalFormat;
import java.util.List;

/*********
 * PaymentHistory version of Adapter Class of Recycler View
 * this class is used to bind data to Payment History item views.
 * shows list of Transactions happened
 * so far.
 */
public class PaymentHistoryAdapter extends RecyclerView.Adapter<PaymentHistoryAdapter.ViewHolder> {

    /**
     * Optional; while null, receipt taps do nothing.
     */
    private ReceiptItemClickListener itemClickListener;
    private final List<PaymentHistoryModel> items;
    /**
     * Taken from the parent in onCreateViewHolder so that binding can resolve colors and strings;
     * RecyclerView creates a holder before binding it.
     */
    private Context context;

    /**
     * Keeps the caller's list reference, and getItemCount and binding read it directly, so later
     * changes to that list need a notify call to appear.
     */
    public PaymentHistoryAdapter(List<PaymentHistoryModel> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PaymentHistoryModel model = items.get(position);
        holder.orderIdText.setText(String.format("OrderId :  %s", model.getOrderId()));
        holder.dateText.setText(String.format(":  %s", model.getDate()));
        DecimalFormat df = new DecimalFormat("#.##");
        // Strips commas, then prints at most two decimals without grouping: "1,234.567" becomes
        // 1234.567 and shows as ":  ₹ 1234.57", and "500.00" shows as ":  ₹ 500". A null or
        // non-numeric paidAmount makes parseDouble throw.
        double amount = Double.parseDouble(model.getPaidAmount().replace(",", ""));
        String amountString = "\u20B9 " + df.format(amount);
        holder.amountText.setText(String.format(":  %s", amountString));
        holder.purposeText.setText(model.getPurpose());
        // Reset on every bind because holders are recycled; a row last bound to a status-3 item
        // would otherwise keep its receipt link visible.
        holder.viewReceiptText.setVisibility(View.GONE);
        // 1 is failed, 2 pending, 3 success, 4 refund initiated and 5 refund processed; 4 and 5
        // share one badge and color. Values outside 1 to 5 apply no styling.
        switch (model.getStatus()) {
            case 1:
                holder.statusText.setText("Payment Failed");
                holder.statusText.setBackgroundResource(R.drawable.ic_payment_failed_bg);
                holder.statusText.setTextColor(context.getResources().getColor(R.color.lip_red));
                break;
            case 2:
                holder.statusText.setText("Payment Pending");
                holder.statusText.setBackgroundResource(R.drawable.ic_payment_pending_bg);
                holder.statusText.setTextColor(context.getResources().getColor(R.color.leather));
                break;
            case 3:
                holder.viewReceiptText.setVisibility(View.VISIBLE);
                holder.statusText.setText(context.getString(R.string.payment_success));
                holder.statusText.setBackgroundResource(R.drawable.ic_payment_success_bg);
                holder.statusText.setTextColor(context.getResources().getColor(R.color.irish_green));
                break;
            case 4:
                holder.statusText.setText("Refund Initiated");
                holder.statusText.setBackgroundResource(R.drawable.ic_payment_refund_bg);
                holder.statusText.setTextColor(context.getResources().getColor(R.color.window_blue));
                break;
            case 5:
                holder.statusText.setText("Refund Processed");
                holder.statusText.setBackgroundResource(R.drawable.ic_payment_refund_bg);
                holder.statusText.setTextColor(context.getResources().getColor(R.color.window_blue));
                break;
            default:
                break;
        }
        // The listener is read at click time rather than bind time, so a listener set after
        // binding still receives taps; the value sent is the item's collectionStudentId.
        holder.viewReceiptText.setOnClickListener(view -> {
            if (itemClickListener != null) {
                itemClickListener.onReceiptClicked(model.getCollectionStudentId());
            }
        });

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.payment_history_item, parent, false));
    }

    public void setItemClickListener(ReceiptItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // View Holder Class binds views of payment item
    static class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView orderIdText;
        AppCompatTextView dateText;
        AppCompatTextView amountText;
        AppCompatTextView purposeText;
        AppCompatTextView statusText;
        AppCompatTextView viewReceiptText;

        /**
         * Looks up the six text views once per inflated row, so later binds reuse them.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            orderIdText = itemView.findViewById(R.id.tv_order_id);
            dateText = itemView.findViewById(R.id.tv_date_value);
            viewReceiptText = itemView.findViewById(R.id.tvViewReceipt);
            amountText = itemView.findViewById(R.id.tv_amount_paid);
            statusText = itemView.findViewById(R.id.tv_status);
            purposeText = itemView.findViewById(R.id.tv_purpose);
        }
    }

    // Click listener interface to pass event data
    public interface ReceiptItemClickListener {
        /**
         * Receives the collectionStudentId of the tapped row.
         */
        void onReceiptClicked(String collectionStudentId);
    }
}
