/*
 * Checklist note whose message holds a JSON array of item objects. getItems parses that message
 * once into CheckListItemTV views, gives each one a callback that flags this note as modified, and
 * caches the list. syncFields turns the cached items back into the message, and
 * GenericNoteObject.buildNote calls it before copying message into the Note.
 */
package com.drarobex.notes.noteobject;

import android.content.Context;

import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.utils.NotesCallback;
import com.drarobex.notes.views.CheckListItemTV;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CheckListNoteObject extends GenericNoteObject implements CheckListNoteObjectInterface {
    private final Context context;

    private int checkListType = 2;

    private List<CheckListItemTV> items;

    public CheckListNoteObject(Context context, Note note) {
        super(context, note);
        this.context = context;
    }

    @Override
    public int getNoteType() {
        return 2;
    }

    public List<CheckListItemTV> getItems () {
        // Parsed lazily and only once; while items is non-null, later changes to the message are
        // not re-read.
        if (items == null) {
            try
            {
                items = new ArrayList<>();
                JSONArray jsonArray = new JSONArray(getMessage());
                for (int i = 0; i < jsonArray.length(); i++) {
                    CheckListItemTV item = new CheckListItemTV(context, jsonArray.getJSONObject(i));
                    item.setClickCallback(new ClickCallback());
                    items.add(item);
                }
            }
            catch (JSONException e) {
                UoloLogger.logException("CheckListNoteObject", "JSONException", e);
                // On malformed JSON the partly built list is dropped and null is returned, so the
                // next call parses again from the start.
                items = null;
                return null;
            }
        }

        return items;
    }

    @Override
    public void syncFields() {
        // Writes back only after getItems has built the list; otherwise the message stays exactly
        // as it was loaded.
        if (items != null) {
            JSONArray jsonArray = new JSONArray();

            for (CheckListItemTV item : items) {
                jsonArray.put(item.getJSONObject());
            }

            setMessage(jsonArray.toString());
        }
    }

    private class ClickCallback implements NotesCallback {
        @Override
        public boolean onCallback(Object o) {
            // Flags the enclosing note, so a later save can tell that an item changed; always
            // reports the callback as handled.
            CheckListNoteObject.this.setModified(true);
            return true;
        }
    }
}
