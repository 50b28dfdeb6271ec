package com.drarobex.notes.utils;

import android.net.Uri;

import java.util.HashMap;

/**
 * Reads the ids out of online-class links (query parameters userId with meetingId, or with rcId
 * for a recording). A parameter the link lacks is absent from the map.
 */
public class DeepLinkUtils {

    public static HashMap<String, String> getMeetingLinkParams(String link) {
        return getParams(link, "userId", "meetingId");
    }

    public static HashMap<String, String> getRecordingLinkParams(String link) {
        return getParams(link, "userId", "rcId");
    }

    private static HashMap<String, String> getParams(String link, String... names) {
        HashMap<String, String> params = new HashMap<>();
        Uri uri = Uri.parse(link);
        for (String name : names) {
            String value = uri.getQueryParameter(name);
            if (value != null) {
                params.put(name, value);
            }
        }
        return params;
    }
}
