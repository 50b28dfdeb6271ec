/*
 * Lets the promo list hand a chosen promo's bundle to its host activity.
 */
package com.drarobex.notes.ui.promo;

import android.os.Bundle;

public interface PromoListActivityView {
    void openPromo(Bundle bundle);
}
