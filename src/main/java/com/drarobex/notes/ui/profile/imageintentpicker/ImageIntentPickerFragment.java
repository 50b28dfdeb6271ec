/*
 * Shows a picker with camera, gallery and delete rows and forwards a tap on a row to the host
 * activity. onAttach keeps the application context, used to load fonts, and the host if it
 * implements ImageIntentPickerActivityView; with any other host, taps do nothing. The fragment
 * keeps no state beyond its views and never blocks exit.
 */
package com.drarobex.notes.ui.profile.imageintentpicker;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarobex.notes.R;

public class ImageIntentPickerFragment extends Fragment {
    private Context context;
    private ImageIntentPickerActivityView activityView;
    private View rootView;

    private LinearLayout cameraOption;
    private LinearLayout galleryOption;
    private LinearLayout deleteOption;

    private TextView titleLabel;
    private TextView cameraLabel;
    private TextView galleryLabel;
    private TextView deleteLabel;

    private Typeface boldTypeface;
    private Typeface regularTypeface;

    public static ImageIntentPickerFragment newInstance() {
        return new ImageIntentPickerFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity.getApplicationContext();
        if (activity instanceof ImageIntentPickerActivityView) {
            activityView = (ImageIntentPickerActivityView) activity;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated fresh on every call, with no reuse of an earlier rootView.
        rootView = inflater.inflate(R.layout.activity_image_intent_dialog, container, false);

        // Fonts are loaded through the application context set in onAttach, so onAttach must have
        // run first.
        boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Dosis/Dosis-Bold.ttf");
        regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Dosis/Dosis-Regular.ttf");
        titleLabel = (TextView) rootView.findViewById(R.id.title);
        cameraLabel = (TextView) rootView.findViewById(R.id.label_1);
        galleryLabel = (TextView) rootView.findViewById(R.id.label_2);
        deleteLabel = (TextView) rootView.findViewById(R.id.label_3);

        cameraOption = (LinearLayout) rootView.findViewById(R.id.layout_1);
        galleryOption = (LinearLayout) rootView.findViewById(R.id.layout_2);
        deleteOption = (LinearLayout) rootView.findViewById(R.id.layout_3);

        // The delete row is hidden as soon as the view is built; its label font and click listener
        // are still set below.
        deleteOption.setVisibility(View.GONE);

        titleLabel.setTypeface(boldTypeface);
        cameraLabel.setTypeface(regularTypeface);
        galleryLabel.setTypeface(regularTypeface);
        deleteLabel.setTypeface(regularTypeface);

        // Each listener checks activityView at tap time, so a host without the interface simply
        // ignores taps.
        cameraOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activityView != null) {
                    activityView.onCameraSelected();
                }
            }
        });

        galleryOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activityView != null) {
                    activityView.onGallerySelected();
                }
            }
        });

        deleteOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activityView != null) {
                    activityView.onDeleteSelected();
                }
            }
        });
        return rootView;
    }

    /**
     * Always true: the picker has no pending work to wait for.
     */
    public boolean canExit() {
        return true;
    }


}
