package com.drarobex.notes.ui.promo;

import android.os.Bundle;

/**
 * Fills the promo item screen and answers its location and redeem buttons.
 */
public interface PromoItemPresenter {
    void loadPromo(Bundle bundle);

    void onDestroy();

    void onLocationClicked();

    void onRedeemClicked();
}
