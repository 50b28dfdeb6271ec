/*
 * Runs the payment history fetch and the invoice download through NotesAPI, sending the stored
 * login id and token with each request, and reports results to the PaymentHistoryView. initApi
 * must be called first, because api stays null until then. History replies are parsed with Gson
 * into PaymentHistoryResponse, while invoice replies are read as raw JSON fields. Parsing errors
 * and network failures both end in an error callback with an empty message.
 */
package com.drarobex.notes.paymentgateway.paymentModule.transactionHistory;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.api.NoteApiHelper;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.NotesAPI;
import com.drarobex.notes.commons.utils.UoloLogger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/****
 * Presenter class implementing the Api methods for payment history and invoice download,
 * reporting results to the view (show PaymentHistory, show Download Error and other Callbacks).
 */
public class PaymentHistoryPresenterImpl {
    private final PaymentHistoryView view;

    private NotesAPI api;

    public PaymentHistoryPresenterImpl(PaymentHistoryView view) {
        this.view = view;
    }

    //    Api method to download invoice of payment item
    public void downloadInvoice(String orderId) {
        // A new callback is made for each download: when ok is true, the data string goes to
        // showInvoiceDownloaded; otherwise the err string goes to showDownloadError.
        Callback<JsonObject> callback = new Callback<JsonObject>() {
            @Override
            public void success(JsonObject jsonObject, Response response) {
                UoloLogger.log("Response=============>", jsonObject.toString());

                // A missing or non-boolean ok field, or a missing data or err field, throws here
                // and is reported as an empty error message.
                try {
                    if (jsonObject.get("ok").getAsBoolean()) {
                        String data = jsonObject.get("data").getAsString();
                        view.showInvoiceDownloaded(data);
                    } else {
                        String err = jsonObject.get("err").getAsString();
                        view.showDownloadError(err);
                    }
                } catch (Exception e) {
                    view.showDownloadError("");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                view.showDownloadError("");
            }
        };
        api.downloadInvoice(NoteUtils.getLoginId(App.getAppContext()), NoteUtils.getToken(App.getAppContext()), orderId, callback);
    }

    //    Payment history and its callback object coded below
    Callback<JsonObject> historyCallback = new Callback<JsonObject>() {
        @Override
        public void success(JsonObject jsonObject, Response response) {
            // One callback is shared by every fetch. It re-parses the JsonObject text into
            // PaymentHistoryResponse, and the base model's ok flag chooses between
            // showPaymentHistory and showError with its error text.
            try {
                Gson gson = new Gson();
                PaymentHistoryResponse historyResponse = gson.fromJson(jsonObject.toString(), PaymentHistoryResponse.class);
                if (historyResponse.isOk()) {
                    view.showPaymentHistory(historyResponse);
                } else {
                    view.showError(historyResponse.getError());
                }
            } catch (Exception e) {
                view.showError("");
            }

        }

        @Override
        public void failure(RetrofitError error) {
            view.showError("");
        }
    };

    //    Api method to fetch history
    public void fetchPaymentHistory(String studentId) {
        // Passes the shared historyCallback, so each reply arrives through the same success and
        // failure paths.
        api.getPaymentHistory(NoteUtils.getLoginId(App.getAppContext()), NoteUtils.getToken(App.getAppContext()), studentId, historyCallback);
    }

    public void initApi() {
        api = NoteApiHelper.getNotesApi();
    }
}
