package com.drarobex.notes.ui.promo.redeem;

import android.os.Bundle;

/**
 * Checks the mobile number and redeems the promo named in the arguments.
 */
public interface PromoRedeemPresenter {
    void initialize(Bundle arguments);

    void destroy();

    void onRedeemClicked();
}
