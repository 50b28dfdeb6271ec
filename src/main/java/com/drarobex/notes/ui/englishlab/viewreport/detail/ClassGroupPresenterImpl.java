/*
 * Runs the network work behind the class-group detail report and passes results back through
 * ClassGroupView. fetchClassGroupData asks the Notes API for one page of report data and turns the
 * JSON reply into a DetailClassGroupRespModel. downloadReport fetches a spreadsheet from a URL
 * inside a background task and saves it under the Downloads folder. Each error branch turns its
 * failure into a user-facing message through getMessageOrDefault.
 */
package com.drarobex.notes.ui.englishlab.viewreport.detail;

import android.app.Activity;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.drarobex.notes.App;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.api.NoteApiHelper;
import com.drarobex.notes.commons.utils.NotesAPI;
import com.drarobex.notes.ui.englishlab.viewreport.model.DetailClassGroupRespModel;
import com.drarobex.notes.utils.BackgroundTask;
import com.drarobex.notes.utils.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ClassGroupPresenterImpl {
    private final NotesAPI api;
    private final ClassGroupView view;
    private final Activity activity;

    ClassGroupPresenterImpl(Activity activity, ClassGroupView view) {
        this.activity = activity;
        this.view = view;
        this.api = NoteApiHelper.getNotesApi();
    }

    /**
     * Returns the given text when it is non-null and non-empty; otherwise it returns the localized
     * "something went wrong" string from the application context. Callers pass an empty string
     * when they want that default outright.
     */
    private String getMessageOrDefault(String msg) {
        if (msg != null && !TextUtils.isEmpty(msg)) {
            return msg;
        }
        return App.getContext().getString(R.string.oops_some_thing_wrong);
    }

    public void downloadReport(String url) {
        // With no activity nothing runs, so neither the download nor hideLoading happens.
        if (activity != null) {
            new BackgroundTask(activity) {

                @Override
                public void doInBackground() {
                    try {
                        // The response stream goes straight to FileUtils.saveFile, together with
                        // an .xlsx file name, the spreadsheet MIME type and a Lumen subfolder of
                        // Downloads as the target.
                        final URL newUrl = new URL(url);
                        final HttpURLConnection connection = (HttpURLConnection) newUrl.openConnection();
                        connection.setRequestMethod("GET");
                        connection.connect();
                        InputStream input = connection.getInputStream();
                        FileUtils.saveFile(input, "lumen_student_report.xlsx", true, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", activity, Environment.DIRECTORY_DOWNLOADS + File.separator + "Lumen");
                    } catch (final Exception iOe) {
                        // Any failure, from a malformed URL to a failed save, reports the default
                        // download message; the exception's own text is not shown to the user.
                        iOe.printStackTrace();
                        view.showDownloadError(getMessageOrDefault(""));
                    }
                }

                @Override
                public void onPostExecute() {
                    // Loading ends here, in the task's post-execute step, rather than inside
                    // doInBackground.
                    view.hideLoading();
                }
            }.execute();
        }
    }

    public void fetchClassGroupData(String classGroupId, int requestYear, String studentWise, String quarter, int startFrom, int pageSize) {
        Callback<JsonObject> callback =
                new Callback<JsonObject>() {
                    @Override
                    public void success(JsonObject responseObject, Response response) {
                        try {
                            // Gson maps the raw JsonObject onto the model, and a parse error falls
                            // into the catch below, which shows the default message. A reply with
                            // success false shows the server's message, or the default if that
                            // message is blank.
                            DetailClassGroupRespModel model = new Gson().fromJson(responseObject, DetailClassGroupRespModel.class);
                            if (model.isSuccess()) {
                                view.showClassGroupReport(model);
                            } else view.showError(getMessageOrDefault(model.getMessage()));
                        } catch (Exception iOe) {
                            iOe.printStackTrace();
                            view.showError(getMessageOrDefault(""));
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Network and HTTP failures show only the default message; the
                        // RetrofitError details are dropped.
                        view.showError(getMessageOrDefault(""));
                    }
                };
        // In this call quarter comes after startFrom and pageSize, which differs from the order of
        // this method's own parameters.
        api.getDetailClassGroupData(classGroupId, requestYear, studentWise, startFrom, pageSize, quarter, callback);
    }
}
