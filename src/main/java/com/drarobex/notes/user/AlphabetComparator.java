/*
 * Sorts users alphabetically by full name without regard to case.
 */
package com.drarobex.notes.user;

import com.drarobex.notes.commons.database.user.UserObject;

import java.util.Comparator;

/**
 * Orders users by full name, ignoring case.
 */
public class AlphabetComparator implements Comparator<UserObject> {

    @Override
    public int compare(UserObject first, UserObject second) {
        // String.valueOf turns a null name into the text "null", so such users sort among the n's
        // instead of throwing.
        return String.valueOf(first.getFullName()).compareToIgnoreCase(String.valueOf(second.getFullName()));
    }
}
