/*
 * Loads one discussion question and its replies from a remote JSON API through Retrofit, and also
 * posts replies, sends votes and follow requests, and marks content as read, reporting results to
 * a ViewQuestionView. Every network method first calls initApi, which rebuilds the HTTP client and
 * the NotesAPI proxy, so notesApi is only usable after that call. Each request body is built by a
 * CommunityUtils helper and sent asynchronously. Its callback reads "response_code" from the body:
 * 200 parses and shows data, 502 (and 503 for posted replies) becomes a view error, and any other
 * code is only logged. A loaded question is then marked read, and so is a non-empty page of
 * replies.
 */
package com.drarobex.notes.ui.community;

import android.content.Context;

import com.google.gson.JsonObject;
import com.squareup.okhttp.OkHttpClient;
import com.drarobex.notes.commons.utils.NetworkUtils;
import com.drarobex.notes.commons.utils.NotesAPI;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.community.models.Answer;
import com.drarobex.notes.community.models.Question;
import com.drarobex.notes.utils.CommunityUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;

public class ViewQuestionPresenterImpl implements ViewQuestionPresenter {

    /**
     * Log tag passed to every UoloLogger call in this presenter, including those made from the
     * callbacks.
     */
    final String TAG="CommunityDebugViewQuestionPresenterImpl";

    /**
     * Replaced on every initApi call; it is kept only long enough to create notesApi.
     */
    private RestAdapter restAdapter;
    /**
     * Null until initApi has run; every method that sends a request calls initApi first, so none
     * of them reads it before it is set.
     */
    private NotesAPI notesApi;
    /**
     * Supplies device and user data to the CommunityUtils parameter builders and to the
     * connectivity check in the failure callbacks.
     */
    private Context context;
    private ViewQuestionView view;

    public ViewQuestionPresenterImpl(Context context, ViewQuestionView view)
    {
        this.context=context;
        this.view=view;
    }

    /**
     * Builds a new OkHttp client with 15-second read and connect timeouts and a new RestAdapter on
     * each call; earlier instances are dropped rather than reused.
     */
    public void initApi()
    {
        OkHttpClient okHttpClient=new OkHttpClient();
        okHttpClient.setReadTimeout(15, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(15, TimeUnit.SECONDS);
        restAdapter=new RestAdapter.Builder().setEndpoint("https://app.service.example/").setClient(new OkClient(okHttpClient)).build();
        UoloLogger.info(TAG, "https://app.service.example/");
        notesApi=restAdapter.create(NotesAPI.class);
    }

    @Override
    public void loadQuestion(String dId)
    {
        initApi();
        // The request body is keyed by the discussion id dId, with extra fields taken from the
        // context by CommunityUtils.
        JsonObject get=CommunityUtils.buildDiscussionIdParams(dId,context);
        UoloLogger.info(TAG, get.toString());
        // The call returns at once; the view is updated later from success or failure.
        notesApi.getDiscussion(get, new Callback<JsonObject>() {

            @Override
            public void success(JsonObject jsonObject, Response response) {
                handleResponse(jsonObject,response);
            }

            public void handleResponse(JsonObject jsonObject, Response response) {
                UoloLogger.info(TAG, jsonObject.toString());
                // If the body has no "response_code", it is only logged and the view is never
                // told.
                if (jsonObject.has("response_code")) {
                    int responseCode = jsonObject.get("response_code").getAsInt();
                    switch (responseCode) {
                        case 200:
                            if(jsonObject.has("discussion")) {
                                // Parse or view exceptions are caught and only logged, so the
                                // screen gets no error, and markQuestionRead runs only if
                                // showQuestion returned normally.
                                try {
                                    Question question=CommunityUtils.parseQuestion(jsonObject.get("discussion").getAsJsonObject());
                                    view.showQuestion(question);
                                    // The read receipt is a separate request whose outcome is only
                                    // logged.
                                    markQuestionRead(question);
                                }
                                catch (Exception e)
                                {
                                    UoloLogger.info(TAG, e.toString());
                                }
                            }
                            break;
                        case 502:
                            view.showDiscussionError("You are not Authorized", 502);
                            break;
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                UoloLogger.info(TAG,error.toString());
                // The codes 401 and 404 are labels chosen here, not the HTTP status of the error:
                // 401 means the device has no connection, and 404 means the server could not be
                // reached.
                if(!NetworkUtils.isNetworkConnected(context,true))
                    view.showDiscussionError("Please check your internet connection", 401);
                else
                    view.showDiscussionError("Unable to connect to server. Try after sometime", 404);
            }
        });
    }

    @Override
    public void loadAnswers(Question question)
    {
        initApi();
        // This is the id of the last reply already held in question, or "-1" when it holds none.
        // It is sent as "lastreplyid" next to the discussion id.
        String lastRepliedId=getLastReplyId(question);
        JsonObject get=CommunityUtils.buildDiscussionIdParams(question.getId(),context);
        get.addProperty("lastreplyid", lastRepliedId);
        UoloLogger.info(TAG, get.toString());
        notesApi.getReplies(get, new Callback<JsonObject>() {

            @Override
            public void success(JsonObject jsonObject, Response response) {
                handleResponse(jsonObject, response);
            }

            public void handleResponse(JsonObject jsonObject, Response response) {

                UoloLogger.info(TAG, jsonObject.toString());
                if(jsonObject.has("response_code")) {
                    int responseCode = jsonObject.get("response_code").getAsInt();
                    switch (responseCode) {
                        case 200:
                            if(jsonObject.has("replies")) {
                                try {
                                    List<Answer> list=CommunityUtils.parseAnswers(jsonObject.get("replies").getAsJsonArray());
                                    // showReplies is called even for an empty list, and
                                    // showNoReplies follows it. Only a non-empty list triggers a
                                    // read receipt.
                                    view.showReplies(list);
                                    if(list.size()==0)
                                    {
                                        view.showNoReplies();
                                    }
                                    else {
                                        markRepliesRead(list);
                                    }
                                }
                                catch (Exception e)
                                {
                                    UoloLogger.info(TAG, e.toString());
                                }
                            }
                            break;
                        case 502:
                            view.showRepliesError("You are not Authorized", 502);
                            break;
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                UoloLogger.info(TAG, error.toString());
                if(!NetworkUtils.isNetworkConnected(context,true))
                    view.showRepliesError("Please check your internet connection", 401);
                else
                    view.showRepliesError("Unable to connect to server. Try after sometime", 404);
            }
        });
    }

    /**
     * Example: with three held replies, count is 3 and the id at index 2 is returned; with none,
     * "-1" is returned. getReplies must not be null.
     */
    public String getLastReplyId(Question question)
    {
        int count=question.getReplies().size();
        return count==0?"-1":question.getReplies().get(count-1).getId();
    }

    /**
     * Builds one read request covering every answer in the list and hands it to markRead.
     */
    public void markRepliesRead(List<Answer> answers)
    {
        JsonObject read= CommunityUtils.buildAnswersParams(answers, context);
        markRead(read);
    }

    public void markQuestionRead(Question question)
    {
        JsonObject read=CommunityUtils.buildQuestionAnswersParams(question,context);
        markRead(read);
    }

    /**
     * Shared fire-and-forget sender for both kinds of read receipt. It calls initApi again, and
     * both success and failure are only logged.
     */
    public void markRead(JsonObject read)
    {
        initApi();
        UoloLogger.info(TAG, read.toString());
        notesApi.doRead(read, new Callback<JsonObject>() {

            @Override
            public void success(JsonObject jsonObject, Response response) {
                handleResponse(jsonObject,response);
            }

            public void handleResponse(JsonObject jsonObject, Response response) {
                UoloLogger.info(TAG, jsonObject.toString());
            }

            @Override
            public void failure(RetrofitError error) {
                UoloLogger.info(TAG, error.toString());
            }
        });
    }

    /**
     * Sends an upvote for answerId. The outcome is only logged and the view is not called.
     */
    @Override
    public void voteUpAnswer(String answerId)
    {
        initApi();
        // Uses the same buildDiscussionParams builder as toggleFollow, with an answer id in place
        // of a question id.
        JsonObject upvote= CommunityUtils.buildDiscussionParams(answerId, context);
        UoloLogger.info(TAG,upvote.toString());
        notesApi.doUpvote(upvote, new Callback<JsonObject>() {

            @Override
            public void success(JsonObject jsonObject, Response response) {
                handleResponse(jsonObject, response);
            }

            public void handleResponse(JsonObject jsonObject, Response response) {
                UoloLogger.info(TAG, jsonObject.toString());
            }

            @Override
            public void failure(RetrofitError error) {
                UoloLogger.info(TAG, error.toString());
            }
        });
    }

    /**
     * Same flow as voteUpAnswer, sent through doDownvote instead.
     */
    @Override
    public void voteDownAnswer(String answerId)
    {
        initApi();
        JsonObject downvote= CommunityUtils.buildDiscussionParams(answerId, context);
        UoloLogger.info(TAG, downvote.toString());
        notesApi.doDownvote(downvote, new Callback<JsonObject>() {

            @Override
            public void success(JsonObject jsonObject, Response response) {
                handleResponse(jsonObject, response);
            }

            public void handleResponse(JsonObject jsonObject, Response response) {
                UoloLogger.info(TAG, jsonObject.toString());
            }

            @Override
            public void failure(RetrofitError error) {
                UoloLogger.info(TAG, error.toString());
            }
        });
    }

    @Override
    public void postAnswer(String qId, String reply)
    {
        initApi();
        // The body carries the question id qId and the reply text.
        JsonObject replyParams= CommunityUtils.buildReplyParams(qId,reply, context);
        UoloLogger.info(TAG, replyParams.toString());
        notesApi.postReply(replyParams, new Callback<JsonObject>() {

            @Override
            public void success(JsonObject jsonObject, Response response) {
                handleResponse(jsonObject, response);
            }

            public void handleResponse(JsonObject jsonObject, Response response) {
                UoloLogger.info(TAG, jsonObject.toString());
                if(jsonObject.has("response_code")) {
                    int responseCode = jsonObject.get("response_code").getAsInt();
                    switch (responseCode) {
                        case 200:
                            // On 200 the new answer is read from response.reply. parseReply
                            // returns null when "reply" is absent, and in that case the view is
                            // not updated.
                            Answer answer=parseReply(jsonObject.get("response").getAsJsonObject());
                            if(answer!=null)
                                view.showNewAnswer(answer);
                            break;
                        // 503 is reported only for posted replies; the loading calls do not handle
                        // it.
                        case 503:
                            view.showReplyError("Wrong Data has submitted", 503);
                            break;
                        case 502:
                            view.showReplyError("You are not authorized", 502);
                            break;
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                UoloLogger.info(TAG, error.toString());
                if(!NetworkUtils.isNetworkConnected(context,true))
                    view.showReplyError("Please check your internet connection", 401);
                else
                    view.showReplyError("Unable to connect to server. Try after sometime", 404);
            }
        });
    }

    /**
     * Returns the parsed "reply" object, or null when the key is missing.
     */
    public Answer parseReply(JsonObject jsonObject)
    {
        if(jsonObject.has("reply"))
            return CommunityUtils.parseAnswer(jsonObject.get("reply").getAsJsonObject());
        else
            return null;
    }

    /**
     * Sends a subscribe request for qId. The outcome, including a 200, is only logged and the view
     * is not updated.
     */
    @Override
    public void toggleFollow(String qId)
    {
        UoloLogger.info(TAG, "Do Subscribe");
        initApi();
        JsonObject subscribeParams=CommunityUtils.buildDiscussionParams(qId,context);
        UoloLogger.info(TAG, subscribeParams.toString());
        notesApi.doSubscribe(subscribeParams, new Callback<JsonObject>() {

            @Override
            public void success(JsonObject jsonObject, Response response) {
                handleResponse(jsonObject, response);
            }

            public void handleResponse(JsonObject jsonObject, Response response) {
                UoloLogger.info(TAG, jsonObject.toString());
                if(jsonObject.has("response_code")) {
                    int responseCode = jsonObject.get("response_code").getAsInt();
                    switch (responseCode) {
                        case 200:
                            UoloLogger.info(TAG, "Subscribe call is success");
                            break;
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                UoloLogger.info(TAG, error.toString());
            }
        });
    }
}
