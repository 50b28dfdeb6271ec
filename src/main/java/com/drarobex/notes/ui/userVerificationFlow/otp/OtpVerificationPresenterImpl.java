/*
 * Sends the OTP requests through NoteApiHelper's Retrofit APIs and turns each JSON reply into one
 * call on the view it holds. sendOtp posts the phone number and verifyOtp posts the entered code,
 * each as a map with one entry, along with loginId, token and l2Id. A reply whose "ok" is true
 * leads to onOtpSent or onVerifySuccess; otherwise its "err" string goes to the matching error
 * method. Network failures, and replies that lack an expected field, report an empty message
 * instead. Apart from the view reference, the presenter keeps no state between calls.
 */
package com.drarobex.notes.ui.userVerificationFlow.otp;

import com.google.gson.JsonObject;
import com.drarobex.notes.commons.api.NoteApiHelper;
import com.drarobex.notes.commons.utils.UoloLogger;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OtpVerificationPresenterImpl implements OtpVerificationPresenter {

    /**
     * The view is given in the constructor, and every result of both requests is reported to it.
     */
    OtpVerificationView view;

    public OtpVerificationPresenterImpl(OtpVerificationView view) {
        this.view = view;
    }


    @Override
    public void sendOtp(String loginId, String token, String l2Id, String mobile) {
        Callback<JsonObject> apiCallback = new Callback<JsonObject>() {
            @Override
            public void success(JsonObject jsonObject, Response response) {
                try {
                    UoloLogger.log("Response=============>", jsonObject.toString());
                    // If "ok" is missing, Gson's get returns null and getAsBoolean throws; the
                    // catch then reports an empty message.
                    if (jsonObject.get("ok").getAsBoolean()) {
                        view.onOtpSent();
                    }
                    else {
                        // A code of 429 and any other failure both pass on the server's "err"
                        // text. If "err" is missing, the call throws and the catch handles it.
                        if (jsonObject.has("code") && jsonObject.get("code").getAsInt() == 429){
                            view.showSendOtpError(jsonObject.get("err").getAsString());
                        }
                        else {
                            view.showSendOtpError(jsonObject.get("err").getAsString());
                        }


                    }

                } catch (Exception e) {
                    view.showSendOtpError("");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                view.showSendOtpError("");
            }


        };

        // The request body has only a "phone" entry, and it goes through
        // getNotesApi().sendOTPForL2.
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", mobile);
        NoteApiHelper.getNotesApi().sendOTPForL2(loginId,token, l2Id, map, apiCallback);
    }

    @Override
    public void verifyOtp(String loginId, String token, String l2Id, String otp) {
        Callback<JsonObject> apiCallback = new Callback<JsonObject>() {
            @Override
            public void success(JsonObject jsonObject, Response response) {
                try {
                    UoloLogger.log("Response=============>", jsonObject.toString());
                    if (jsonObject.get("ok").getAsBoolean()) {
                        view.onVerifySuccess();
                    }
                    else {
                        view.showVerifyOtpError(jsonObject.get("err").getAsString());
                    }

                } catch (Exception e) {
                    view.showVerifyOtpError("");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                view.showVerifyOtpError("");
            }


        };

        // The request body has only an "otp" entry, and it goes through getAppNotesApi(), whereas
        // sendOtp goes through getNotesApi().
        HashMap<String, String> map = new HashMap<>();
        map.put("otp", otp);
        NoteApiHelper.getAppNotesApi().verifyOTPForL2(loginId,token, l2Id, map, apiCallback);
    }
}
