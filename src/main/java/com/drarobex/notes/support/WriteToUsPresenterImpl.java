/*
 * Sends a support request to the notes API and reports the outcome to the view. The request
 * combines the form's category and description with the stored login token and id and with device
 * and app details. Retrofit's callback gets the reply. A request succeeds only when the HTTP call
 * succeeds and the JSON body's "ok" field is true; every other outcome reaches showError. onCreate
 * does nothing except ask the view to fill its categories.
 */
package com.drarobex.notes.support;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.api.NoteApiHelper;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.login.ui.login.recoverpassword.HelpAndSupportRequestClass;
import com.drarobex.notes.commons.utils.DeviceDetailsUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WriteToUsPresenterImpl implements WriteToUsPresenter {

    private WriteToUsView view;
    private Context context;

    public WriteToUsPresenterImpl(Context context, WriteToUsView view) {
        this.view = view;
        this.context = context;
    }

    /**
     * Builds a fresh request object on every submit, so the device details and the token reflect
     * the moment of sending.
     */
    private HelpAndSupportRequestClass buildRequest(String category, String description) {
        HelpAndSupportRequestClass request = new HelpAndSupportRequestClass();
        request.setCategory(category);
        request.setDescription(description);
        // The token is read through the context passed in, while the login id uses the App
        // instance.
        request.setToken(NoteUtils.getToken(context));
        request.setLoginId(NoteUtils.getLoginId(App.getInstance()));

        request.setOs("Android");
        request.setOsVersion(DeviceDetailsUtils.getOsVersion());
        request.setSdkVersion(DeviceDetailsUtils.getSdkVersion());
        request.setAppVersion(DeviceDetailsUtils.getAppVersion());
        request.setDeviceId(DeviceDetailsUtils.getDeviceId(context));
        request.setDeviceModel(DeviceDetailsUtils.getDeviceModel());
        request.setDeviceName(DeviceDetailsUtils.getDeviceName());

        return request;
    }

    @Override
    public void submitRequest(String category, String description) {
        Callback<JsonObject> callback = new Callback<JsonObject>() {
            @Override
            public void success(JsonObject jsonObject, Response response) {
                // A successful HTTP response still counts as a failure unless the body reports
                // "ok" as true.
                boolean ok = jsonObject.get("ok").getAsBoolean();
                if (ok) {
                    view.showSuccess();
                } else {
                    view.showError();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                view.showError();
            }
        };
        HelpAndSupportRequestClass request = buildRequest(category,description);
        NoteApiHelper.getNotesApi().sendSupportData(request, callback);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saved state is ignored, so the categories are filled from resources each time the screen
        // is created.
        view.populateCategories();
    }
}
