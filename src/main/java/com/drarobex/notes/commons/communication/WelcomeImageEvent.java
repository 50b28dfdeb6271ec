/*
 * Carries one of three payloads, chosen by the constructor: nothing, a refresh flag, or a list of
 * ExtraDetails.
 */
package com.drarobex.notes.commons.communication;

import com.drarobex.notes.commons.database.model.ExtraDetails;

import java.util.List;

/**
 * The splash (welcome) images changed and should be fetched.
 */
public class WelcomeImageEvent {

    private boolean refresh;
    /**
     * Stays null unless the list constructor was used; refresh likewise stays false unless the
     * flag constructor set it.
     */
    private List<ExtraDetails> extraDetails;

    public WelcomeImageEvent() {
    }

    public WelcomeImageEvent(boolean refresh) {
        this.refresh = refresh;
    }

    public WelcomeImageEvent(List<ExtraDetails> extraDetails) {
        this.extraDetails = extraDetails;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public List<ExtraDetails> getExtraDetails() {
        return extraDetails;
    }
}
