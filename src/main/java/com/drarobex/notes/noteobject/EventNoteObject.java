/*
 * Event note with the fixed type 5 and no composer: getComposerName returns an empty string
 * without a user lookup, and setUserObject ignores its argument, leaving composerId as loaded.
 */
package com.drarobex.notes.noteobject;

import android.content.Context;

import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.user.UserObject;

public class EventNoteObject extends GenericNoteObject {

    private int eventType = 5;

    public EventNoteObject(Context context, Note note) {
        super(context, note);
    }

    @Override
    public String getComposerName() {
        return "";
    }

    @Override
    public int getNoteType() {
        return eventType;
    }

    @Override
    public void setUserObject(UserObject userObject) {
        // do nothing
    }
}
