package com.drarobex.notes.commons.database.communication;

/**
 * New notes were stored: data and count give how many, source who stored them.
 */
public class IncomingNoteEvent {

    private String data;
    private int count;
    private String source;

    public IncomingNoteEvent(String data, int count) {
        this.data = data;
        this.count = count;
    }

    public IncomingNoteEvent(String data, int count, String source) {
        this(data, count);
        this.source = source;
    }

    public String getData() {
        return data;
    }

    public int getCount() {
        return count;
    }

    public String getSource() {
        return source;
    }
}
