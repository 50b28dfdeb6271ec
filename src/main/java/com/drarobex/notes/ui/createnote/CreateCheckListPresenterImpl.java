/*
 * Checklist-note presenter: init closes the screen when there is no bundle and otherwise defers to
 * the parent, and restoreItems rebuilds checklist rows from a JSON array stored under "message".
 */
package com.drarobex.notes.ui.createnote;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateCheckListPresenterImpl extends CreateNotePresenterImpl implements CreateCheckListPresenter {

    private CreateCheckListView checkListView;

    public CreateCheckListPresenterImpl(CreateNoteView view, Context context) {
        super(view, context);
        checkListView = (CreateCheckListView) view;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            checkListView.showErrorAndFinish();
        } else {
            super.init(savedInstanceState);
        }
    }

    @Override
    public boolean restoreItems(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            String itemJsonStr = savedInstanceState.getString("message", null);
            if (itemJsonStr != null) {
                try {
                    JSONArray jsonItems = new JSONArray(itemJsonStr);
                    // Each object's "item" string becomes a row unless empty, and true is returned
                    // for any non-empty array: [{"item":"milk"},{"item":""}] adds one row and
                    // returns true. A parse error or a missing "item" key stops the loop, keeps
                    // rows already added and returns false.
                    if (jsonItems.length() != 0) {
                        for (int i = 0; i < jsonItems.length(); i++) {
                            JSONObject jSonItem = jsonItems.getJSONObject(i);
                            String item = jSonItem.getString("item");
                            if (item != null && !item.isEmpty()) {
                                checkListView.addItem(item);
                            }
                        }
                        return true;
                    }
                } catch (JSONException e) {

                }
            }
        }
        return false;
    }

}
