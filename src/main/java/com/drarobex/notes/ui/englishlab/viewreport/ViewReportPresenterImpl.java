package com.drarobex.notes.ui.englishlab.viewreport;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.drarobex.notes.App;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.api.NoteApiHelper;
import com.drarobex.notes.commons.utils.NotesAPI;
import com.drarobex.notes.ui.englishlab.viewreport.model.DivSummaryRespModel;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ViewReportPresenterImpl {
    private final ViewReportView view;
    private final NotesAPI api;

    /**
     * View Report Presenter Impl
     *
     * @param view : Instance of View Report view
     */
    ViewReportPresenterImpl(ViewReportView view) {
        this.view = view;
        this.api = NoteApiHelper.getNotesApi();
    }

    /**
     * Return Error message
     *
     * @param message : String error message
     */
    private String getErrorMessage(String message) {
        // Null or empty messages fall back to the generic string.
        if (message == null || TextUtils.isEmpty(message)) {
            return App.getInstance().getString(R.string.something_went_wrong);
        } else {
            return message;
        }
    }

    /**
     * Get all summary data from server
     *
     * @param token : access token while calling api
     * @param div   : div id of the user to fetch data
     * @param id    : user id to fetch with div id
     */
    public void loadDivSummary(String token, String div, String id) {
        Callback<JsonObject> callback = new Callback<JsonObject>() {

            @Override
            public void success(JsonObject jsonObject, Response response) {
                try {
                    // A malformed body or a parse failure lands in the catch and shows the generic
                    // message.
                    DivSummaryRespModel summaryRespModel = new Gson().fromJson(jsonObject, DivSummaryRespModel.class);
                    if (summaryRespModel.isOk()) {
                        // On response success
                        view.showSummary(summaryRespModel);
                    } else {
                        // When ok is false, the server's err text is shown, or the generic message
                        // if err is null or empty.
                        view.showError(getErrorMessage(summaryRespModel.getErr()));
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    view.showError(getErrorMessage(""));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Transport and HTTP failure details are not passed on; the user always sees the
                // generic message.
                view.showError(getErrorMessage(""));
            }
        };
        // api call
        api.getDivSummaryData(token, div, id, callback);
    }
}
