/*
 * Sends add and delete number requests through a Retrofit 1 REST adapter and turns each reply into
 * a call on the view. A reply whose ok field is true counts as success; otherwise the err field
 * becomes the failure text. Network errors and malformed replies also end in the matching failure
 * callback.
 */
package com.drarobex.notes.ui.profile.newProfile.selectStudent;

import com.google.gson.JsonObject;
import com.drarobex.notes.commons.database.model.AddOrDeleteRequestModel;
import com.drarobex.notes.commons.utils.NotesAPI;
import com.drarobex.notes.commons.utils.UoloLogger;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddOrDeleteNoForStudentPresenterImpl implements AddOrDeleteNoForStudentPresenter {

    AddOrDeleteNoForStudentView view ;

    NotesAPI api;
    public AddOrDeleteNoForStudentPresenterImpl(AddOrDeleteNoForStudentView view) {
        this.view = view;
        // Built once per presenter with logging off, so response bodies are seen only through the
        // explicit log call in each success handler.
        api = new RestAdapter.Builder().
                setEndpoint("https://app.notes.example/")
                .setLogLevel(RestAdapter.LogLevel.NONE).
                build().create(NotesAPI.class);


    }

    @Override
    public void addNumber(String userId,String token,AddOrDeleteRequestModel body) {

        Callback<JsonObject> callback = new Callback<JsonObject>() {
            @Override
            public void success(JsonObject jsonObject, Response response) {
                try {
                    UoloLogger.log("Response=============>", jsonObject.toString());
                    // A missing ok or err key, or one of the wrong type, throws here and is caught
                    // below, so the view gets the exception's message instead of the server's.
                    if(jsonObject.get("ok").getAsBoolean()) {
                        view.onAddSucceeded();
                    } else {
                        view.onAddFailed(jsonObject.get("err").getAsString());
                    }
                }catch (Exception e){
                    view.onAddFailed(e.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Transport and HTTP errors arrive here and pass their message on unchanged.
                view.onAddFailed(error.getMessage());

            }
        };

        api.addNumber(userId,token,body, callback);
    }

    @Override
    public void deleteNumber(String userId,String token,AddOrDeleteRequestModel body) {

        // Same reply handling as `addNumber`, routed to the delete callbacks.
        Callback<JsonObject> callback = new Callback<JsonObject>() {
            @Override
            public void success(JsonObject jsonObject, Response response) {
                try {
                    UoloLogger.log("Response=============>", jsonObject.toString());
                    if(jsonObject.get("ok").getAsBoolean()) {
                        view.onDeleteSucceeded();
                    } else {
                        view.onDeleteFailed(jsonObject.get("err").getAsString());
                    }
                }catch (Exception e){
                    view.onDeleteFailed(e.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                view.onDeleteFailed(error.getMessage());

            }
        };

        api.deleteNumber(userId,token,body, callback);

    }
}
