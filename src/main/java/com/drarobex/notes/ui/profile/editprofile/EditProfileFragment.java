/*
 * Hosts the edit-profile form for a primary and a secondary mobile number and hands all logic to
 * an EditProfilePresenterImpl, acting as its view. onAttach keeps the application context and the
 * host activity, if it implements EditProfileActivityView. onCreate then builds the presenter and
 * starts it with that activity's user id. onCreateView inflates the layout, wires the fields and
 * the submit button, and asks the presenter to fill them. Messages, update notices and finish
 * requests go to the activity, or are dropped when no such activity is attached; the presenter is
 * stopped in onDestroy.
 */
package com.drarobex.notes.ui.profile.editprofile;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dd.CircularProgressButton;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.views.FloatLabelLayout;

public class EditProfileFragment extends Fragment implements EditProfileView {
    private EditProfilePresenter presenter;
    private EditProfileActivityView activityView;
    private Context context;
    private View rootView;
    private Handler handler;


    private FloatLabelLayout primaryMobileLayout;
    private FloatLabelLayout secondaryMobileLayout;

    private EditText primaryMobileInput;
    private EditText secondaryMobileInput;

    private CircularProgressButton submitButton;

    private LinearLayout bottomLayout;

    private Typeface regularTypeface;
    private Typeface boldTypeface;

    public static EditProfileFragment newInstance() {
        return new EditProfileFragment();
    }

    /**
     * Runs before onCreate, so context is set by the time the presenter is built. When the
     * activity does not implement EditProfileActivityView, activityView stays null and every call
     * forwarded to it is skipped.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity.getApplicationContext();
        if (activity instanceof EditProfileActivityView) {
            activityView = (EditProfileActivityView) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler();
        presenter = new EditProfilePresenterImpl(context, this);

        // With no host view the bundle lacks user_id, so the presenter's start asks to finish, and
        // requestFinish here then drops that request.
        Bundle bundle = new Bundle();
        if (activityView != null) {
            bundle.putString("user_id", activityView.getProfileUserId());
        }
        presenter.start(bundle);
    }

    /**
     * Pairs with start in onCreate: the presenter unregisters from the event bus here and stops
     * receiving socket responses.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.stop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view kept from an earlier call is detached from its old parent before a new one is
        // inflated.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        try {
            rootView = inflater.inflate(R.layout.activity_edit_profile, container, false);
        } catch (InflateException e) {
            // If inflation fails but an earlier view exists, that view is kept and reused; with no
            // earlier view the exception is rethrown.
            if (rootView == null) {
                throw e;
            }
        }



        regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Dosis/Dosis-Regular.ttf");
        boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Dosis/Dosis-Bold.ttf");

        primaryMobileLayout = (FloatLabelLayout) rootView.findViewById(R.id.activity_event_mobile_field_layout_1);
        secondaryMobileLayout = (FloatLabelLayout) rootView.findViewById(R.id.activity_event_mobile_field_layout_2);

        primaryMobileInput = (EditText) rootView.findViewById(R.id.activity_event_mobile_field_1);
        secondaryMobileInput = (EditText) rootView.findViewById(R.id.activity_event_mobile_field_2);

        primaryMobileInput.setTypeface(regularTypeface);
        secondaryMobileInput.setTypeface(regularTypeface);

        primaryMobileLayout.setEditText(primaryMobileInput);
        secondaryMobileLayout.setEditText(secondaryMobileInput);


        submitButton = (CircularProgressButton) rootView.findViewById(R.id.activity_event_submit_button);
        submitButton.setTypeface(boldTypeface);
        // Validation, sending and all feedback happen in the presenter; the click only triggers
        // it.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.submitChanges();
            }
        });

        bottomLayout = (LinearLayout) rootView.findViewById(R.id.activity_event_bottom_layout);


        // Must come after the findViewById calls, since the presenter writes into the inputs and
        // may hide bottomLayout.
        presenter.populateFields();
        return rootView;
    }

    @Override
    public void showMessage(String message) {
        if (activityView != null) {
            activityView.showMessage(message);
        }

    }

    // 2 = request in progress, 3 = failed, 4 = succeeded
    @Override
    public void setProgressState(int state) {
        // State 1 and any unknown value reset the button to progress 0. State 2 resets to 0,
        // switches to indeterminate mode and then sets 60. State 3 sets -1.
        switch (state) {
            case 1:
                submitButton.setProgress(0);
                break;
            case 2:
                submitButton.setProgress(0);
                submitButton.setIndeterminateProgressMode(true);
                submitButton.setProgress(60);
                break;
            case 3:
                submitButton.setProgress(-1);
                break;
            case 4:
                submitButton.setProgress(100);
                break;
            default:
                submitButton.setProgress(0);
                break;
        }

    }

    /**
     * Delegates to the presenter, which returns false while a submit is still within its timeout.
     */
    public boolean canExit() {
        return presenter.canExit();
    }

    @Override
    public String getPrimaryMobile() {
        // Input is trimmed, so surrounding spaces never reach validation or the request.
        return primaryMobileInput.getText().toString().trim();
    }

    @Override
    public String getSecondaryMobile() {
        return secondaryMobileInput.getText().toString().trim();
    }

    @Override
    public void setPrimaryMobile(CharSequence primaryMobile) {
        primaryMobileInput.setText(primaryMobile);
    }

    @Override
    public void setSecondaryMobile(CharSequence secondaryMobile) {
        secondaryMobileInput.setText(secondaryMobile);
    }

    @Override
    public void notifyProfileUpdated() {
        if (activityView != null) {
            activityView.onProfileUpdated();
        }
    }

    @Override
    public void requestFinish() {
        if (activityView != null) {
            activityView.requestFinish();
        }
    }

    @Override
    public void hideBottomLayout() {
        // Called by the presenter when the stored primary number equals the username; the primary
        // number is then taken from the stored user, not from this input.
        bottomLayout.setVisibility(View.GONE);
    }
}
