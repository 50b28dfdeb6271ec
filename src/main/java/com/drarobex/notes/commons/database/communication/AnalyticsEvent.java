/*
 * Holds one analytics hit as an immutable value with getters only.
 */
package com.drarobex.notes.commons.database.communication;

/**
 * An analytics hit: type 1 is an event (category, action, label, details, user), 2 a screen view.
 */
public class AnalyticsEvent {

    private String category;
    private String label;
    private String action;
    private String details;
    private String userId;
    private int type;

    /**
     * Screen-view form: the screen name goes into category, and label, action, details and userId
     * stay null.
     */
    public AnalyticsEvent(String screen, int type) {
        this.category = screen;
        this.type = type;
    }

    /**
     * Event form; type is stored as given, so nothing here checks that it is 1 or 2.
     */
    public AnalyticsEvent(String category, String label, String action, String details, String userId, int type) {
        this.category = category;
        this.label = label;
        this.action = action;
        this.details = details;
        this.userId = userId;
        this.type = type;
    }

    public String getCategory() {
        return category;
    }

    public String getLabel() {
        return label;
    }

    public String getAction() {
        return action;
    }

    public String getDetails() {
        return details;
    }

    public String getUserId() {
        return userId;
    }

    public int getType() {
        return type;
    }
}
