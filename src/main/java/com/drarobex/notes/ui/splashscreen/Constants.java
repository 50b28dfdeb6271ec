/*
 * Three parallel tables of drawable and string resource ids for the splash pages, read by page
 * position so that entry i of each table builds page i.
 */
package com.drarobex.notes.ui.splashscreen;

import com.veldeto.smartparent.R;

public class Constants {

    /**
     * Each table holds seven entries, so a page position from 0 to 6 resolves in all three.
     */
    public static final int images[] = {
            R.drawable.ic_channel_accepted,
            R.drawable.ic_channel_declined,
            R.drawable.ic_channel_notification,
            R.drawable.ic_channel_settings,
            R.drawable.ic_header_filter,
            R.drawable.ic_note_edit,
            R.drawable.ic_tag_add
    };

    public static final int titles[] = {
            R.string.title_channel_notification,
            R.string.title_channel_accepted,
            R.string.title_channel_tags,
            R.string.title_notes_tags,
            R.string.title_tag_filter,
            R.string.title_edit_note,
            R.string.title_swipe_drawer,
    };

    public static final int descriptions[] = {
            R.string.description_channel_notification,
            R.string.description_channel_accepted,
            R.string.description_channel_tags,
            R.string.description_notes_tags,
            R.string.description_tag_filter,
            R.string.description_edit_note,
            R.string.description_swipe_drawer,
    };
}
