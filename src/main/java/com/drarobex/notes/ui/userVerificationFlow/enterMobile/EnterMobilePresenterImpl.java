/*
 * Sends a phone number to the notes API to request an OTP, then turns the JSON reply into calls on
 * EnterMobileView. The API handle is taken from NoteApiHelper once per presenter, and each sendOtp
 * builds a new Retrofit callback that reports to the same view.
 */
package com.drarobex.notes.ui.userVerificationFlow.enterMobile;

import com.google.gson.JsonObject;
import com.drarobex.notes.commons.api.NoteApiHelper;
import com.drarobex.notes.commons.utils.NotesAPI;
import com.drarobex.notes.commons.utils.UoloLogger;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EnterMobilePresenterImpl implements EnterMobilePresenter {

    private final EnterMobileView view;
    private final NotesAPI api;

    public EnterMobilePresenterImpl(EnterMobileView view) {
        this.view = view;
        this.api = NoteApiHelper.getNotesApi();
    }

    @Override
    public void sendOtp(String loginId, String token, String userId, String phone) {
        Callback<JsonObject> callback = new Callback<JsonObject>() {
            @Override
            public void success(JsonObject jsonObject, Response response) {
                try {
                    UoloLogger.log("Response=============>", jsonObject.toString());
                    // A reply with "ok" true calls onOtpSent. Otherwise the server's "err" text is
                    // shown, whether or not the code is 429. A missing field or wrong type throws
                    // and lands in the catch, which shows an empty message.
                    boolean ok = jsonObject.get("ok").getAsBoolean();
                    if (ok) {
                        view.onOtpSent();
                    } else {
                        if (jsonObject.has("code") && jsonObject.get("code").getAsInt() == 429) {
                            view.showError(jsonObject.get("err").getAsString());
                        } else {
                            view.showError(jsonObject.get("err").getAsString());
                        }
                    }
                } catch (Exception e) {
                    view.showError("");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Network and HTTP failures also show an empty message, so the dialog only hides
                // its progress and switches to the error style.
                view.showError("");
            }
        };
        // The request body is {"phone": number}, where the number already carries its country
        // code, such as "+919000000000".
        HashMap<String, String> body = new HashMap<>();
        body.put("phone", phone);
        api.sendOTPForL2(loginId, token, userId, body, callback);
    }
}
