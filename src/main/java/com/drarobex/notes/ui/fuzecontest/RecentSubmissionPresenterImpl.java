/*
 * Does the contest upload screen's network and storage work and reports every result to
 * RecentSubmissionView. Sent submissions are listed and deleted through a Retrofit SubmissionsApi
 * built here, and pending ones are read from FuzeContestFileTransRepository. A new image entry
 * takes two steps: uploadImage puts the file in the media store and hands the view its key, then
 * submitEntry sends that key as the media id. Server answers are checked with ok and their error
 * text is taken with message, and network failures fall back to a generic message.
 */
package com.drarobex.notes.ui.fuzecontest;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.api.NoteApiHelper;
import com.drarobex.notes.commons.database.Data.FuzeContestFileTransRepository;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.SubmissionModel;
import com.drarobex.notes.utils.BackgroundTask;

import java.io.File;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The contest upload screen's work: the sent submissions (English lab service, answers {"ok", "err", "data"}),
 * the pending ones (failed transfers kept on the device), storing a picked image in the media store and
 * submitting it (NotesAPI.submitSubmissions, as VideoOrImageUploaderService does for videos).
 */
public class RecentSubmissionPresenterImpl implements RecentSubmissionPresenter {

    /** The English lab service's submission list calls. */
    interface SubmissionsApi {
        /**
         * Both calls send the login id and token as the X-Login and X-Token headers.
         */
        @GET("/iam/v1/el/submissions")
        void getSubmissions(@Header("X-Login") String loginId, @Header("X-Token") String token, @Query("userId") String userId,
                            @Query("divId") String divId, @Query("grade") String grade, Callback<JsonObject> cb);

        /**
         * submissionId fills the path segment and userId goes as a query parameter.
         */
        @DELETE("/iam/v1/el/submissions/{submissionId}")
        void deleteSubmission(@Header("X-Login") String loginId, @Header("X-Token") String token,
                              @Path("submissionId") String submissionId, @Query("userId") String userId, Callback<JsonObject> cb);
    }

    private static final String MEDIA_STORE = "https://storage.example/com-uolo-media-legacy-prod/";

    private final Activity activity;
    private final RecentSubmissionView view;
    /**
     * Built once in the constructor and used by both list calls.
     */
    private final SubmissionsApi api;

    public RecentSubmissionPresenterImpl(Activity activity, RecentSubmissionView view) {
        this.activity = activity;
        this.view = view;
        // Retrofit builds the SubmissionsApi implementation from the annotations above.
        // submitEntry goes through NoteApiHelper's NotesAPI instead.
        this.api = new RestAdapter.Builder().setEndpoint("https://api.notesapp.example").build().create(SubmissionsApi.class);
    }

    /**
     * Uses "err" only when it is present, not JSON null and not empty; otherwise it falls back to
     * something_un_expected_text. For example, {"ok":false,"err":"Token expired"} gives "Token
     * expired", while {"ok":false,"err":""} and message(null) both give the generic text.
     */
    private String message(JsonObject answer) {
        String err = answer != null && answer.has("err") && !answer.get("err").isJsonNull() ? answer.get("err").getAsString() : "";
        return TextUtils.isEmpty(err) ? activity.getString(R.string.something_un_expected_text) : err;
    }

    private static boolean ok(JsonObject answer) {
        // A null answer or a missing "ok" counts as failure.
        return answer != null && answer.has("ok") && answer.get("ok").getAsBoolean();
    }

    @Override
    public void fetchRecentSubmissions(String loginId, String token, String userId, String divId, String grade) {
        api.getSubmissions(loginId, token, userId, divId, grade, new Callback<JsonObject>() {
            @Override
            public void success(JsonObject answer, Response response) {
                if (ok(answer)) {
                    // The TypeToken keeps the element type, which erasure would lose with a plain
                    // List.class, so each element becomes a RecentSubmissionModel.
                    List<RecentSubmissionModel> list = new Gson().fromJson(answer.get("data"), new TypeToken<List<RecentSubmissionModel>>() {
                    }.getType());
                    view.showRecentSubmissions(list);
                } else {
                    view.onLoadFailed(message(answer));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Network and HTTP errors arrive here, and the view is shown only the generic
                // text, not their detail.
                view.onLoadFailed(message(null));
            }
        });
    }

    @Override
    public void deleteSubmission(String loginId, String token, String userId, String submissionId) {
        // The interface takes submissionId before userId, the reverse of this method's parameter
        // order.
        api.deleteSubmission(loginId, token, submissionId, userId, new Callback<JsonObject>() {
            @Override
            public void success(JsonObject answer, Response response) {
                if (ok(answer)) {
                    // On success the view is asked to reload the list; no row is removed here.
                    view.reloadSubmissions();
                } else {
                    view.showErrorMessage(message(answer));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                view.showErrorMessage(message(null));
            }
        });
    }

    @Override
    public void submitEntry(String loginId, String token, ContestModel contest, String filePath) {
        // Builds the request from the contest: the contest id is set as the class id, the activity
        // type as "contest", and filePath, the media-store key returned by uploadImage, as the
        // media id.
        SubmissionModel submission = new SubmissionModel();
        submission.setClassId(contest.getContestId());
        submission.setActivityType("contest");
        submission.setUserId(contest.getUserId());
        submission.setDivId(contest.getDivId());
        submission.setGrade(contest.getGrade());
        submission.setMediaId(filePath);
        // The media type is always image in this method; videos are sent by
        // VideoOrImageUploaderService.
        submission.setMediaType(NoteUtils.FILE_TYPE_IMAGE);
        NoteApiHelper.getNotesApi().submitSubmissions(loginId, token, submission, new Callback<JsonObject>() {
            @Override
            public void success(JsonObject answer, Response response) {
                if (ok(answer)) {
                    // Success is reported to the view through onTransferDeleted.
                    view.onTransferDeleted();
                } else {
                    view.onUploadFailed(message(answer));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                view.onUploadFailed(message(null));
            }
        });
    }

    @Override
    public void fetchFailedSubmissions() {
        // Reads the repository on the calling thread and hands the list straight to the view.
        view.showFailedSubmissions(new FuzeContestFileTransRepository(activity).getFailedTransfers());
    }

    /** Stores the image in the media store under "images/<file name>"; that key is then submitted. */
    @Override
    public void uploadImage(String loginId, String token, File file) {
        // For example, a file named photo1.jpg gives the key "images/photo1.jpg". The key is
        // appended to MEDIA_STORE for the PUT and later submitted as the media id.
        final String key = "images/" + file.getName();
        // A one-element array is used because the anonymous task cannot assign a captured local.
        // doInBackground writes it, onPostExecute reads it, and null means success.
        final String[] error = new String[1];
        new BackgroundTask(activity) {
            @Override
            public void doInBackground() {
                try {
                    Request request = new Request.Builder().url(MEDIA_STORE + key)
                            .put(RequestBody.create(MediaType.parse("image/*"), file)).build();
                    // A status outside 2xx, like any exception below, sets the generic message.
                    if (!new OkHttpClient().newCall(request).execute().isSuccessful()) {
                        error[0] = activity.getString(R.string.something_un_expected_text);
                    }
                } catch (Exception e) {
                    error[0] = activity.getString(R.string.something_un_expected_text);
                }
            }

            @Override
            public void onPostExecute() {
                // The key goes to the view only when neither failure path set an error.
                if (error[0] == null) {
                    view.onUploadReady(key);
                } else {
                    view.onUploadError(error[0]);
                }
            }
        }.execute();
    }
}
