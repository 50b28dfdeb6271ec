/*
 * Fetches a profile from the notes API for a KnitProfileView and drives its loading, content,
 * retry and offline layouts. loadProfile marks request 0 as pending, shows loading and sends
 * getKnitProfile with auth parameters. A 200 response passes the result object to showProfile and
 * clears the mark; any other code or a network failure leaves the mark set. loadProfile does
 * nothing while the mark is set, and refreshProfile clears the mark and sends the request again.
 */
package com.drarobex.notes.ui.community;

import com.google.gson.JsonObject;
import com.drarobex.notes.commons.utils.NetworkUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.utils.AppNoteUtils;
import com.drarobex.notes.utils.CommunityUtils;

import java.util.Set;
import java.util.TreeSet;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class KnitProfilePresenterImpl implements KnitProfilePresenter  {

    /**
     * Holds ids of requests that have not yet succeeded; 0 is the profile request. The id stays
     * after a failure or any non-200 code, so refreshProfile can send the request again.
     */
    private Set<Integer> pendingRequests = new TreeSet<>();
    private KnitProfileView view;

    public KnitProfilePresenterImpl(KnitProfileView view) {
        this.view = view;
    }

    /**
     * retry pending requests
     */
    @Override
    public void refreshProfile() {

        for (Integer request : pendingRequests) {
            if (request == 0) {
                // The id is cleared before loadProfile because loadProfile's contains(0) guard
                // would otherwise skip the request.
                pendingRequests.remove(0);
                loadProfile();
            }
        }

    }

    /**
     * load profile
     */
    @Override
    public void loadProfile() {
        // Skipped while 0 is pending, so a second load during an unanswered or failed request
        // sends nothing; only refreshProfile sends again.
        if (!pendingRequests.contains(0)) {
            pendingRequests.add(0);
            view.showLoading();
            JsonObject params = CommunityUtils.buildAuthParams(view.getActivityContext());
            CommunityUtils.getNotesApi().getKnitProfile(params,profileCallback());
        }
    }


    /**
     * return notes request callback for profile
     */
    private Callback<JsonObject> profileCallback() {
        return new Callback<JsonObject>() {
            @Override
            public void success(JsonObject jsonObject, Response response) {
                handleProfile(jsonObject, response);
            }

            /**
             * handle profile response
             */
            public void handleProfile(JsonObject jsonObject, Response response) {
                UoloLogger.info("CommunityDebugProfilePresenterImpl", jsonObject.toString());
                int responseCode = CommunityUtils.getResponseCode(jsonObject);
                //if invalid token request again
                if (responseCode == 502) {
                    // A 502 code asks for a fresh token; the request stays pending and the retry
                    // layout is shown, so the next refresh sends it again.
                    AppNoteUtils.requestTokenFromContext();
                }

                if (responseCode == 200) {
                    // The profile fields sit under "result", and that object, not the whole
                    // response, goes to showProfile.
                    JsonObject resultObject = jsonObject.get("result").getAsJsonObject();
                    view.showProfile(resultObject);
                    view.showContent();
                    pendingRequests.remove(0);
                } else {
                    view.showRetry();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                UoloLogger.info("CommunityDebugProfilePresenterImpl", error.toString());

                // The failure path never clears the pending mark; it only chooses between the
                // offline and retry layouts by the connectivity check.
                if(!NetworkUtils.isNetworkConnected(view.getAppContext(),true))
                    view.showOffline();
                else
                    view.showRetry();
            }
        };
    }
}
