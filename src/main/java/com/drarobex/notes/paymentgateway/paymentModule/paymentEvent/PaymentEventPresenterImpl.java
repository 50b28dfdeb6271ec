/*
 * Fetches a user's payment events through the Retrofit API and reports the outcome to the view.
 * loadPaymentEvents sends the stored login id and token along with the requested user id. The
 * callback re-parses the JSON into PaymentEventResponseModel, then calls showPaymentEvents or
 * showError.
 */
package com.drarobex.notes.paymentgateway.paymentModule.paymentEvent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.api.NoteApiHelper;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.NotesAPI;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PaymentEventPresenterImpl implements PaymentEventPresenter {

    private final PaymentEventView view;
    private final NotesAPI api;

    PaymentEventPresenterImpl(PaymentEventView paymentEventView) {
        this.view = paymentEventView;
        this.api = NoteApiHelper.getNotesApi();
    }

    @Override
    public void loadPaymentEvents(String userId) {
        Callback<JsonObject> callback = new Callback<JsonObject>() {
            @Override
            public void success(JsonObject jsonObject, Response response) {
                // The try also covers the view calls, so an exception thrown while the fragment
                // updates its lists is reported through showError with an empty message, as
                // network failures are.
                try {
                    PaymentEventResponseModel model = new Gson().fromJson(jsonObject.toString(), PaymentEventResponseModel.class);
                    // A missing data object still counts as success and reaches the view as two
                    // null lists, which the fragment shows as its empty state.
                    if (model.isOk()) {
                        if (model.getData() != null) {
                            view.showPaymentEvents(model.getData().getActivePaymentList(), model.getData().getExpiredPaymentList());
                        } else {
                            view.showPaymentEvents(null, null);
                        }
                    } else {
                        view.showError(model.getError());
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
        api.getPaymentEvents(
                NoteUtils.getLoginId(App.getAppContext()),
                NoteUtils.getToken(App.getAppContext()),
                userId,
                callback);
    }
}
