/*
 * Contract the presenter uses to drive the nutrition screen: progress display, the container for
 * meal views, the swipe spinner, the selected date and a no-student signal.
 */
package com.veldeto.smartparent.edairy;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.widget.LinearLayout;

/**
 * <p>
 * View contract of the nutrition screen.
 * </p>
 */

public interface NutritionFragmentView {
    void showNutrition(String date);

    void showProgress();

    void hideProgress();

    LinearLayout getContainer();

    SwipeRefreshLayout getSwipeRefresh();

    String getStudentId();

    void onNoStudent();
}
