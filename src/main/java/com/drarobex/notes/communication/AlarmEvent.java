package com.drarobex.notes.communication;

/**
 * Posted by AlarmBroadcastReceiver: code 1 new-notes alarm, 2 sync restart, 3 story alarm
 * (the story is carried as a FeedEvent in getData()).
 */
public class AlarmEvent {
    private int code;
    private Object data;

    public AlarmEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }

    public void setFeedEvent(FeedEvent feedEvent) {
        this.data = feedEvent;
    }
}
