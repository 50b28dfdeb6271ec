/*
 * Runs four server calls and routes each result to one of two views. Payment details and order
 * creation report to view, while payment status and invoice report to razorPayView. Each method
 * builds a Retrofit callback that logs the raw JSON, maps it with Gson onto a response type, and
 * calls isOk to pass on either the result or the server's error string. A mapping exception, any
 * exception thrown by the view call inside the try, and any transport failure are all reported as
 * an error with an empty message. Only getPaymentDetails takes its credentials from the caller;
 * the other three read them from NoteUtils.
 */
package com.drarobex.notes.paymentgateway.paymentdetail;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.api.NoteApiHelper;
import com.drarobex.notes.commons.database.model.GenerateOrderRequestModel;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.PaymentStatusRequestModel;
import com.drarobex.notes.commons.utils.NotesAPI;
import com.drarobex.notes.commons.utils.UoloLogger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PaymentDetailPresenterImpl implements PaymentDetailPresenter {

    /**
     * Obtained once from NoteApiHelper in the constructor and shared by all four calls.
     */
    private final NotesAPI api;
    private final PaymentDetailView view;
    private final UoloRazorPayView razorPayView;

    PaymentDetailPresenterImpl(PaymentDetailView view, UoloRazorPayView razorPayView) {
        this.view = view;
        this.razorPayView = razorPayView;
        this.api = NoteApiHelper.getNotesApi();
    }

    @Override
    public void sendPaymentStatus(PaymentStatusRequestModel requestModel) {
        final Callback<JsonObject> callBack = new Callback<JsonObject>() {
            @Override
            public void success(JsonObject jsonObject, Response response) {
                UoloLogger.log("Response=============>", jsonObject.toString());
                try {
                    // The JsonObject is turned back into a string and parsed again so Gson can
                    // fill SendPaymentStatusResponse, whose isOk and getError come from
                    // PaymentBaseModel.
                    SendPaymentStatusResponse sendPaymentStatusResponse = new Gson().fromJson(jsonObject.toString(), SendPaymentStatusResponse.class);
                    if (sendPaymentStatusResponse.isOk()) {
                        razorPayView.showPaymentStatus(sendPaymentStatusResponse.getData());
                    } else {
                        razorPayView.showServerError(sendPaymentStatusResponse.getError());
                    }
                } catch (Exception e) {
                    razorPayView.showServerError("");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // The RetrofitError is not passed on, so network and HTTP failures reach the view
                // only as an empty message.
                razorPayView.showServerError("");
            }
        };
        // The login id and token are read through the application context each time the call is
        // made, not at construction.
        api.sendPaymentStatus(NoteUtils.getLoginId(App.getContext()), NoteUtils.getToken(App.getContext()), requestModel, callBack);
    }

    @Override
    public void getPaymentDetails(String loginId, String token, String studentId) {
        final Callback<JsonObject> callBack = new Callback<JsonObject>() {
            @Override
            public void success(JsonObject jsonObject, Response response) {
                UoloLogger.log("Response=============>", jsonObject.toString());
                try {
                    PaymentResponseModel responseModel = new Gson().fromJson(jsonObject.toString(), PaymentResponseModel.class);
                    if (responseModel.isOk()) {
                        // The whole response model goes to the view, not only its data.
                        view.onPaymentDetailsLoaded(responseModel);
                    } else {
                        view.onPaymentDetailsError(responseModel.getError());
                    }
                } catch (Exception e) {
                    view.onPaymentDetailsError("");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                view.onPaymentDetailsError("");
            }
        };
        // The literal "mobile" is sent along with the caller-supplied login id, token and student
        // id.
        api.getPaymentDetails(loginId, token, studentId, "mobile", callBack);
    }

    @Override
    public void generateOrder(GenerateOrderRequestModel requestModel) {
        final Callback<JsonObject> callBack = new Callback<JsonObject>() {
            @Override
            public void success(JsonObject jsonObject, Response response) {
                UoloLogger.log("Response=============>", jsonObject.toString());
                try {
                    GenerateOrderResponse responseModel = new Gson().fromJson(jsonObject.toString(), GenerateOrderResponse.class);
                    if (responseModel.isOk()) {
                        // Only the data part of the reply reaches the view, and errors go through
                        // onOrderError rather than razorPayView.
                        view.onOrderGenerated(responseModel.getData());
                    } else {
                        view.onOrderError(responseModel.getError());
                    }
                } catch (Exception e) {
                    view.onOrderError("");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                view.onOrderError("");
            }
        };
        // As in sendPaymentStatus, the login id and token come from NoteUtils rather than from the
        // caller.
        api.generateOrder(NoteUtils.getLoginId(App.getContext()), NoteUtils.getToken(App.getContext()), requestModel, callBack);
    }

    @Override
    public void downloadInvoice(String orderId) {
        final Callback<JsonObject> callBack = new Callback<JsonObject>() {
            @Override
            public void success(JsonObject jsonObject, Response response) {
                UoloLogger.log("Response=============>", jsonObject.toString());
                try {
                    FileDownloadResponseModel responseModel = new Gson().fromJson(jsonObject.toString(), FileDownloadResponseModel.class);
                    if (responseModel.isOk()) {
                        // Only the data part of the reply is handed to showInvoice.
                        razorPayView.showInvoice(responseModel.getData());
                    } else {
                        razorPayView.showServerError(responseModel.getError());
                    }
                } catch (Exception e) {
                    razorPayView.showServerError("");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                razorPayView.showServerError("");
            }
        };
        // The order id is the only input from the caller.
        api.downloadInvoice(NoteUtils.getLoginId(App.getContext()), NoteUtils.getToken(App.getContext()), orderId, callBack);
    }
}
