/*
 * Lets the redeem presenter read the typed mobile number and drive the form: progress state,
 * messages, heading, subtitle and the redeem outcome.
 */
package com.drarobex.notes.ui.promo.redeem;

import android.content.Context;

/**
 * The redeem form, as PromoRedeemPresenterImpl reaches it.
 */
public interface PromoRedeemView {
    Context getContext();

    String getMobileNumber();

    void setProgressState(int state);

    void showSnackbar(CharSequence message);

    void onInvalidData();

    void onRedeemSuccess();

    void setHeading(CharSequence title);

    void setSubtitle(CharSequence subtitle);

    void onRedeemStarted();
}
