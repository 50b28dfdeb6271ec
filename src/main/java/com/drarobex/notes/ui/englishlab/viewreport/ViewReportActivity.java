/*
 * Shows a division's English progress report for the user passed in through the launching Intent.
 * onCreate reads that user and asks the presenter for the division summary. The presenter answers
 * through the ViewReportView callbacks: showSummary stores the response and only then builds the
 * Summary and Detail tabs, while showError replaces the spinner with a retry dialog. Fragments in
 * the tabs can read the user, the stored summary and the class-name table through the public
 * getters. A page-view analytics event is sent only when a user was supplied.
 */
package com.drarobex.notes.ui.englishlab.viewreport;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.drarobex.notes.BaseActivity;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.clevertapAnalytics.CleverTapAnalyticsHelper;
import com.drarobex.notes.commons.utils.NetworkUtils;
import com.drarobex.notes.ui.englishlab.dohomework.model.EnglishLabUserModel;
import com.drarobex.notes.ui.englishlab.viewreport.detail.DetailFragment;
import com.drarobex.notes.ui.englishlab.viewreport.model.DivSummaryRespModel;
import com.drarobex.notes.ui.englishlab.viewreport.summary.SummaryFragment;
import com.drarobex.quiz.dialog.SoundNetworkError;
import com.drarobex.quiz.dialog.SoundRecordBtnCallBack;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * View Report Activity
 */
public class ViewReportActivity extends BaseActivity implements ViewReportView, View.OnClickListener {

    /**
     * Null when the Intent lacks the extra; in that case onCreate stops before loading data or
     * building the screen.
     */
    private EnglishLabUserModel userModel;
    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    private ViewReportPresenterImpl presenter;
    /**
     * Null until showSummary runs, so getSummaryResponse returns null before the first successful
     * load.
     */
    private DivSummaryRespModel summaryResponse;
    /**
     * Filled together with tabFragments in setupViewPager, so titles and fragments share
     * positions: 0 is Summary and 1 is Detail.
     */
    private ArrayList<String> tabTitles = new ArrayList<>();
    private ArrayList<Fragment> tabFragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.english_report_view_report_activity_layout);
        if (getIntent() != null) {
            // Get complete user details from the launching intent
            userModel = getIntent().getParcelableExtra("english_report_selected_teacher_grade");
            presenter = new ViewReportPresenterImpl(this);
            if (userModel != null) {
                // Method is used to load summary data from server
                loadData();
                viewPager = findViewById(R.id.viewPager);
                tabLayout = findViewById(R.id.tabLayout);
                setupToolbar();
                // Used for track page views for tracking
                trackPageView();
            }
        }
    }

    /***
     * Method is used to load summary data from servers
     */
    private void loadData() {
        // With no connection nothing is requested; the dialog's retry button calls this method
        // again, so the check repeats on every retry.
        if (!NetworkUtils.isNetworkAvailable(this, true)) {
            showErrorDialog(getString(R.string.no_internet_connection_text), ContextCompat.getDrawable(this, R.drawable.ic_network_error_icon));
        } else {
            // The spinner is shown before the request and hidden by showError or showSummary,
            // whichever one the presenter calls.
            showProgressBar();
            presenter.loadDivSummary("YOUR_API_TOKEN", userModel.getDivId(), userModel.getUserId());
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolBar);
        AppCompatTextView title = toolbar.findViewById(R.id.tvTitle);
        title.setText("English Program - Progress Report (2021-2022)");
        toolbar.findViewById(R.id.backBtn).setOnClickListener(this);
    }

    /**
     * Setup summary and detailed view tab pager
     */
    private void setupViewPager() {
        // Called from showSummary after the response has been stored, so the fragments created
        // here can read it through getSummaryResponse.
        tabTitles.add(getResources().getString(R.string.summary_text));
        tabTitles.add(getResources().getString(R.string.detail_text));
        tabFragments.add(new SummaryFragment());
        tabFragments.add(new DetailFragment());
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), getLifecycle(), tabFragments, tabTitles);
        viewPager.setAdapter(viewPagerAdapter);
        // Tab labels are looked up in tabTitles by page position, so the two lists must keep the
        // same length and order.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> tab.setText(tabTitles.get(position))).attach();
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Runs on every page selection, whichever page was chosen, and notifies the
                // fragment at index 0 whenever it is a SummaryFragment.
                if (tabFragments.get(0) instanceof SummaryFragment) {
                    SummaryFragment summaryFragment = (SummaryFragment) tabFragments.get(0);
                    summaryFragment.onTabChanged();
                }
            }
        });
    }

    /**
     * Show network error and retry button
     *
     * @param message        : String error message
     * @param drawablePicker : Drawable image to be displayed
     */
    private void showErrorDialog(String message, Drawable drawablePicker) {
        // Retry re-runs loadData, which repeats the network check and the request; the other
        // button closes the activity.
        SoundNetworkError soundNetworkErrorDialog = new SoundNetworkError(this, new SoundRecordBtnCallBack() {
            @Override
            public void onPositiveButtonClick() {
                loadData();
            }

            @Override
            public void onNegativeButtonClick() {
                finish();
            }
        }, message, getString(R.string.retry_text), getString(R.string.i_will_back), drawablePicker);
        soundNetworkErrorDialog.show();
    }

    /**
     * Used for track page views for tracking
     */
    private void trackPageView() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("user_id", userModel.getUserId());
        hashMap.put("user_name", userModel.getUserName());
        hashMap.put("user_divId", userModel.getDivId());
        // Role "7" is labelled Teacher and role "3" Client Admin, compared without regard to case;
        // any other role sends the event without a user_type entry.
        if (userModel.getUserRole().equalsIgnoreCase(String.valueOf(7))) {
            hashMap.put("user_type", "Teacher");
        } else if (userModel.getUserRole().equalsIgnoreCase(String.valueOf(3))) {
            hashMap.put("user_type", "Client Admin");
        }
        // Sent once per onCreate with a valid user, along with the user id, name and division id.
        CleverTapAnalyticsHelper.getInstance(this).pushEventWithData("english_report_pageview", hashMap);
    }

    public EnglishLabUserModel getUserModel() {
        return userModel;
    }

    public DivSummaryRespModel getSummaryResponse() {
        return summaryResponse;
    }

    public HashMap<Integer, String> getClassNames() {
        // A new map is built on each call. Keys 101 to 105 name the pre-primary levels and keys 1
        // to 12 map to "Class n". For example, get(104) gives "LKG", get(7) gives "Class 7", and
        // any other key gives null.
        HashMap<Integer, String> classLevelString = new HashMap<>();
        classLevelString.put(101, "Pre Nursery");
        classLevelString.put(102, "Prep");
        classLevelString.put(103, "Nursery");
        classLevelString.put(104, "LKG");
        classLevelString.put(105, "UKG");
        classLevelString.put(1, "Class 1");
        classLevelString.put(2, "Class 2");
        classLevelString.put(3, "Class 3");
        classLevelString.put(4, "Class 4");
        classLevelString.put(5, "Class 5");
        classLevelString.put(6, "Class 6");
        classLevelString.put(7, "Class 7");
        classLevelString.put(8, "Class 8");
        classLevelString.put(9, "Class 9");
        classLevelString.put(10, "Class 10");
        classLevelString.put(11, "Class 11");
        classLevelString.put(12, "Class 12");
        return classLevelString;
    }

    /**
     * Show error from presenter
     *
     * @param message : String error message
     */
    @Override
    public void showError(String message) {
        // Hides the spinner started in loadData before offering retry; if the user retries,
        // loadData shows a fresh spinner.
        hideProgressBar();
        showErrorDialog(message, ContextCompat.getDrawable(this, R.drawable.ic_network_error_cat_icon));
    }

    /**
     * Return summary response from presenter
     *
     * @param summaryResponse : get summary data from server to display into summary view fragment
     */
    @Override
    public void showSummary(DivSummaryRespModel summaryResponse) {
        // The response is stored before setupViewPager so the tabs it creates already see the
        // data; the spinner is hidden only after the tabs are attached.
        this.summaryResponse = summaryResponse;
        setupViewPager();
        hideProgressBar();
    }

    @Override
    public void onClick(View view) {
        // Only R.id.backBtn is handled; clicks from any other view do nothing.
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
        }

    }
}
