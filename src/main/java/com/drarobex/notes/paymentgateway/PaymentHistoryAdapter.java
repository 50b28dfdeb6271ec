/*
 * Renders a list of PaymentDetails as history cards in a RecyclerView. Each entry's numeric status
 * code is mapped to a status label, colour, button caption and icon. The list starts empty and is
 * replaced through the public payments field; the adapter never loads it itself. A card's repeat
 * button strips fee and tax from the stored amount and writes the result, comments and email into
 * the MakePaymentFragment given at construction. It then calls
 * PaymentActivity.updatePaymentDetails, which repeats those writes, selects the child and switches
 * to the payment tab.
 */
package com.drarobex.notes.paymentgateway;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.veldeto.smartparent.utils.CircularImageView;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.R;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.PaymentDetails;
import com.drarobex.notes.commons.utils.DateUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.utils.TypefaceUtils;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class PaymentHistoryAdapter extends RecyclerView.Adapter{

    /**
     * viewType is ignored, so every row is built from the same payment_list_item layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder is the only place this adapter creates holders.
        bindDetails((ViewHolder)holder,position);
    }


    private LayoutInflater inflater;
    /**
     * Public so the owner can swap in a loaded list. getItemCount treats null as empty, but
     * bindDetails indexes it directly.
     */
    public List<PaymentDetails> payments = Collections.emptyList();
    /**
     * Loaded once in the constructor so each bind and each new holder reuses them.
     */
    Typeface labelTypeface,amountTypeface,textTypeface,statusTypeface;
    PaymentActivity paymentActivity;
    MakePaymentFragment makePaymentFragment;
    Activity activity;
    Context context;
    /**
     * Built once at 48dp and shared by every row: cancelIcon for failed and cancelled entries,
     * errorIcon for pending or unmapped ones.
     */
    IconicsDrawable cancelIcon, errorIcon;
    Drawable successDrawable;
    DateUtils dateUtils;

    /**
     * Typefaces and drawables are created here from the given context. The activity and the form
     * fragment are kept for the repeat button.
     */
    public PaymentHistoryAdapter(Context context, PaymentActivity paymentActivity, MakePaymentFragment makePaymentFragment){
        inflater = LayoutInflater.from(context);
        labelTypeface = TypefaceUtils.getTypeface(context, 5);
        amountTypeface = TypefaceUtils.getTypeface(context, 1);
        textTypeface = TypefaceUtils.getTypeface(context, 6);
        statusTypeface = TypefaceUtils.getTypeface(context, 2);
        this.paymentActivity = paymentActivity;
        payments = Collections.emptyList();
        this.makePaymentFragment = makePaymentFragment;
        cancelIcon = new IconicsDrawable(context, GoogleMaterial.Icon.gmd_cancel).sizeDp(48).color(context.getResources().getColor(R.color.white)).backgroundColor(context.getResources().getColor(R.color.red_primary)).contourColor(context.getResources().getColor(R.color.red_primary)).contourWidthDp(1);
        errorIcon = new IconicsDrawable(context, GoogleMaterial.Icon.gmd_error_outline).sizeDp(48).color(context.getResources().getColor(R.color.white)).backgroundColor(context.getResources().getColor(com.veldeto.smartparent.R.color.black)).contourColor(context.getResources().getColor(com.veldeto.smartparent.R.color.black));
        successDrawable  = context.getResources().getDrawable(R.drawable.success);
        dateUtils = new DateUtils();
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.payment_list_item,parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    public void bindDetails(ViewHolder holder, int position){
        PaymentDetails current = payments.get(position);

        // DateUtils.formatDateTimeAmPm takes a Calendar, so created_at is wrapped first.
        Calendar c = Calendar.getInstance();
        c.setTime(current.created_at);

        holder.dateView.setText(dateUtils.formatDateTimeAmPm(c));
        holder.transactionIdView.setText(current.transaction_id);
        holder.commentsView.setText(current.comments);
        holder.schoolView.setText(current.schoolName);

        // statusCode overwrites success_state on the list entry itself: 3 is success, 2 fail, 4
        // cancel and 1 inprogress. Any other code keeps whatever success_state the entry already
        // had.
        if(current.statusCode == 3)
            current.success_state = "success";
        else if(current.statusCode == 2)
            current.success_state = "fail";
        else if(current.statusCode == 4)
            current.success_state = "cancel";
        else if(current.statusCode == 1)
            current.success_state = "inprogress";

        // A null success_state throws at this comparison. Only the success branch catches
        // exceptions; the other branches let them propagate.
        if(current.success_state.compareTo("success") == 0) {
            try {
                holder.statusView.setText("Payment Successful");
                holder.statusView.setTextColor(activity.getResources().getColor(R.color.green_primary));
                holder.repeatButton.setText("Repeat");
                holder.statusIcon.setImageDrawable(successDrawable);
            }catch (Exception exception){
                UoloLogger.info("MyTag Adapter",exception.toString());
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(), exception, null).toString()));
            }
        }
        else if(current.success_state.compareTo("fail") == 0){
            holder.statusView.setText("Payment Failed");
            holder.statusView.setTextColor(activity.getResources().getColor(R.color.red_primary));
            holder.repeatButton.setText("Retry");
            holder.statusIcon.setImageDrawable(cancelIcon);
        }
        else if(current.success_state.compareTo("cancel") == 0){
            holder.statusView.setText("Payment Canceled");
            holder.statusView.setTextColor(activity.getResources().getColor(R.color.red_primary));
            holder.repeatButton.setText("Retry");
            holder.statusIcon.setImageDrawable(cancelIcon);
        }
        else {
            // Reached for inprogress and for any state other than success, fail or cancel.
            holder.statusView.setText("Payment Pending");
            holder.statusView.setTextColor(Color.DKGRAY);
            holder.repeatButton.setText("Repeat");
            holder.statusIcon.setImageDrawable(errorIcon);

        }
        // Keeps only the first character already in the view and appends the amount, so a recycled
        // view keeps its prefix. Example: text "X 100" rebound with amount "250" becomes "X 250".
        // An empty view text throws here.
        holder.amountView.setText(holder.amountView.getText().charAt(0)+" "+current.amount);
        holder.childView.setText(current.paid_for_child);

        // A new listener is set on every bind and captures this bind's position.
        holder.repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads the entry by the position captured at bind time, not the holder's
                // current position.
                PaymentDetails current = payments.get(position);

                // Total minus feeAmount minus feeTax, all parsed from strings; for example 105.5 −
                // 5 − 0.5 gives 100.0. A null or non-numeric field throws, and the click then does
                // nothing further.
                Double actualAmount = Double.valueOf(Double.parseDouble(current.amount) - Double.parseDouble(current.feeAmount) - Double.parseDouble(current.feeTax));

                String amo = new DecimalFormat(".##").format(actualAmount);

                // Pads a single fraction digit to two, so 12.5 formatted as "12.5" becomes
                // "12.50", while "12.75" is left as is. The length check keeps the index from
                // going below 0.
                if(amo.length() > 1 && amo.charAt(amo.length()-2) == '.'){
                    amo += "0";
                }
                // These three writes are made again inside updatePaymentDetails, which also
                // selects the child and switches to the payment tab.
                makePaymentFragment.amountEdit.setText(amo);
                makePaymentFragment.commentsEdit.setText(current.comments);
                makePaymentFragment.emailEdit.setText(current.emailid);
                paymentActivity.updatePaymentDetails(amo, current.comments, current.paid_for_child, current.emailid);
            }
        });

    }

    @Override
    public int getItemCount() {
        return payments!= null? payments.size():0;
    }

    /**
     * Looks up and styles each view once per inflated row. The heading, label, sub-heading, footer
     * and note views only get typefaces; bindDetails never changes them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView dateView,
                transactionIdView,
                amountView,
                commentsView,
                schoolView,
                childView,
                statusView,

        headingView,
        detailLabelView,
        subheadingView,
        footerView,
        noteView;
        CircularImageView statusIcon;
        /**
         * Caption is set per status in bindDetails: "Repeat" for success and pending, "Retry" for
         * fail and cancel.
         */
        Button repeatButton;
        public ViewHolder(View itemView) {
            super(itemView);

            repeatButton = (Button) itemView.findViewById(R.id.repeat_button);
            amountView = (TextView) itemView.findViewById(R.id.transaction_amount_view);
            headingView = (TextView) itemView.findViewById(R.id.tv_heading);
            detailLabelView = (TextView) itemView.findViewById(R.id.details_label);
            subheadingView = (TextView) itemView.findViewById(R.id.tv_sub_heading);
            footerView = (TextView) itemView.findViewById(R.id.footer_view);

            headingView.setTypeface(labelTypeface);
            subheadingView.setTypeface(labelTypeface);
            detailLabelView.setTypeface(labelTypeface);
            footerView.setTypeface(labelTypeface);


            schoolView = (TextView) itemView.findViewById(R.id.school_view);
            schoolView.setTypeface(textTypeface);
            noteView = (TextView) itemView.findViewById(R.id.note_view);
            noteView.setTypeface(labelTypeface);
            amountView.setTypeface(amountTypeface);
            transactionIdView = (TextView) itemView.findViewById(R.id.transaction_id_view);
            transactionIdView.setTypeface(textTypeface);
            dateView = (TextView) itemView.findViewById(2131756196);
            dateView.setTypeface(textTypeface);
            childView = (TextView) itemView.findViewById(R.id.transaction_child_view);
            childView.setTypeface(textTypeface);
            statusView = (TextView) itemView.findViewById(2131756199);
            statusView.setTypeface(statusTypeface);
            statusIcon = (CircularImageView)itemView.findViewById(2131756198);
            commentsView = (TextView) itemView.findViewById(R.id.purpose_view);
            commentsView.setTypeface(textTypeface);
        }
    }
}
