/*
 * Implements AddNumberPresenter by posting the phone number and purpose to the server and turning
 * the JSON reply into a single view callback. It never touches widgets directly; the view decides
 * how to show each result.
 */
package com.drarobex.notes.ui.profile.newProfile.addNumber;

import com.google.gson.JsonObject;
import com.drarobex.notes.commons.api.NoteApiHelper;
import com.drarobex.notes.commons.utils.NotesAPI;
import com.drarobex.notes.commons.utils.UoloLogger;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddNumberPresenterImpl implements AddNumberPresenter {

    NotesAPI api;
    AddNumberView view;

    public AddNumberPresenterImpl(AddNumberView view) {
        this.view = view;
        api = NoteApiHelper.getNotesApi();
    }

    @Override
    public void sendOtp(String loginId, String token, String mobileNo, String purpouse) {

        // The reply is read as follows: when "ok" is true and there is a "data" object, its
        // "otpId" goes to onOtpSent; when "ok" is false, the "err" text goes to showError. Any
        // exception thrown while reading inside the try reports an empty string.
        Callback<JsonObject> callback = new Callback<JsonObject>() {
            @Override
            public void success(JsonObject responseBody, Response response) {
                UoloLogger.log("Response=============>", responseBody.toString());
                boolean ok = responseBody.get("ok").getAsBoolean();
                try {
                    if (ok) {
                        // When "ok" is true but there is no "data", neither callback is made.
                        if (responseBody.has("data")) {
                            JsonObject data = responseBody.get("data").getAsJsonObject();
                            view.onOtpSent(data.get("otpId").getAsString());
                        }
                    } else {
                        if (responseBody.has("code") && responseBody.get("code").getAsInt() == 429) {
                            view.showError(responseBody.get("err").getAsString());
                        } else {
                            view.showError(responseBody.get("err").getAsString());
                        }
                    }
                } catch (Exception e){
                    // An empty string makes the fragment show its generic error text.
                    view.showError("");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Network and HTTP failures also report an empty string, so the user sees the same
                // generic message as for a reply that cannot be parsed.
                view.showError("");
            }
        };

        // The body has only two keys, "phone" and "purpose". The login id and token are passed to
        // the API call separately.
        HashMap<String, String> body = new HashMap<>();
        body.put("phone", mobileNo);
        body.put("purpose", purpouse);

        api.sendOtpForAddOrDeleteNumber(loginId, token, body, callback);
    }
}
