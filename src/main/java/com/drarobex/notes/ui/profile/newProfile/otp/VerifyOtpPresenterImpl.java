/*
 * Presenter that sends the add/delete-number OTP requests through NotesAPI and turns each
 * asynchronous JSON reply into a call on the VerifyOtpView it was built with. Replies are read by
 * their "ok" flag. When it is true and a "data" object is present, the id inside is passed on.
 * When it is false, the "err" text is passed on. A network failure or an unreadable reply becomes
 * an empty message, which the fragment shows as a generic error.
 */
package com.drarobex.notes.ui.profile.newProfile.otp;

import com.google.gson.JsonObject;
import com.drarobex.notes.commons.api.NoteApiHelper;
import com.drarobex.notes.commons.utils.NotesAPI;
import com.drarobex.notes.commons.utils.UoloLogger;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class VerifyOtpPresenterImpl implements VerifyOtpPresenter {

    /**
     * Callback target; replies from both requests are delivered to it.
     */
    VerifyOtpView view;
    NotesAPI api;

    public VerifyOtpPresenterImpl(VerifyOtpView view) {
        this.view = view;
        // The API client is fetched from NoteApiHelper once per presenter.
        api = NoteApiHelper.getNotesApi();
    }

    @Override
    public void verifyOtp( String loginId, String token, HashMap<String, String> objectMap) {
        Callback<JsonObject> callback = new Callback<JsonObject>() {
            @Override
            public void success(JsonObject jsonObject, Response response) {
                try {
                    UoloLogger.log("Response=============>", jsonObject.toString());
                    // A missing or non-boolean "ok" throws and is caught below, reporting an empty
                    // message.
                    boolean success = jsonObject.get("ok").getAsBoolean();
                    if (success) {
                        if (jsonObject.has("data")) {
                            JsonObject o = jsonObject.get("data").getAsJsonObject();
                             // The verified "loginId" inside "data" is handed on for the next
                             // step.
                             view.onVerifySuccess(o.get("loginId").getAsString());
                        }
                    } else {
                         view.onVerifyFailed(jsonObject.get("err").getAsString());
                    }
                } catch (Exception r) {
                     // Any failure while reading the reply is reported as an empty message.
                     view.onVerifyFailed("");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Transport or HTTP errors pass no text to the view.
                view.onVerifyFailed("");
            }
        };
         api.verifyOtpForAddOrDeleteNumber(loginId,token, objectMap, callback);
    }

    @Override
    public void sendOtp(String loginId, String token, String phone,String source) {
        Callback<JsonObject> callback = new Callback<JsonObject>() {
            @Override
            public void success(JsonObject jsonObject, Response response) {
                UoloLogger.log("Response=============>", jsonObject.toString());
                boolean success = jsonObject.get("ok").getAsBoolean();
                try {
                    if (success) {
                        if (jsonObject.has("data")) {

                            JsonObject o = jsonObject.get("data").getAsJsonObject();
                             // The new "otpId" replaces the request id the view stores.
                             view.onOtpSent(o.get("otpId").getAsString());
                        }
                    } else {
                        if(jsonObject.has("code") && jsonObject.get("code").getAsInt() == 429 ){
                             view.onSendOtpFailed( jsonObject.get("err").getAsString());
                        }else {
                             view.onSendOtpFailed( jsonObject.get("err").getAsString());
                        }
                    }
                } catch (Exception r) {
                     view.onSendOtpFailed("");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                 view.onSendOtpFailed( "");
            }
        };

        HashMap<String, String> objectMap = new HashMap<String, String>();
        objectMap.put("phone", phone);
        // The caller's source string is sent as the purpose, e.g. "addNumber".
        objectMap.put("purpose", source);

         api.sendOtpForAddOrDeleteNumber(loginId, token, objectMap, callback);
    }


}
