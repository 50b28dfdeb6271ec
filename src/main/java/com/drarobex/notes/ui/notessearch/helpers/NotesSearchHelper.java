/*
 * Prepares note search results for display: one method trims a note's text so the first
 * case-insensitive match of the search term shows near the start, and two map the same integer
 * note type code to a label and to a drawable icon, grouping the codes the same way. The methods
 * share no state and can be called in any order.
 */
package com.drarobex.notes.ui.notessearch.helpers;

import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;

import com.veldeto.smartparent.R;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.utils.UoloLogger;

public class NotesSearchHelper {
    /**
     * The match is found on lowercased copies, so "Milk" matches "milk"; a null argument throws
     * NullPointerException. When the match starts at index 10 or later, the text is cut to start
     * 10 characters before it and "..." is prefixed: a match at 15 keeps the text from index 5,
     * giving "..." plus that tail. A match before index 10, no match (-1), or an empty search
     * (index 0) returns the string unchanged.
     */
    public static String getMatchSnippet(String string, String search) {
        String desc = string;
        int matchIndex = desc.toLowerCase().indexOf(search.toLowerCase());
        UoloLogger.info("NotesSearchHelper", "WordmatchIndex :: " + matchIndex);
        if (matchIndex >= 10) {
            desc = desc.substring(matchIndex-10);
            desc = "..."+desc;
        }
        return desc;
    }

    /**
     * Codes 4 and 5 both give "Event" and codes 7 and 10 both give "Attachment". Any code not
     * listed, including negatives, stays "Other".
     */
    public static String getTypeName(int type) {
        String note = "Other";
        switch (type) {
            case 2:
                note = "CheckList";
                break;
            case 3:
                note = "Image";
                break;
            case 4:
            case 5:
                note = "Event";
                break;
            case 6:
                note = "Audio";
                break;
            case 7:
                note = "Attachment";
                break;
            case 8:
                note = "Video";
                break;
            case 9:
                note = "Survey";
                break;
            case 10:
                note = "Attachment";
                break;
        }
        return note;
    }

    /**
     * Uses the same code groupings as getTypeName and loads from the application context. Codes
     * with no case, which getTypeName labels "Other", return null, so callers must handle a
     * missing icon.
     */
    public static Drawable getTypeIcon(int type) {
        switch (type) {
            case 2:
                return ContextCompat.getDrawable(App.getContext(), R.drawable.ic_note_checklist);
            case 3:
                return ContextCompat.getDrawable(App.getContext(), R.drawable.ic_note_picture);
            case 4:
            case 5:
                return ContextCompat.getDrawable(App.getContext(), R.drawable.ic_note_calendar);
            case 6:
                return ContextCompat.getDrawable(App.getContext(), R.drawable.ic_note_mic);
            case 7:
            case 10:
                return ContextCompat.getDrawable(App.getContext(), R.drawable.ic_note_attachment);
            case 8:
                return ContextCompat.getDrawable(App.getContext(), R.drawable.ic_note_video);
            case 9:
                return ContextCompat.getDrawable(App.getContext(), R.drawable.ic_note_clipboard);
            default:
                return null;
        }
    }
}
