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

/**
 * Presenter for the leaderboard screen. It sends the leaders request and picks which state layout
 * the view shows.
 */
public class KnitLeaderPresenterImpl implements KnitLeaderboardPresenter {

    /**
     * Holds ids of requests that are sent but have not yet succeeded; 0 is the leaders request.
     * The id stays after a failure or any non-200 code, so refreshLeaderboard can send the request
     * again.
     */
    private Set<Integer> pendingRequests = new TreeSet<>();
    private KnitLeaderboardView view;

    public KnitLeaderPresenterImpl(KnitLeaderboardView view) {
        this.view = view;
    }

    /**
     * retry pending requests
     */
    @Override
    public void refreshLeaderboard() {

        for (Integer request : pendingRequests) {
            if (request == 0) {
                // The id is removed first because loadLeaderboard does nothing while 0 is still in the
                // set.
                pendingRequests.remove(0);
                loadLeaderboard();
            }
        }
    }

    @Override
    public void loadLeaderboard() {
        // Only one leaders request can be in flight. Calls made while 0 is pending are ignored, so
        // repeated retries cannot stack up.
        if (!pendingRequests.contains(0)) {
            pendingRequests.add(0);
            view.showLoading();
            JsonObject params = CommunityUtils.buildAuthParams(view.getActivityContext());
            CommunityUtils.getNotesApi().getLeaders(params, leadersCallback());
        }
    }

    /**
     * return notes request callback for leaders
     */
    public Callback<JsonObject> leadersCallback() {
        return new Callback<JsonObject>() {
            @Override
            public void success(JsonObject jsonObject, Response response) {
                handleLeaders(jsonObject, response);
            }

            /**
             * handle leaders list
             */
            public void handleLeaders(JsonObject jsonObject, Response response) {
                UoloLogger.info("CommunityDebugLeaderPresenterImpl", jsonObject.toString());
                int responseCode = CommunityUtils.getResponseCode(jsonObject);
                //if invalid token request again
                if (responseCode == 502) {
                    // The new token is requested, but 0 stays pending, so a later retry sends the
                    // request again.
                    AppNoteUtils.requestTokenFromContext();
                }

                if (responseCode == 200) {
                    view.showLeaders(CommunityUtils.parseLeaders(jsonObject));
                    view.showContent();
                    // Only a 200 code clears the pending id.
                    pendingRequests.remove(0);
                } else {
                    view.showRetry();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                UoloLogger.info("CommunityDebugLeaderPresenterImpl", error.toString());
                // A failure leaves the request pending. The view shows the offline layout when
                // there is no connection and the retry layout otherwise.
                if (!NetworkUtils.isNetworkConnected(view.getAppContext(), true)) {
                    view.showOffline();
                } else {
                    view.showRetry();
                }
            }
        };
    }
}
