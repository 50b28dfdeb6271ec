/*
 * Holds the user's rating state for the rate screen. On resume it reads the saved rating and last
 * response time from RateAppUtils and shows them through the view and adapter; on each tap it
 * saves the new rating and may ask for a review. start must run before resume, since resume uses
 * the utils and adapter that start creates.
 */
package com.drarobex.notes.ui.rate;

import android.content.Context;

import com.veldeto.smartparent.R;
import com.drarobex.notes.utils.RateAppUtils;

import java.util.Date;

/**
 * Rate presenter.
 */
public class RatePresenterImpl implements RatePresenter {
    private RateView view;
    private RateAdapter adapter;
    private Context context;

    private RateAppUtils appUtils;
    private int rating;
    private long lastRatedTime;

    /**
     * If the difference between current time and last rating time is more than this,
     * a good rating makes the app ask the user to review it on the Play Store.
     */
    private final long ratingCooldownMillis = 3 * 24 * 60 * 60 * 1000;

    private final int badIcon = R.drawable.ic_rate_bad;
    private final int neutralIcon = R.drawable.ic_rate_neutral;
    private final int goodIcon = R.drawable.ic_rate_good;

    public RatePresenterImpl(Context context, RateView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void start() {
        // Reuses the shared RateAppUtils instance and creates one only when none exists yet.
        appUtils = RateAppUtils.getInstance();
        if (appUtils == null)
            appUtils = RateAppUtils.init(context);
        adapter = new RateAdapter(context) {
            @Override
            public void onRatingClicked(int rating) {
                // Grid positions are 0-based while ratings run 1 to 5, so tapping the third cell
                // records 3.
                onRatingSelected(rating + 1);
            }
        };
    }

    @Override
    public void resume() {
        rating = appUtils.getUserRating();
        lastRatedTime = appUtils.getResponseTime();

        view.setAdapter(adapter);
        // This is the reverse mapping, so a stored rating of 0 selects index -1 and no cell is
        // filled.
        adapter.setSelectedRating(rating - 1);
        adapter.notifyDataSetChanged();
        updateIcon(rating);
        updateMessage(rating);
    }

    private void updateMessage(int rating) {
        if (rating > 0) {
            view.setMessage("Thanks for the response. Would you like to change your rating?");
        }
        else {
            view.setMessage("How would you rate Notes?");
        }
    }

    /**
     * Show appropriate ratingImage
     */
    private void updateIcon(int rating) {
        // Ratings 1 to 3 show the bad icon, 4 the neutral icon and 5 the good icon, while 0 or
        // less hides the image.
        if (rating <= 0) {
            view.showRatingIcon(-1);
        } else if (rating <= 3) {
            view.showRatingIcon(badIcon);
        } else if (rating == 4) {
            view.showRatingIcon(neutralIcon);
        } else {
            view.showRatingIcon(goodIcon);
        }
    }

    private void onRatingSelected(int rating) {
        adapter.setSelectedRating(rating - 1);
        adapter.notifyDataSetChanged();

        Date currentDate = new Date();

        updateIcon(rating);
        updateMessage(rating);

        // The gap is measured before lastRatedTime is overwritten below, so it reflects the
        // previous response.
        long diffMillis = currentDate.getTime() - lastRatedTime;

        appUtils.saveRating(rating, currentDate);
        this.rating = rating;
        this.lastRatedTime = currentDate.getTime();

        // Ask for a review when the rating is above 3 and the previous rating is older than the cooldown.
        if (diffMillis > ratingCooldownMillis && rating > 3) {
            // For example, a 5 given more than three days after the last response opens the
            // dialog, while a 5 right after another tap does not.
            view.showRateDialog();
        }
    }

}
