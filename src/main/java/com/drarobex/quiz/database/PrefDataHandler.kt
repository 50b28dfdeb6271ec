/*
 * Wraps the private QUIZ_PREF SharedPreferences file and exposes it together with one editor
 * created at construction. getInstance is an instance method, so callers build a handler first; it
 * then returns the handler cached in the companion.
 */
package com.drarobex.quiz.database

import android.content.Context
import android.content.SharedPreferences

open class PrefDataHandler(private var context: Context) {
    private var prefName: String = "QUIZ_PREF"
    private var preferences: SharedPreferences? =
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
    private var editor: SharedPreferences.Editor? = preferences?.edit()

    companion object {
        // Filled by the first getInstance call; later calls return that handler and ignore their
        // context argument.
        private var instance: PrefDataHandler? = null
    }

    open fun getInstance(context: Context): PrefDataHandler? {
        if (instance == null) {
            instance = PrefDataHandler(context)
        }
        return instance
    }

    open fun getPreferences(): SharedPreferences? {
        return preferences
    }

    open fun getEditor(): SharedPreferences.Editor? {
        return editor
    }
}
