/*
 * Runs the three document-verification requests through the NotesAPI from NoteApiHelper and turns
 * each JSON reply into calls on a VerifyDocView. Each reply is expected to be an object with a
 * boolean "ok". When it is true, "data" is read; otherwise the "err" string is passed on. Parsing
 * exceptions and Retrofit failures go to the same callback as an "ok": false reply: onDocError for
 * statuses, onDocWarning for the upload, and onDocMessage for linking.
 */
package com.drarobex.notes.ui.userVerificationFlow.documentVerification;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.drarobex.notes.commons.api.NoteApiHelper;
import com.drarobex.notes.commons.utils.NotesAPI;
import com.drarobex.notes.commons.utils.UoloLogger;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class VerifyDocPresenterImpl implements VerifyDocPresenter {
    /**
     * Held for the presenter's whole lifetime and called from the Retrofit 1 callbacks, which run
     * on the Android main thread by default, so the view can update widgets directly.
     */
    VerifyDocView view;
    NotesAPI api;

    public VerifyDocPresenterImpl(VerifyDocView view) {
        this.view = view;
        api = NoteApiHelper.getNotesApi();
    }

    @Override
    public void loadDocumentStatus(String loginId, String lt) {
        Callback callback = new Callback<JsonObject>() {
            @Override
            public void success(JsonObject jsonObject, Response response) {
                try {
                    UoloLogger.log("Response=============>", jsonObject.toString());
                    // A missing "ok" key throws here and lands in the catch, so malformed replies
                    // still reach onDocError.
                    boolean ok = jsonObject.get("ok").getAsBoolean();
                    if (ok) {
                        JsonObject data = jsonObject.get("data").getAsJsonObject();
                        // "documentStatus" is expected inside "data", and Gson maps each element
                        // to a DocStatus by its serialized names.
                        JsonArray jsonArray = data.getAsJsonArray("documentStatus").getAsJsonArray();
                        Type type = new TypeToken<List<DocStatus>>() {
                        }.getType();
                        List<DocStatus> statuses = new Gson().fromJson(jsonArray, type);
                        // An empty status list is reported to the view as null
                        if (jsonArray != null && jsonArray.size() == 0) {
                            view.showDocStatuses(null);
                        } else {
                            view.showDocStatuses(statuses);
                        }
                    } else {
                        view.onDocError(jsonObject.get("err").getAsString());
                    }
                } catch (Exception e) {
                    // This also catches a NullPointerException from a missing key, not just Gson
                    // errors.
                    view.onDocError(e.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                view.onDocError(error.getMessage());
            }
        };

        api.getDocumentVerificationStatus(loginId, lt, callback);
    }

    @Override
    public void uploadDocument(String loginId, String lt, File photoFile) {
        Callback callback = new Callback<JsonObject>() {
            @Override
            public void success(JsonObject jsonObject, Response response) {
                try {
                    UoloLogger.log("Response=============>", jsonObject.toString());
                    boolean ok = jsonObject.get("ok").getAsBoolean();
                    // "data" is read before "ok" is tested, so a reply without "data" ends in the
                    // catch below.
                    JsonObject data = jsonObject.get("data").getAsJsonObject();

                    if (ok) {
                        // Only a reply carrying "fileName" moves the flow on to the linking step.
                        if(data != null && data.has("fileName")){
                            view.onDocFailure( data.get("fileName").getAsString());
                        }

                    } else {
                        view.onDocWarning(jsonObject.get("err").getAsString());
                    }
                } catch (Exception e) {
                    view.onDocWarning(e.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                view.onDocWarning(error.getMessage());
            }
        };

        TypedFile typedFile = new TypedFile("image/*", photoFile);

        api.uploadImage(loginId, lt, "image", typedFile, callback);
    }

    @Override
    public void sendFileName(String loginId, String token, String userId, HashMap<String, String> stringStringHashMap) {
        Callback callback = new Callback<JsonObject>() {
            @Override
            public void success(JsonObject jsonObject, Response response) {
                try {
                    UoloLogger.log("Response=============>", jsonObject.toString());
                    boolean ok = jsonObject.get("ok").getAsBoolean();
                    JsonObject data = jsonObject.get("data").getAsJsonObject();

                    if (ok) {
                        // The data object is parsed as a single DocStatus here, unlike the list
                        // parsed in loadDocumentStatus.
                        DocStatus status = new Gson().fromJson(data.toString(), DocStatus.class);
                        view.showDocStatus(status);
                    } else {
                        view.onDocMessage(jsonObject.get("err").getAsString());
                    }
                } catch (Exception e) {
                    view.onDocMessage(e.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                view.onDocMessage(error.getMessage());
            }
        };

        // userId is sent as its own argument, alongside the map that holds "url".
        api.sendFileNameToServer(loginId, token, userId, stringStringHashMap, callback);
    }
}
