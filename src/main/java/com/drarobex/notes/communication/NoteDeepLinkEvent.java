package com.drarobex.notes.communication;

/**
 * =====================
 * This class is use to post Deep Link message.
 * ======================
 */
public class NoteDeepLinkEvent {
    /**
     * Package-visible, so classes in this package can change it after posting.
     */
    String link;

    public NoteDeepLinkEvent(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }


}
