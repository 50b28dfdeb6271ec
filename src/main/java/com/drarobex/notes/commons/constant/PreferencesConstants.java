package com.drarobex.notes.commons.constant;

/**
 * Preferences or Storage specific constant fields
 */
public class PreferencesConstants {
    /**
     * Name of the app's preferences store; renaming it leaves values saved under the old name
     * unreadable.
     */
    public static String appPreferences = "app_pref";
}
