/*
 * Loads the subscriber list of one community for the community view screen. Each loadSubscribers
 * call builds a new RestAdapter, posts the parameters from CommunityUtils.buildCommunityParams,
 * and turns the reply into a call to showSubscribers or showError on the view.
 */
package com.drarobex.notes.ui.community;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.drarobex.notes.commons.utils.NetworkUtils;
import com.drarobex.notes.commons.utils.NotesAPI;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.community.models.Composer;
import com.drarobex.notes.utils.CommunityUtils;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CommunityViewPresenterImpl implements CommunityViewPresenter {

    private Context context;
    private CommunityViewView view;
    private RestAdapter restAdapter;
    private NotesAPI notesApi;

    public CommunityViewPresenterImpl(Context context, CommunityViewView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Uses Retrofit's default client, so no timeouts are set here, unlike the home presenter's
     * createApi.
     */
    public void initRestAdapter() {
        restAdapter = new RestAdapter.Builder()
                .setEndpoint("https://api.notes.example/")
                .build();
        UoloLogger.info("CommunityDebugCommunityViewPresenterImpl", "https://api.notes.example/");
        notesApi = restAdapter.create(NotesAPI.class);
    }

    @Override
    public void loadSubscribers(final String communityId) {
        initRestAdapter();

        JsonObject postData = CommunityUtils.buildCommunityParams(communityId, context);
        UoloLogger.info("CommunityDebugCommunityViewPresenterImpl", postData.toString());

        notesApi.getSubscribers(postData, new Callback<JsonObject>() {
            @Override
            public void success(JsonObject jsonObject, Response response) {
                handleSuccess(jsonObject, response);
            }

            public void handleSuccess(JsonObject jsonObject, Response response) {
                // Only a response_code of 200 with a members array reaches showSubscribers. A
                // reply with no response_code, with another code, or with 200 but no members makes
                // no view call, so the screen keeps its current state.
                if (jsonObject.has("response_code")) {
                    switch (jsonObject.get("response_code").getAsInt()) {
                        case 200:
                            if (jsonObject.has("members")) {
                                try {
                                    JsonArray array = jsonObject.get("members").getAsJsonArray();
                                    List<Composer> composers = CommunityUtils.parseComposers(array);
                                    view.showSubscribers(composers);
                                }
                                catch (Exception ex) {
                                    UoloLogger.info("CommunityDebugCommunityViewPresenterImpl", ex.toString());
                                }
                            }
                            break;
                        case 502:
                            // With code 502 the activity tries a token refresh or goes to login
                            // instead of showing the error panel.
                            view.showError("You are not Authorized", 502);
                            break;
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                UoloLogger.info("CommunityDebugCommunityViewPresenterImpl", error.toString());

                // Transport failures map to 401 when no network is detected and to 404 otherwise;
                // the activity's retry reloads for both.
                if (!NetworkUtils.isNetworkConnected(context, true)) {
                    view.showError("Please check your internet connection", 401);
                } else {
                    view.showError("Unable to connect to server. Try after sometime", 404);
                }
            }
        });
    }
}
