package com.drarobex.notes.utils;

/**
 * Keys of the extras screens hand each other.
 */
public class BundleUtils {

    public static final String GROUP_ID = "group_id";
    public static final String GROUP_NAME = "group_name";
    public static final String LAST_UPDATED = "last_updated";
}
