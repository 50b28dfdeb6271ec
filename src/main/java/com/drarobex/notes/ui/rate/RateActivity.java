/*
 * Rate screen that shows five tappable rating icons, a picture matching the chosen rating and a
 * prompt, and asks for a store review through a dialog. The activity only renders;
 * RatePresenterImpl owns the rating state and calls back through RateView. onCreate builds and
 * starts the presenter, which only prepares the adapter, and looks up its views afterward. The
 * adapter, icon and message are first pushed in onResume, once those views exist.
 */
package com.drarobex.notes.ui.rate;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.veldeto.smartparent.R;
import com.drarobex.notes.App;
import com.drarobex.notes.BaseActivity;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.UoloLogger;

/**
 * Lets the user rate the app and, after a good rating, asks for a review on the Play Store.
 */
public class RateActivity extends BaseActivity implements RateView {
    private GridView ratingGrid;
    private ImageView ratingImage;
    private TextView messageTextView;
    private TextView toolbarTitle;
    private Toolbar toolbar;

    private Typeface typeface;

    private RatePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);

        // Loaded before setupToolbar because the toolbar title uses it.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/Dosis/Dosis-Bold.ttf");

        // Set up the toolbar.
        setupToolbar();

        presenter = new RatePresenterImpl(getApplicationContext(), this);
        presenter.start();


        ratingGrid = (GridView) findViewById(R.id.rating_gridview);
        ratingImage = (ImageView) findViewById(R.id.ratingImage);
        // Stays hidden until the presenter reports a rating through showRatingIcon.
        ratingImage.setVisibility(View.GONE);
        messageTextView = (TextView) findViewById(R.id.rate_message);
        messageTextView.setTypeface(typeface);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.resume();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The Up arrow closes the screen, and the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The built-in title is blanked so that only the custom title TextView inside the toolbar
        // shows text.
        toolbar.setTitle("");
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title_textview);
        toolbarTitle.setTypeface(typeface);

        setSupportActionBar(toolbar);

        // Show back button
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void setAdapter(BaseAdapter adapter) {
        ratingGrid.setAdapter(adapter);
    }

    @Override
    public void showRatingIcon(int icon) {
        // The presenter passes -1 when there is no rating yet; any other value is used as a
        // drawable resource id.
        if (icon == -1) {
            ratingImage.setVisibility(View.GONE);
        } else {
            if (ratingImage.getVisibility() != View.VISIBLE) {
                ratingImage.setVisibility(View.VISIBLE);
            }
            ratingImage.setImageResource(icon);
        }
    }

    @Override
    public void showRateDialog() {
        // Positive opens the review page and negative closes this screen, and setCancelable(false)
        // below leaves those two buttons as the only way to dismiss it.
        MaterialDialog   dialog = new MaterialDialog.Builder(this)
                .title("Review Us")
                .content("Thanks for the amazing response. How would you like to write a quick review about Notes on PlayStore?")
                .negativeText("No, Thanks")
                .positiveText("Write Review")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        openPlayStore();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        closeScreen();
                    }
                })
                 .build();

        dialog.setCancelable(false);
         // If showing the dialog fails, the error is logged locally and to Crashlytics instead of
         // propagating.
         try {
            dialog.show();
        } catch (Exception e) {
            UoloLogger.logException("RateActivity", "exception", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
        }
    }

    @Override
    public void setMessage(CharSequence message) {
        messageTextView.setText(message);
    }

    private void closeScreen() {
        finish();
    }

    private void openPlayStore() {
        try {
            // ACTION_VIEW opens the review address in whatever app handles it; a failure such as
            // no handler is logged rather than thrown.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://notes-app.example/review")));

        }
        catch(Exception e){
            UoloLogger.info("RateActivity", e.toString());
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
        }
    }
}
