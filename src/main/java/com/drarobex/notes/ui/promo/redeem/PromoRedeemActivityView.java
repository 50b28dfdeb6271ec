package com.drarobex.notes.ui.promo.redeem;

/**
 * To allow the fragment to communicate with its parent activity
 * without any direct dependence.
 */
public interface PromoRedeemActivityView {

    /**
     * Raised when the fragment's arguments, or the user or note they name, are missing.
     */
    void onInvalidData();

    void onRedeemSuccess();

    void onRedeemStarted();

}
