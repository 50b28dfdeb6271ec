/*
 * Fetches the language list for the dialog and turns the reply into view calls. loadLanguage sends
 * the request with the stored login id and token, parses the JSON body into SelectLanguageModel
 * and hands it to showLanguageSelection or showError.
 */
package com.drarobex.notes.ui.notelist.userAccess;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.api.NoteApiHelper;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.onboarding.model.SelectLanguageModel;

import java.lang.reflect.Type;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserAccessPresenterImpl {
    private Context context = null;
    private UserAccessView view;

    public UserAccessPresenterImpl(Context context, UserAccessView view) {
        this.context = context;
        this.view = view;
    }

    public void loadLanguage() {
        Callback<JsonObject> callback = new Callback<JsonObject>() {
            @Override
            public void success(JsonObject jsonObject, Response response) {
                Type listType = new TypeToken<SelectLanguageModel>() {
                }.getType();
                // The JsonObject is turned back into text and parsed again so Gson can map it onto
                // the model type.
                SelectLanguageModel list = new Gson().fromJson(jsonObject.toString(), listType);
                // A successful HTTP reply still counts as an error when ok is false. The
                // server's own message is shown in that case.
                if (list.getOk()) {
                    view.showLanguageSelection(list);
                } else {
                    view.showError(list.getErr());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Network or HTTP failures carry no server message, so a generic localized string
                // is shown.
                view.showError(context.getString(R.string.something_went_wrong));
            }
        };
        // The request runs asynchronously; one of the two callback methods runs later, once
        // Retrofit has a result.
        NoteApiHelper.getNotesApi().getLanguage("limitedAccess", NoteUtils.getLoginId(context), NoteUtils.getToken(context), callback);
    }

}
