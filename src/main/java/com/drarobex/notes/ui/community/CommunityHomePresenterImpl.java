/*
 * Drives the community home screen: it loads the signed-in user from stored preferences and the
 * user repository, pages discussions from the notes API, and syncs communities and templates into
 * local storage through CommunityUtils. Discussion paging keeps one cursor in timestamp:
 * refreshDiscussions resets it to "-1", each successful page advances it to the last question's
 * capture time, and loadMoreDiscussions sends it again. Replies are checked against that cursor,
 * so a page that returns after the cursor has moved is dropped. The cursor also decides whether
 * results replace or extend the list, and whether errors go to the full-screen or the load-more
 * view. refreshDiscussions, loadMoreDiscussions, fetchCommunities, fetchTemplates and subscribe
 * each rebuild the client with createApi first, so fetchDiscussions called on its own needs an
 * earlier createApi.
 */
package com.drarobex.notes.ui.community;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.okhttp.OkHttpClient;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.database.user.UserObject;
import com.drarobex.notes.commons.utils.NetworkUtils;
import com.drarobex.notes.commons.utils.NotesAPI;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.community.models.Question;
import com.drarobex.notes.utils.CommunityUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;

public class CommunityHomePresenterImpl implements CommunityHomePresenter {

    /**
     * Paging cursor: null before the first refresh, "-1" while the first page is requested, then
     * the capture time of the last question received. showError and hideProgress read it to tell
     * first-page results from load-more results.
     */
    private String timestamp;
    private Context context;
    private String userId;
    private User user;
    private SharedPreferences preferences;
    private UserRepository userRepository;
    private RestAdapter restAdapter;
    private NotesAPI notesApi;

    private CommunityHomeView view;
    private UserObject userObject;

    public CommunityHomePresenterImpl(Context context, CommunityHomeView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Creates the repository once and reuses it on later loadUser calls.
     */
    public void initUserRepository() {
        if (userRepository == null) {
            userRepository = new UserRepository(context);
        }
    }

    /**
     * Builds a new OkHttp client with 15-second read and connect timeouts and replaces restAdapter
     * and notesApi; requests already sent keep the callbacks they were given.
     */
    public void createApi() {
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setReadTimeout(15, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(15, TimeUnit.SECONDS);

        restAdapter = new RestAdapter.Builder()
                .setEndpoint("https://api.notes.example/")
                .setClient(new OkClient(okHttpClient))
                .build();
        UoloLogger.info("CommunityDebugHomePresenterImpl", "https://api.notes.example/");
        notesApi = restAdapter.create(NotesAPI.class);
    }

    @Override
    public void loadUser() {
        initUserRepository();

        preferences = context.getSharedPreferences("app_pref", Context.MODE_PRIVATE);

        // The id is read from "logged_in_user" in the "app_pref" preferences only while none is
        // cached, so after one successful read the stored value is not consulted again.
        if (TextUtils.isEmpty(userId)) {
            UoloLogger.info("CommunityDebugHomePresenterImpl", "useriD-1 " + userId);
            userId = preferences.getString("logged_in_user", null);
        }

        if (userId != null) {
            user = userRepository.getUserById(this.userId);
        }

        // userObject is only rebuilt from a non-null user; when the lookup yields null, a
        // userObject from an earlier call, if any, is still passed to showUser.
        if (user != null) {
            userObject = new UserObject(user, userId);
        }

        if (userObject != null) {
            view.showUser(userObject);
        }
    }

    @Override
    public void refreshDiscussions() {
        // Resetting the cursor to "-1" selects the first-page case: the reply replaces the list,
        // and errors go to the full-screen error view.
        createApi();
        timestamp = "-1";
        fetchDiscussions(timestamp);
    }

    @Override
    public void loadMoreDiscussions() {
        // Sends the current cursor as it stands; before any refresh that is null.
        createApi();
        fetchDiscussions(timestamp);
    }

    /**
     * The callers pass the timestamp field, so the parameter and requested start out equal. Both
     * callbacks forward only while the field still equals requested. Example: a load-more with
     * cursor "T5" is pending when a refresh sets "-1"; the "T5" reply no longer matches and is
     * dropped. Likewise, if two load-mores both sent "T5" and the first advances the cursor to
     * "T9", the second reply is dropped, so the same page is not appended twice.
     */
    public void fetchDiscussions(String timestamp) {
        //Load from API
        JsonObject postData = CommunityUtils.buildTimestampParams(timestamp, context);
        UoloLogger.info("CommunityDebugHomePresenterImpl", postData.toString());
        final String requested = this.timestamp;
        notesApi.getDiscussions(postData, new Callback<JsonObject>() {
            @Override
            public void success(JsonObject jsonObject, Response response) {
                if (TextUtils.equals(requested, CommunityHomePresenterImpl.this.timestamp)) {
                    discussionsCallback.success(jsonObject, response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (TextUtils.equals(requested, CommunityHomePresenterImpl.this.timestamp)) {
                    discussionsCallback.failure(error);
                }
            }
        });
    }

    /**
     * Handles discussion replies that fetchDiscussions has matched to the current cursor. A reply
     * with no response_code, or with a code other than 200 or 502, changes nothing after
     * hideProgress.
     */
    Callback<JsonObject> discussionsCallback = new Callback<JsonObject>() {
        @Override
        public void success(JsonObject jsonObject, Response response) {
            handleSuccess(jsonObject, response);
        }

        public void handleSuccess(JsonObject jsonObject, Response response) {
            // fill data
            UoloLogger.info("CommunityDebugHomePresenterImpl", jsonObject.toString());
            // Hides the indicator only for load-more pages; when the cursor is null or "-1"
            // nothing is hidden here.
            hideProgress();

            if (jsonObject.has("response_code")) {
                switch (jsonObject.get("response_code").getAsInt()) {
                    case 200:
                        if (jsonObject.has("discussions")) {
                            try {
                                JsonArray array = jsonObject.get("discussions").getAsJsonArray();
                                List<Question> questions = CommunityUtils.parseQuestions(array);

                                // replace must be read before the cursor advances below, or a
                                // first page would look like a load-more and be appended. Example:
                                // with cursor "-1" and 20 questions, replace is true, and then the
                                // cursor becomes the 20th question's capture time.
                                boolean replace = timestamp.equals("-1");

                                // An empty page leaves the cursor unchanged, so a later
                                // loadMoreDiscussions sends the same cursor again.
                                if (!questions.isEmpty()) {
                                    timestamp = questions.get(questions.size() - 1).getCaptureTime();
                                }

                                if (replace) {
                                    view.setQuestions(questions);
                                } else {
                                    view.addQuestions(questions);
                                }

                                // Runs for empty load-more pages too, after addQuestions has been
                                // given the empty list.
                                if (questions.isEmpty()) {
                                    view.showEmptyState();
                                }

                                UoloLogger.info("CommunityDebugHomePresenterImpl", "Timestamp : " + timestamp);
                            } catch (Exception ex) {
                                UoloLogger.info("CommunityDebugHomePresenterImpl", ex.toString());
                                // A page that can't be parsed ends the load as a failed request
                                // does, so the first page's loading view gives way to the error.
                                view.hideLoading(false);
                                // showError reads the cursor as it is at this point; if the
                                // exception came after the cursor advanced, the load-more error
                                // view is chosen.
                                showError("Unable to connect to server. Try after sometime", 404);
                            }
                        }

                        // Runs whether or not the discussions block parsed, since the catch does
                        // not leave the switch.
                        if (jsonObject.has("message")) {
                            // store message
                            String message = jsonObject.get("message").getAsString();
                            CommunityUtils.setCommunityMessage(message, context);
                        }
                        break;
                    case 502:
                        // showError picks the target view from the cursor here, as it does for the
                        // other errors.
                        showError("You are not Authorized", 502);
                        break;
                }
            }
        }

        @Override
        public void failure(RetrofitError error) {
            UoloLogger.info("CommunityDebugHomePresenterImpl", error.toString());
            // Any transport failure ends loading first. The code then depends on connectivity: 401
            // when no network is detected, 404 otherwise.
            view.hideLoading(false);

            if (!NetworkUtils.isNetworkConnected(context, true)) {
                showError("Please check your internet connection", 401);
            } else {
                showError("Unable to connect to server. Try after sometime", 404);
            }
        }
    };

    @Override
    public void fetchCommunities() {
        createApi();
        JsonObject postData = CommunityUtils.buildSyncCommunitiesParams(context);
        UoloLogger.info("CommunityDebugHomePresenterImpl", postData.toString());
        notesApi.getCommunities(postData, communitiesCallback);
    }

    /**
     * Stores the communities list and its sync time. No response_code check is made, and each key
     * is handled only if it is present.
     */
    Callback<JsonObject> communitiesCallback = new Callback<JsonObject>() {
        @Override
        public void success(JsonObject jsonObject, Response response) {
            handleSuccess(jsonObject, response);
        }

        public void handleSuccess(JsonObject jsonObject, Response response) {
            // fill data
            UoloLogger.info("CommunityDebugHomePresenterImpl", jsonObject.toString());

            if (jsonObject.has("communities")) {
                JsonArray array = jsonObject.get("communities").getAsJsonArray();
                CommunityUtils.saveCommunities(context, array);
            }

            if (jsonObject.has("lastsyncts")) {
                String lastsyncts = jsonObject.get("lastsyncts").getAsString();
                CommunityUtils.setLastSyncTimeCommunities(lastsyncts, context);
            }
        }

        @Override
        public void failure(RetrofitError error) {
            // Failures only reach the log; nothing is shown to the user.
            UoloLogger.info("CommunityDebugHomePresenterImpl", error.toString());
        }
    };

    @Override
    public void fetchTemplates() {
        createApi();
        JsonObject postData = CommunityUtils.buildSyncTemplatesParams(context);
        UoloLogger.info("CommunityDebugHomePresenterImpl", postData.toString());
        notesApi.getTemplates(postData, templatesCallback);
    }

    /**
     * Same handling as communitiesCallback, but it writes templates and their sync time.
     */
    Callback<JsonObject> templatesCallback = new Callback<JsonObject>() {
        @Override
        public void success(JsonObject jsonObject, Response response) {
            handleSuccess(jsonObject, response);
        }

        public void handleSuccess(JsonObject jsonObject, Response response) {
            // fill data
            UoloLogger.info("CommunityDebugHomePresenterImpl", jsonObject.toString());

            if (jsonObject.has("templates")) {
                JsonArray array = jsonObject.get("templates").getAsJsonArray();
                CommunityUtils.saveTemplates(context, array);
            }

            if (jsonObject.has("lastsyncts")) {
                String lastsyncts = jsonObject.get("lastsyncts").getAsString();
                CommunityUtils.setLastSyncTimeTemplates(lastsyncts, context);
            }
        }

        @Override
        public void failure(RetrofitError error) {
            UoloLogger.info("CommunityDebugHomePresenterImpl", error.toString());
        }
    };

    public void showError(String message, int errCode) {
        // A null or "-1" cursor means no page has loaded since the last refresh, so the error goes
        // to the full-screen view; otherwise it goes to the load-more error view.
        if (timestamp == null || timestamp.equals("-1")) {
            view.showError(message, errCode);
        } else {
            view.showLoadMoreError(message, errCode);
        }
    }

    public void hideProgress() {
        if (timestamp != null && !timestamp.equals("-1")) {
            view.hideLoading(false);
        }
    }

    @Override
    public void subscribe(String communityId) {

        UoloLogger.info("CommunityDebugHomePresenterImpl", "Do Subscribe");

        createApi();

        JsonObject postData = CommunityUtils.buildDiscussionParams(communityId, context);
        UoloLogger.info("CommunityDebugHomePresenterImpl", postData.toString());

        // The outcome only reaches the log; neither success nor failure updates the view.
        notesApi.doSubscribe(postData, new Callback<JsonObject>() {
            @Override
            public void success(JsonObject jsonObject, Response response) {

                UoloLogger.info("CommunityDebugHomePresenterImpl", jsonObject.toString());

                if (jsonObject.has("response_code")) {
                    switch (jsonObject.get("response_code").getAsInt()) {
                        case 200:
                            UoloLogger.info("CommunityDebugHomePresenterImpl", "Subscribe call is success");
                            break;
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                UoloLogger.info("CommunityDebugHomePresenterImpl", error.toString());
            }
        });
    }
}
