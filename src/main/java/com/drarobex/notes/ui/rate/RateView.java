/*
 * Screen calls the rate presenter makes: swap the rating icon, install the grid adapter, set the
 * prompt, show the review dialog.
 */
package com.drarobex.notes.ui.rate;

import android.widget.BaseAdapter;

import com.drarobex.notes.BaseView;

public interface RateView extends BaseView {
    void showRatingIcon(int rating);

    void setAdapter(BaseAdapter rateAdapter);

    void setMessage(CharSequence message);

    void showRateDialog();

}
