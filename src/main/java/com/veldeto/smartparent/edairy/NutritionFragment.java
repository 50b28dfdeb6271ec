/*
 * Fragment that shows one day's meals for a student, driven by NutritionPresenterImpl through the
 * NutritionFragmentView contract. onAttach reads the selected date from a host that implements
 * SmartParentView. onCreate builds the presenter and progress dialog, and onCreateView inflates
 * the layout, initializes the presenter and wires pull-to-refresh. onResume clears the container
 * and asks the presenter to load; the presenter answers through an EDairyUIUpdate, whose
 * onDataReceived calls showNutrition, which has the presenter fill the container. onDestroy marks
 * the fragment destroyed and releases the presenter, so late results are dropped.
 */
package com.veldeto.smartparent.edairy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.veldeto.smartparent.R;
import com.veldeto.smartparent.callback.EDairyCallback;
import com.veldeto.smartparent.smartparent.SmartParentView;
import com.drarobex.notes.commons.utils.UoloLogger;

/**
 * The <code>NutritionFragment</code> class.
 * <p>
 * This fragment shows the nutrition data of the selected date.
 * </p>
 */

public class NutritionFragment extends Fragment
        implements NutritionFragmentView {


    private LinearLayout nutritionLayout;
    private NutritionPresenter presenter;
    private ProgressDialog progressDialog;
    private SwipeRefreshLayout swipeRefreshLayout;
    private int progressBackgroundColor;
    /**
     * The application context is kept so resources can still be read without holding the activity.
     */
    private Context appContext;
    private View rootView;
    /**
     * This stays null when the host activity does not implement SmartParentView; date refreshes
     * and the no-student message then do nothing.
     */
    SmartParentView smartParentView;
    // True once this fragment is destroyed
    private boolean destroyed = false;
    /**
     * Holds the date string from getSelectedDate. getStudentId returns it, and the presenter uses
     * it as the date to load.
     */
    String selectedStudentId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        appContext = activity.getApplicationContext();


        // Only a host implementing SmartParentView supplies a date. A null date leaves the
        // previous value in place.
        if (activity instanceof SmartParentView) {
            smartParentView = (SmartParentView) activity;
            if (smartParentView.getSelectedDate() != null) {
                selectedStudentId = smartParentView.getSelectedDate();
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist before onCreateView, which calls initialize on it.
        presenter = new NutritionPresenterImpl(this, getActivity());
        // Create progress dialog
        createProgressDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Any previous root view is detached from its old parent before a new one is inflated in
        // its place.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        try {
            rootView = inflater.inflate(R.layout.dummy_nutrition_list, container, false);
        } catch (InflateException ie) {// Inflation failures are ignored
        }
        // The colour is read before initViews, which applies it to the refresh spinner.
        progressBackgroundColor = appContext.getResources().getColor(R.color.secondaryColor);


        // initialize runs on every onCreateView. It rebuilds repositories, the HTTP client and the
        // student before any load.
        presenter.initialize();
        // Initialize views
        initViews();

        // Pull-to-refresh goes through fetchFromServer, which contacts the server only when the
        // selected date is today.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.fetchFromServer
                        (new EDairyUIUpdate());
            }
        });


        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is set before release so a late call to showNutrition is ignored.
        destroyed = true;
        hideProgress();
        presenter.release();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The date is re-read so a date picked while the fragment was paused is the one loaded.
        if (smartParentView != null && smartParentView.getSelectedDate() != null) {
            selectedStudentId = smartParentView.getSelectedDate();
        }

        // Clearing first stops rows from an earlier date from stacking up; showNutrition clears
        // again before drawing.
        getContainer().removeAllViews();
        presenter.loadNutrition(new EDairyUIUpdate());
    }

    /**
     * Connect UI widgets with corresponding class variables
     */
    public void initViews() {
        // Connects UI widget with corresponding class variable
        nutritionLayout = (LinearLayout) rootView.findViewById(R.id.dummy_nutrition_linearlayout);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.ediary_swipe_refresh_layout);
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(progressBackgroundColor);
        swipeRefreshLayout.setColorSchemeResources(R.color.white, R.color.accentColor);
    }

    /**
     * Creates a Progress Dialog Widget to be shown during data loading
     */
    public void createProgressDialog() {
        // The dialog is created once and needs getActivity to be non-null, which holds during
        // onCreate.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
        }
    }


    @Override
    public void showProgress() {
        // Any exception from show is printed and ignored, leaving the screen without a dialog.
        if (progressDialog != null && !progressDialog.isShowing()) {
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showNutrition(String date) {
        // The presenter's handler or network callback can arrive after onDestroy; this check keeps
        // it from touching released views.
        if(destroyed){
            UoloLogger.error("NutritionFragment","fragment is destroyed");
            return;
        }
        // The container is emptied because the presenter appends one view per meal to it.
        getContainer().removeAllViews();
        presenter.showNutritionForDate(date);

    }

    @Override
    public LinearLayout getContainer() {
        return nutritionLayout;
    }

    @Override
    public SwipeRefreshLayout getSwipeRefresh() {
        return swipeRefreshLayout;
    }
    /**
     * This passes a fresh callback to the presenter, which re-reads the student and user from
     * preferences before loading.
     */
    public void refreshNutrition() {
        if (smartParentView != null && smartParentView.getSelectedDate() != null) {
            selectedStudentId = smartParentView.getSelectedDate();
        }
        presenter.refreshNutrition(new EDairyUIUpdate());
    }

    @Override
    public String getStudentId() {
        return selectedStudentId;
    }
    /**
     * <p>
     * This class implements EdairyCallback interface <code>onDataReceived</code>
     * with the selected <code>date</code>.
     * </p>
     */
    public class EDairyUIUpdate implements EDairyCallback {
        @Override
        public void onDataReceived(String date) {
            showNutrition(date);
            swipeRefreshLayout.setRefreshing(false);
        }
    }



    @Override
    public void onNoStudent() {
        if (smartParentView != null) {
            smartParentView.showNoStudent();
        }
    }
}
