package com.drarobex.notes.ui.englishlab.viewreport.detail;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.drarobex.notes.App;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.api.NoteApiHelper;
import com.drarobex.notes.commons.utils.NotesAPI;
import com.drarobex.notes.ui.englishlab.viewreport.model.DetailDataModel;
import com.drarobex.notes.utils.BackgroundTask;
import com.drarobex.notes.utils.FileUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/*
 * Here creating  BackgroundTask class to execute the api in background
 *
 * create callback in success and failure
 *
 * */



public class DetailPresenterImpl {

    private final Activity activity;
    private final DetailView view;
    private final NotesAPI api;

    /*
     * initialized the constructor of this class
     *
     * */
    DetailPresenterImpl(Activity activity, DetailView view) {
        this.activity = activity;
        this.view = view;
        api = NoteApiHelper.getNotesApi();
    }

    /*
     * return string message of success or failure of api
     *
     * */
    private String resolveMessage(String message) {
        // A null or empty server message falls back to the generic text, so the view never
        // receives a blank message.
        if (message == null || TextUtils.isEmpty(message)) {
            return App.getInstance().getString(R.string.oops_some_thing_wrong);
        } else {
            return message;
        }
    }



    /*
     * function to download report according to selected student-id
     * make an api call to download student report
     * the response of api is in excel format
     * save excel sheet in the downloads folder in storage of mobile
     *
     * */
    public void downloadReport(String serverUrl, String orgId, String userId, final ArrayList<Integer> selectedGrades) {
        // The builder has no scheme or host, so it yields only a leading-slash path plus query,
        // which is appended to the fixed base below. For example, orgId "12", userId "5" and
        // grades [3, 4] give "/12/details/download?userId=5&grades=3&grades=4". Segments and
        // values are percent-encoded by the builder.
        Uri.Builder builder = new Uri.Builder();
        builder.appendPath(orgId);
        builder.appendPath("details");
        builder.appendPath("download");
        builder.appendQueryParameter("userId", userId);
        // Each grade is sent as its own repeated "grades" parameter. An empty list sends none.
        for (int i = 0; i < selectedGrades.size(); i++) {
            builder.appendQueryParameter("grades", String.valueOf(selectedGrades.get(i).intValue()));
        }

        final String url = "https://api.exampleapp.example/iam/v1/el/report" + builder.build().toString();

        /*
         * make call request for downloading the student report
         *
         * */

        if (activity != null) {
            // When activity is null nothing runs, including hideProgress, so the progress
            // indicator stays as the caller left it.
            new BackgroundTask(activity) {
                @Override
                public void doInBackground() {
                    try {
                        URL downloadUrl = new URL(url);
                        HttpURLConnection urlConnection = (HttpURLConnection) downloadUrl.openConnection();
                        urlConnection.setRequestMethod("GET");
                        urlConnection.connect();


                        //save excel file in the downloads folder in storage of mobile
                        FileUtils.saveFileToStorage(urlConnection.getInputStream(), "exampleapp_student_report.xlsx", true,
                                "application/vnd" +
                                        ".openxmlformats-officedocument.spreadsheetml.sheet", App.getInstance(), Environment.DIRECTORY_DOWNLOADS + File.separator + "ExampleApp");
                    } catch (Exception e) {
                        // Any failure in connecting, reading or saving ends here. An empty string
                        // always resolves to the generic message.
                        e.printStackTrace();
                        view.showDownloadError(resolveMessage(""));
                    }
                }

                @Override
                public void onPostExecute() {
                    // This runs after both a saved file and a caught failure, so progress is
                    // hidden either way.
                    view.hideProgress();
                }
            }.execute();
        }
    }


    /*
     * function to get detail based on selected or default grades list
     * make an api call to get details
     * the response from api is json type
     * convert response from json to datamodel detailed data
     * pass data to interface function and set values on UI
     *
     * */
    public void fetchDetailData(String selectedShowCaseType, String serverUrl, String orgId, int userId, ArrayList<Integer> selectedGradesList) {
        final Callback<JsonObject> callback = new Callback<JsonObject>() {
            @Override
            public void success(JsonObject jsonObject, Response response) {
                try {
                    DetailDataModel detailDataModel = new Gson().fromJson(jsonObject, DetailDataModel.class);
                    // A parsed response can still report failure. Its own message is shown, or the
                    // generic one when it is blank.
                    if (detailDataModel.isSuccess()) {
                        view.showDetail(detailDataModel.getData());
                    } else {
                        view.showError(resolveMessage(detailDataModel.getMessage()));
                    }
                } catch (Exception e) {
                    // This also covers a body that does not map onto DetailDataModel.
                    e.printStackTrace();
                    view.showError(resolveMessage(""));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Retrofit error details are not shown. Every transport or HTTP failure gets the
                // generic message.
                view.showError(resolveMessage(""));
            }
        };
        api.getDetailData(selectedShowCaseType,serverUrl, orgId, userId, selectedGradesList, callback);
    }

}
