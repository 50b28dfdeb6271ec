/*
 * Fetches the speaking showcase's grades and pages of submissions from the English lab service and
 * hands each result to a ShowCaseView. Both calls take one path: read the log-in id and token when
 * the call is made, send them as headers, then report data on success or an error message
 * otherwise. The view gets one callback per request.
 */
package com.drarobex.notes.ui.englishlab.dohomework;

import android.app.Activity;
import android.text.TextUtils;

import com.drarobex.notes.R;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.ui.englishlab.dohomework.model.GradeResponseModel;
import com.drarobex.notes.ui.englishlab.dohomework.model.ShowCaseResponseModel;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Loads the English lab speaking showcase from the English lab service (answers {"ok", "err", "data"}), with the
 * log-in's X-Login / X-Token headers.
 */
public class ShowCasePresenterImpl implements ShowCasePresenter {

    /** The English lab showcase calls. */
    interface ShowCaseApi {
        @GET("/iam/v1/el/showcase/{userId}/grades")
        void getGrades(@Header("X-Login") String loginId, @Header("X-Token") String token, @Path("userId") String userId,
                       @Query("classGroupId") String classGroupId, Callback<GradeResponseModel> cb);

        @GET("/iam/v1/el/showcase/{userId}/submissions")
        void getSubmissions(@Header("X-Login") String loginId, @Header("X-Token") String token, @Path("userId") String userId,
                            @Query("grade") String grade, @Query("sToken") String cursor, Callback<ShowCaseResponseModel> cb);
    }

    private final Activity activity;
    private final ShowCaseView view;
    private final ShowCaseApi api;

    public ShowCasePresenterImpl(Activity activity, ShowCaseView view) {
        this.activity = activity;
        this.view = view;
        // One REST adapter is built per presenter, and its endpoint is fixed, so every call goes
        // to the same host.
        this.api = new RestAdapter.Builder().setEndpoint("https://api.notesapp.example").build().create(ShowCaseApi.class);
    }

    /**
     * Uses the generic unexpected-error string when the server sends no error text: a null or
     * empty err gives that string, while an err of "Expired" is shown as it is.
     */
    private String message(String err) {
        return TextUtils.isEmpty(err) ? activity.getString(R.string.something_un_expected_text) : err;
    }

    @Override
    public void fetchGrades(String userId, String classGroupId) {
        api.getGrades(NoteUtils.getLoginId(activity), NoteUtils.getToken(activity), userId, classGroupId, new Callback<GradeResponseModel>() {
            @Override
            public void success(GradeResponseModel response, Response raw) {
                // A successful HTTP answer can still carry no data; the server's err field then
                // becomes the message.
                if (response.getData() != null) {
                    view.onGradesLoaded(response.getData());
                } else {
                    view.onGradesError(message(response.getErr()));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Transport and HTTP failures carry no server text here, so the view always gets
                // the generic message.
                view.onGradesError(message(null));
            }
        });
    }

    @Override
    public void fetchSubmissions(String userId, String grade, String cursor) {
        api.getSubmissions(NoteUtils.getLoginId(activity), NoteUtils.getToken(activity), userId, grade, cursor, new Callback<ShowCaseResponseModel>() {
            @Override
            public void success(ShowCaseResponseModel response, Response raw) {
                if (response.getData() != null) {
                    // Unlike the grades call, the whole response goes to the view, not only its
                    // data.
                    view.onSubmissionsLoaded(response);
                } else {
                    view.onSubmissionsError(message(response.getErr()));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                view.onSubmissionsError(message(null));
            }
        });
    }
}
