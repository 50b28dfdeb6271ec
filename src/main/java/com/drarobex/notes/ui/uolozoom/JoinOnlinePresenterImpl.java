/*
 * Asks the notes API for a student's meeting details and turns the asynchronous reply into one
 * call on the view. Both join methods build the same callback and differ only in which endpoint
 * they call. A reply with ok true, a present data object and class status true leads to a local
 * user lookup and then showJoinMeeting. Other replies lead to showError with the server's message,
 * or an empty string when the request fails or the reply cannot be read.
 */
package com.drarobex.notes.ui.uolozoom;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.api.NoteApiHelper;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.utils.UoloLogger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class JoinOnlinePresenterImpl implements JoinOnlineClassPresenter {
    JoinOnlineClassView view;
    UserRepository userRepository;

    JoinOnlinePresenterImpl(JoinOnlineClassView view) {
        this.view = view;
        // The repository is built once per presenter and is used inside each success callback to
        // look up the student.
        userRepository = new UserRepository(App.getAppContext());
    }

    @Override
    public void joinMeeting(String meetingId, final String studentId) {
        Callback<JsonObject> callback = new Callback<JsonObject>() {
            @Override
            public void success(JsonObject jsonObject, Response response) {
                try {
                    UoloLogger.debug("Response=============>", jsonObject.toString());
                    // If the reply has no ok field, get returns null and this line throws; the
                    // catch then calls showError with an empty message.
                    boolean ok = jsonObject.get("ok").getAsBoolean();
                    ZoomMeetingResponseModel zoomUrl = new Gson().fromJson(jsonObject.toString(), ZoomMeetingResponseModel.class);
                    // When ok is true but the parsed model or its data is null, neither view
                    // method is called.
                    if (ok) {
                        if (zoomUrl != null && zoomUrl.getData() != null) {
                            if(zoomUrl.getData().isClassStatus()) {
                                User user = userRepository.getUserById(studentId);
                                // If no local user matches studentId, the reply is dropped and the
                                // view is not told anything.
                                if (user != null)
                                    view.showJoinMeeting(zoomUrl.getData(), user);
                            } else {
                                view.showError(zoomUrl.getData().getClassMessage());
                            }
                        }
                    } else {
                        // Shows the error text from the same parsed reply.
                        view.showError(zoomUrl.getError());
                    }
                } catch (Exception e) {
                    // Any exception while reading or acting on the reply ends in an empty error
                    // message.
                    view.showError("");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Network and HTTP failures also give an empty message, so the view cannot tell
                // them apart from an unreadable reply.
                view.showError("");
            }

        };
        NoteApiHelper.getNotesApi().getZoomMeetingIdAndPass(meetingId, studentId, true, callback);
    }

    @Override
    public void joinRcMeeting(String meetingId, final String studentId) {
        // This callback handles the reply the same way as in joinMeeting; only the endpoint called
        // below differs.
        Callback<JsonObject> callback = new Callback<JsonObject>() {
            @Override
            public void success(JsonObject jsonObject, Response response) {
                try {
                    UoloLogger.debug("Response=============>", jsonObject.toString());
                    boolean ok = jsonObject.get("ok").getAsBoolean();
                    ZoomMeetingResponseModel zoomUrl = new Gson().fromJson(jsonObject.toString(), ZoomMeetingResponseModel.class);
                    if (ok) {
                        if (zoomUrl != null && zoomUrl.getData() != null) {
                            if(zoomUrl.getData().isClassStatus()) {
                                User user = userRepository.getUserById(studentId);
                                if (user != null)
                                view.showJoinMeeting(zoomUrl.getData(), user);
                            } else {
                                view.showError(zoomUrl.getData().getClassMessage());
                            }
                        }
                    } else {
                        view.showError(zoomUrl.getError());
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
        NoteApiHelper.getNotesApi().getRcZoomMeetingIdAndPass(meetingId, studentId, true, callback);
    }
}
