/*
 * Shows payment methods as cards, each with a Glide-loaded icon and a name, and tracks a single
 * selected card by its position. Binding sets every method's selected flag from selectedPosition
 * and styles the card purple when selected and grey otherwise. Tapping an unselected card records
 * its position, styles it at once, tells the listener, and rebinds all rows so the previous choice
 * loses its highlight. The card width is given in dp at construction and converted on each bind.
 */
package com.drarobex.notes.paymentgateway.paymentdetail;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;
import com.drarobex.notes.R;
import com.drarobex.notes.utils.AppNoteUtils;

import java.util.List;

/**
 * The type Select payment dialog adaptor.
 */
public class SelectPaymentDialogAdaptor extends RecyclerView.Adapter<SelectPaymentDialogAdaptor.ViewHolderClass> {

    /**
     * May be null, in which case selections are still tracked but nobody is notified.
     */
    private final OnPaymentMethodClickListener clickListener;
    private final List<PaymentMethodModel> paymentMethods;
    /**
     * Width in dp, passed to AppNoteUtils.dpToPx each time a card is bound.
     */
    private final int cardWidth;
    /**
     * Set in onCreateViewHolder and used for colours, Glide and width conversion while binding.
     */
    private Context context;
    /**
     * -1 means nothing is selected, because no adapter position is negative.
     */
    private int selectedPosition = -1;

    /**
     * Instantiates a new Select payment dialog adaptor.
     *
     * @param paymentMethods the payment methods
     * @param clickListener  the click listener
     */
    SelectPaymentDialogAdaptor(List<PaymentMethodModel> paymentMethods, OnPaymentMethodClickListener clickListener, int cardWidth) {
        this.paymentMethods = paymentMethods;
        this.clickListener = clickListener;
        this.cardWidth = cardWidth;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderClass holder, int position) {
        final PaymentMethodModel methodModel = paymentMethods.get(position);
        // A name of exactly two words is split onto two lines, so "Net Banking" becomes
        // "Net\nBanking". Names of one word, or of three or more words, are shown unchanged.
        // Splitting on \\s+ treats any run of whitespace as a single gap.
        String[] cardName = methodModel.getName().split("\\s+");
        if (cardName.length == 2) {
            String name = cardName[0] + "\n" + cardName[1];
            holder.nameView.setText(name);
        } else {
            holder.nameView.setText(methodModel.getName());
        }
        // The width is written straight into the card's existing layout params, which take effect
        // on its next layout pass.
        holder.cardView.getLayoutParams().width = AppNoteUtils.dpToPx(context, cardWidth);
        Glide.with(context).load(methodModel.getImage()).into(holder.iconView);
        // The model's flag is overwritten from selectedPosition on every bind, so after a full
        // rebind only the recorded position counts as selected.
        methodModel.setSelected(selectedPosition == position);

        // Each branch sets the stroke, text and foreground colours so a recycled card does not
        // keep the other state's look.
        if (methodModel.isSelected()) {
            holder.cardView.setStrokeColor(context.getResources().getColor(R.color.warm_purple_two));
            holder.nameView.setTextColor(context.getResources().getColor(R.color.warm_purple_two));
            holder.cardView.setCardForegroundColor(ColorStateList.valueOf(context.getResources().getColor(R.color.warm_purple_two_19)));
        } else {
            holder.cardView.setStrokeColor(context.getResources().getColor(R.color.warm_grey_30));
            holder.cardView.setBackgroundColor(context.getResources().getColor(R.color.pure_white));
            holder.cardView.setCardForegroundColor(ColorStateList.valueOf(Color.TRANSPARENT));
            holder.nameView.setTextColor(context.getResources().getColor(R.color.greyish_brown_two));
        }
        // An unselected card is styled as selected by hand and its position is recorded, so the
        // rebind below keeps it highlighted and clears the card selected before it.
        holder.itemView.setOnClickListener(v -> {
            if (!methodModel.isSelected()) {
                methodModel.setSelected(true);
                selectedPosition = position;
                holder.cardView.setStrokeColor(context.getResources().getColor(R.color.warm_purple_two));
                holder.nameView.setTextColor(context.getResources().getColor(R.color.warm_purple_two));
                holder.cardView.setCardForegroundColor(ColorStateList.valueOf(context.getResources().getColor(R.color.warm_purple_two_19)));
                // The listener receives the model only when a card becomes selected.
                if (clickListener != null) {
                    clickListener.onPaymentMethodSelect(methodModel);
                }
            } else {
                methodModel.setSelected(false);
                holder.cardView.setStrokeColor(context.getResources().getColor(R.color.warm_grey_30));
                holder.cardView.setBackgroundColor(context.getResources().getColor(R.color.pure_white));
                holder.cardView.setCardForegroundColor(ColorStateList.valueOf(Color.TRANSPARENT));
                holder.nameView.setTextColor(context.getResources().getColor(R.color.greyish_brown_two));
            }
            // Rebinding every row removes the old highlight, because only the tapped card was
            // restyled by hand.
            notifyDataSetChanged();
        });
    }

    @NonNull
    @Override
    public ViewHolderClass onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The parent's context is stored for binding, and the row is inflated without being
        // attached, since RecyclerView attaches it.
        context = viewGroup.getContext();
        return new ViewHolderClass(LayoutInflater.from(context)
                .inflate(R.layout.select_payment_method_adapter_layout, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return paymentMethods.size();
    }

    /**
     * The interface On payment method click listener.
     */
    interface OnPaymentMethodClickListener {
        /**
         * On payment method select.
         *
         * @param methodModel the method model
         */
        void onPaymentMethodSelect(PaymentMethodModel methodModel);
    }

    /**
     * The type View holder class.
     */
    static class ViewHolderClass extends RecyclerView.ViewHolder {

        /**
         * Views are looked up once from select_payment_method_adapter_layout when the holder is
         * created.
         */
        private final AppCompatImageView iconView;
        private final AppCompatTextView nameView;
        private final MaterialCardView cardView;

        /**
         * Instantiates a new View holder class.
         *
         * @param itemView the item view
         */
        public ViewHolderClass(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_wallet_icon);
            nameView = itemView.findViewById(R.id.tv_card_name);
            cardView = itemView.findViewById(R.id.cvPaymentMethod);
        }
    }
}
