/*
 * Hosts the promo-redeem screen: it inflates the form, hands its arguments to a new
 * PromoRedeemPresenterImpl, and then acts as that presenter's view. Taps on the button go to the
 * presenter. The presenter reads the typed number back through getMobileNumber and drives the
 * button through setProgressState. Outcome callbacks for invalid data, redeem started and redeem
 * success are passed to the host activity only when it implements PromoRedeemActivityView. The
 * views must be looked up before presenter.initialize runs, because initialize can call setHeading
 * and setSubtitle straight away.
 */
package com.drarobex.notes.ui.promo.redeem;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.dd.CircularProgressButton;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.R;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.commons.views.FloatLabelLayout;
import com.drarobex.notes.utils.TypefaceUtils;

public class PromoRedeemFragment extends Fragment implements PromoRedeemView {

    /**
     * Kept across onCreateView calls so an earlier view can be detached from its old parent; it is
     * also the anchor for snackbars.
     */
    private View rootView;
    private TextView titleText;
    private TextView subtitleText;
    private FloatLabelLayout contactLayout;
    private EditText contactEditText;

    private CircularProgressButton redeemButton;

    private PromoRedeemPresenter presenter;
    /**
     * Null when the host activity does not implement PromoRedeemActivityView; each forwarding
     * method checks for that and then does nothing.
     */
    private PromoRedeemActivityView activityView;

    public static PromoRedeemFragment newInstance() {
        return new PromoRedeemFragment();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a host that implements the callback interface is remembered; any other host
        // receives no outcome callbacks.
        if(activity instanceof PromoRedeemActivityView){
            this.activityView = (PromoRedeemActivityView) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Detaches a view left over from an earlier creation, so its former parent no longer holds
        // it when a new one is inflated.
        if(rootView != null){
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if(parent != null){
                parent.removeView(rootView);
            }
        }
        // An inflation failure is logged locally and to Crashlytics rather than rethrown.
        try{
            rootView = inflater.inflate(R.layout.fragment_promo_redeem, container, false);
        } catch (InflateException e){
            UoloLogger.logException("PromoRedeemFragment","exception",e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
        }

        // set up views
        titleText = (TextView) rootView.findViewById(R.id.heading2_title);
        subtitleText = (TextView) rootView.findViewById(R.id.subtitle_text);
        contactLayout = (FloatLabelLayout) rootView.findViewById(R.id.contact_labellayout);
        contactEditText = (EditText) rootView.findViewById(com.veldeto.smartparent.R.id.contact_edittext);
        redeemButton = (CircularProgressButton) rootView.findViewById(R.id.redeem_coupon_button);

        // set typefaces
        Typeface dosisBoldTypeface = TypefaceUtils.getTypeface(getContext(),1);
        Typeface dosisLightTypeface = TypefaceUtils.getTypeface(getContext(),5);

        titleText.setTypeface(dosisBoldTypeface);
        subtitleText.setTypeface(dosisLightTypeface);
        contactEditText.setTypeface(dosisLightTypeface);
        redeemButton.setTypeface(dosisBoldTypeface);

        // set hintText to label
        contactLayout.setEditText(contactEditText);
        // A new presenter is made for each view creation; initialize may call onInvalidData at
        // once if arguments, context or stored records are missing.
        presenter = new PromoRedeemPresenterImpl(this);
        presenter.initialize(getArguments());

        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onRedeemClicked();
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.destroy();
    }

    /**
     * Returns the activity, so it is null while the fragment is detached; the presenter treats a
     * null context as invalid data.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public String getMobileNumber() {
        // Returns the raw text; trimming and validation happen in the presenter.
        return contactEditText.getText().toString();
    }

    @Override
    public void setProgressState(int state) {
        // The presenter sends 2 when a redeem starts and 3 after its delay; 1, 4 and any other
        // value set the listed progress values directly.
        switch (state){
            case 1:
                redeemButton.setProgress(0);
                break;
            case 2:
                redeemButton.setProgress(0);
                // Indeterminate mode is switched on before the mid-range value, so the button
                // shows ongoing progress rather than a fixed fraction.
                redeemButton.setIndeterminateProgressMode(true);
                redeemButton.setProgress(60);
                break;
            case 3:
                redeemButton.setProgress(100);
                break;
            case 4:
                redeemButton.setProgress(-1);
                break;
            default:
                redeemButton.setProgress(0);
                break;
        }
    }

    @Override
    public void showSnackbar(CharSequence message) {
        // Anchored to rootView, so the view must already be inflated.
        Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onInvalidData() {
        if(activityView != null){
            activityView.onInvalidData();
        }
    }

    @Override
    public void onRedeemSuccess() {
        if(activityView != null){
            activityView.onRedeemSuccess();
        }
    }



    @Override
    public void setHeading(CharSequence title) {
        titleText.setText(title);
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        subtitleText.setText(subtitle);
    }

    @Override
    public void onRedeemStarted() {
        if(activityView != null){
            activityView.onRedeemStarted();
        }
    }
}
