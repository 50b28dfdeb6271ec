/*
 * Calls that PromoItemPresenterImpl makes on the promo detail screen to read its context and image
 * view and to show content, errors and the redeem form.
 */
package com.drarobex.notes.ui.promo;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

public interface PromoItemView {
    Context getContext();
    void showError();
    ImageView getImageView();
    void setToolbarTitle(CharSequence title);
    void setDescription(CharSequence description);
    void showMessage(CharSequence message);
    void showRedeemFragment(Bundle bundle);
}
