/*
 * Operations the nutrition screen calls on its presenter: initialize first, then load, refresh,
 * fetch, draw a date, and finally release.
 */
package com.veldeto.smartparent.edairy;

import com.veldeto.smartparent.callback.EDairyCallback;

public interface NutritionPresenter {
    void initialize();

    void loadNutrition(EDairyCallback callback);

    void showNutritionForDate(String date);

    void release();

    void fetchFromServer(EDairyCallback callback);

    void refreshNutrition(EDairyCallback callback);
}
