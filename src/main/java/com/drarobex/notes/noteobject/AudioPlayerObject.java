package com.drarobex.notes.noteobject;

/**
 * EventBus message between the audio notes and AudioPlayerService: an action with a progress or
 * duration, for the note noteId shown by the list tagged tag.
 */
public class AudioPlayerObject {
    private final int action;
    private final int progress;
    private String tag;
    private String noteId;

    public AudioPlayerObject(int action, int progress) {
        this.action = action;
        this.progress = progress;
    }

    public int getAction() {
        return action;
    }

    public int getProgress() {
        return progress;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }
}
