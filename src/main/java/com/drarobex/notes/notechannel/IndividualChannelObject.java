/*
 * Checks that a note belongs to this one-to-one conversation before merging it into the channel's
 * note list. Existing notes are updated where they stand, and new ones go to the front.
 */
package com.drarobex.notes.notechannel;

import android.content.Context;

import com.drarobex.notes.commons.database.model.Channel;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.noteobject.NoteObjectInterface;
import com.drarobex.notes.utils.AppNoteUtils;

/**
 * A one-to-one channel (type 2). Its id is the other user's id, and its notes carry the channel id
 * "sender,recipient" in either order.
 */
public class IndividualChannelObject extends GenericChannelObject {
    private final String userId;

    public IndividualChannelObject(Context context, Channel channel, String userId) {
        super(context, channel);
        this.userId = userId;
    }

    private boolean isOwnNote(Note note) {
        String channelId = getChannelId();
        // With channel "B" and user "A", the channel ids "B", "A,B" and "B,A" match. A null
        // channel id never matches.
        return note.channel_id != null && (note.channel_id.equals(channelId)
                || note.channel_id.equals(userId + "," + channelId)
                || note.channel_id.equals(channelId + "," + userId));
    }

    /**
     * As GenericChannelObject.upsertNote, for notes of this conversation.
     */
    @Override
    public int upsertNote(Note note) {
        if (!isOwnNote(note)) {
            // A return of -1 means the note was not taken into this channel.
            return -1;
        }
        for (int i = 0; i < notes.size(); i++) {
            NoteObjectInterface n = notes.get(i);
            // Notes are matched on local id, so a note already in the list is replaced at its
            // index instead of being added twice.
            if (n.getNoteId().equals(note.local_id)) {
                note.state = 1;
                n.setNote(note);
                return i;
            }
        }
        NoteObjectInterface noteObject = AppNoteUtils.createNoteObject(context, note);
        // If no note object can be built for the note, it is dropped. Otherwise it is put at the
        // front, hence index 0.
        if (noteObject == null) return -1;
        noteObject.setUserObject(subscriberUsers.findUser(noteObject.getComposerId()));
        addNoteFirst(noteObject);
        return 0;
    }
}
