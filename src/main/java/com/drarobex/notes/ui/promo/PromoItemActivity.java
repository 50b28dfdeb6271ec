/*
 * Shows one promo note in full and hosts a redeem form over it. onCreate builds the views and then
 * hands the launch extras to PromoItemPresenterImpl, which loads the note and calls back through
 * PromoItemView to fill the header image, toolbar title and body. The redeem button makes the
 * presenter call showRedeemFragment, which shows the fragment container and puts a
 * PromoRedeemFragment in it. The fragment reports back through PromoRedeemActivityView, and both
 * outcomes close the form with hideRedeemFragment. While the container is visible, Back and Up
 * close the form instead of leaving the screen.
 */
package com.drarobex.notes.ui.promo;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.snackbar.Snackbar;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import android.transition.Slide;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.veldeto.smartparent.R;
import com.drarobex.notes.App;
import com.drarobex.notes.BaseActivity;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.ui.promo.redeem.PromoRedeemActivityView;
import com.drarobex.notes.ui.promo.redeem.PromoRedeemFragment;
import com.drarobex.notes.utils.TypefaceUtils;

public class PromoItemActivity extends BaseActivity implements PromoItemView, PromoRedeemActivityView {
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private CoordinatorLayout coordinatorLayout;
    private ImageView headerImage;
    private TextView titleText;
    private TextView subtitleText;
    private TextView expiryText;
    private TextView bodyText;
    private TextView labelText;
    private TextView valueText;
    private Button locationButton;
    private TextView addressText;
    private TextView phoneText;
    private TextView websiteText;
    private TextView footerText;
    private Button redeemButton;
    /**
     * Holds the redeem form; its visibility is what onBackPressed checks to decide whether Back
     * closes the form or the activity.
     */
    private FrameLayout fragmentContainer;

    /**
     * Created in onCreate only after every view is bound, because loadPromo calls back into this
     * activity straight away.
     */
    private PromoItemPresenter presenter;

    /**
     * Loaded once in onCreate and shared by initViews: style 1 for titles and buttons, style 5 for
     * body text.
     */
    private Typeface titleTypeface;
    private Typeface bodyTypeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The typefaces must be loaded before initViews, which applies them to every text view it
        // finds.
        titleTypeface = TypefaceUtils.getTypeface(this, 1);
        bodyTypeface = TypefaceUtils.getTypeface(this, 5);
        setContentView(R.layout.activity_promo_item);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        initToolbar();
        headerImage = (ImageView) findViewById(R.id.headerImage);
        initViews();
        presenter = new PromoItemPresenterImpl(this);
        // The extras must carry non-empty "user_id" and "note_id" strings, or the presenter calls
        // showError and the activity closes.
        presenter.loadPromo(getIntent().getExtras());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the presenter close the note database it opened in loadPromo.
        presenter.onDestroy();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(com.google.android.gms.R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The Up arrow arrives as android.R.id.home and is routed to onBackPressed, so it also
            // closes an open redeem form first.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbar);
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.titleText);
        subtitleText = (TextView) findViewById(R.id.subtitleText);
        labelText = (TextView) findViewById(R.id.labelText);
        websiteText = (TextView) findViewById(R.id.websiteText);
        titleText.setTypeface(titleTypeface);
        subtitleText.setTypeface(titleTypeface);
        labelText.setTypeface(titleTypeface);
        websiteText.setTypeface(titleTypeface);

        expiryText = (TextView) findViewById(R.id.expiryText);
        bodyText = (TextView) findViewById(R.id.bodyText);
        valueText = (TextView) findViewById(R.id.valueText);
        addressText = (TextView) findViewById(R.id.addressText);
        phoneText = (TextView) findViewById(R.id.phoneText);
        footerText = (TextView) findViewById(R.id.footerText);
        expiryText.setTypeface(bodyTypeface);
        bodyText.setTypeface(bodyTypeface);
        valueText.setTypeface(bodyTypeface);
        addressText.setTypeface(bodyTypeface);
        phoneText.setTypeface(bodyTypeface);
        footerText.setTypeface(bodyTypeface);

        locationButton = (Button) findViewById(R.id.locationButton);
        redeemButton = (Button) findViewById(R.id.redeemButton);
        locationButton.setTypeface(titleTypeface);
        redeemButton.setTypeface(titleTypeface);

        // Both buttons only forward to the presenter, which decides whether to open a map or the
        // redeem form.
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onLocationClicked();
            }
        });
        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onRedeemClicked();
            }
        });

        fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
        // Consume clicks so they don't reach the views below the container
        fragmentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        // Returning true marks the Up press as handled so the default handler does not run as
        // well.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            returnValue = true;
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    @Override
    public void onBackPressed() {
        // Closes the redeem form first if it is showing; only a second Back leaves the screen.
        if (fragmentContainer.getVisibility() == View.VISIBLE) {
            hideRedeemFragment();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void showError() {
        // A promo that cannot be loaded leaves nothing to show, so the activity closes right after
        // the toast.
        Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public ImageView getImageView() {
        return headerImage;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void setToolbarTitle(CharSequence title) {
        collapsingToolbar.setTitle(title);
    }

    @Override
    public void setDescription(CharSequence description) {
        bodyText.setText(description);
    }

    @Override
    public void showMessage(CharSequence message) {
        Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showRedeemFragment(Bundle bundle) {
        // The container is made visible before the transaction so the fragment's enter transition
        // has a place to run.
        fragmentContainer.setVisibility(View.VISIBLE);
        PromoRedeemFragment fragment = PromoRedeemFragment.newInstance();
        fragment.setArguments(bundle);
        // Slide transitions exist only from Lollipop on; on older devices the fragment appears
        // without animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Slide slide_in = new Slide(Gravity.TOP);
            Slide slide_out = new Slide(Gravity.BOTTOM);
            fragment.setEnterTransition(slide_in);
            fragment.setExitTransition(slide_out);
        }

        // Set the fragment to replace the container
        FragmentTransaction transaction;
        try {
            // The "promo_fragment" tag is how hideRedeemFragment finds this fragment again later.
            transaction = getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, "promo_fragment");
            // Commits even after the activity state has been saved, so the change may be lost on
            // restore instead of throwing.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            // A failed transaction is only logged; the container has already been made visible.
            UoloLogger.logException("PromoItemActivity", "exception", e);
            Crashlytics.logException(new Exception(NoteUtils
                    .logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
        }
    }

    /**
     * Does nothing unless the tagged fragment is a PromoRedeemFragment, so a second call finds no
     * form and leaves the container as it is.
     */
    public void hideRedeemFragment() {
        Fragment fragment = getFragmentManager().findFragmentByTag("promo_fragment");
        if (fragment != null && fragment instanceof PromoRedeemFragment) {
            FragmentTransaction transaction;
            try {
                // Swaps the form for an empty Fragment rather than only removing it, so the
                // container stays filled while the exit slide runs.
                transaction = getFragmentManager().beginTransaction().remove(fragment).add(R.id.fragment_container, new Fragment());
                transaction.commitAllowingStateLoss();
            } catch (Exception e) {
                UoloLogger.logException("PromoItemActivity", "exception", e);
                Crashlytics.logException(new Exception(NoteUtils
                        .logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
            }

            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    fragmentContainer.setVisibility(View.GONE);
                }
            }, 400);
        }
    }

    @Override
    public void onInvalidData() {
        // Closes the form before the snackbar so the message shows over the promo itself.
        hideRedeemFragment();
        showMessage("Something went wrong!");
    }

    @Override
    public void onRedeemSuccess() {
        hideRedeemFragment();
        showMessage("Offer Sent!");
    }

    @Override
    public void onRedeemStarted() {
        // Hides the soft keyboard from the focused view's window, which is needed because the
        // form's text fields may have opened it.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        View view = getCurrentFocus();
        if (view != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } else {
            // Somehow the views focus has been lost, ignore
            UoloLogger.error("PromoItemActivity", "focusedview is null");
        }
    }
}
