/*
 * String keys shared by code that writes and reads Android Bundle extras, so both sides use
 * identical names.
 */
package com.drarobex.notes.commons.constant;

/**
 * Bundle specific constant fields
 */
public class BundleConstants {

    public static String progressReportId = "progress_report_id";
    public static String userId = "user_id";
    public static String groupClassName = "group_class_name";
    public static String updatedTime = "updated_time";
    public static String mediaUrl = "media_url";
}
