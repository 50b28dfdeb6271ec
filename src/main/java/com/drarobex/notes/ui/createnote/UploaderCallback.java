package com.drarobex.notes.ui.createnote;

import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.model.User;
import com.google.gson.JsonObject;

/**
 * Result of an upload made by MediaUploaderModel: the server's answer with the request id, and
 * for note uploads the sender and note; or the error.
 */
public interface UploaderCallback {

    /**
     * Answer to a request that carries no note. Note uploads answer through the other overload.
     */
    void onSuccess(JsonObject response, String requestId);

    void onSuccess(JsonObject response, String requestId, User user, Note note);

    void onError(Exception error, String requestId);
}
