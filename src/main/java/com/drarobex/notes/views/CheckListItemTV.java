/*
 * Shows one checklist entry as a check box bound to the JSON object passed in. A tap writes the
 * new state into that same object, so whoever holds it sees the change. The tap then passes this
 * view to the click callback, which can read the object through getJSONObject.
 */
package com.drarobex.notes.views;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.utils.NotesCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item of a received checklist note: {"item": text, "status": 0 or 1}. A tap toggles the
 * status and tells the click callback.
 */
public class CheckListItemTV extends CheckBox {
    private final JSONObject jsonObject;
    private NotesCallback clickCallback;

    public CheckListItemTV(Context context, JSONObject jsonObject) {
        super(context);
        this.jsonObject = jsonObject;
        setText(jsonObject.optString("item"));
        // A missing "status" reads as 0, and any value other than 1 shows unchecked.
        setChecked(jsonObject.optInt("status") == 1);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // CheckBox toggles its checked state before the click listener runs, so
                    // isChecked already gives the new state: ticking writes 1, unticking writes 0.
                    CheckListItemTV.this.jsonObject.put("status", isChecked() ? 1 : 0);
                } catch (JSONException e) {
                    UoloLogger.logException("CheckListItemTV", "JSONException", e);
                }
                if (clickCallback != null) {
                    clickCallback.onCallback(CheckListItemTV.this);
                }
            }
        });
    }

    public void setClickCallback(NotesCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
