/*
 * Screen contract a profile presenter drives: show the profile JSON, switch state layouts and
 * supply contexts.
 */
package com.drarobex.notes.ui.community;

import android.content.Context;

import com.google.gson.JsonObject;

public interface KnitProfileView {

    void showProfile(JsonObject profileObject);

    void showLoading();

    void showContent();

    void showOffline();

    void showRetry();

    Context getActivityContext();

    Context getAppContext();
}
