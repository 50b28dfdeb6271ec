package com.drarobex.notes.utils;

import android.app.Activity;
import android.webkit.CookieManager;

/**
 * Gets the web view engine ready before a web page screen opens, so its page keeps the session
 * cookies it sets.
 */
public class ChromeAndWebViewUtils {

    public static void prepareWebView(Activity activity) {
        CookieManager.getInstance().setAcceptCookie(true);
    }
}
