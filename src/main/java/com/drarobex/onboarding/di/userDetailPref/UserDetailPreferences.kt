/*
 * Wraps one SharedPreferences file with boolean properties and write-only setters, each writing
 * through apply. Unset booleans read as false. saveUid uses the caller's user id itself as the
 * key, stored alongside the fixed keys of the companion object.
 */
package com.drarobex.onboarding.di.userDetailPref

import android.content.Context
import android.content.SharedPreferences

/**
 * The signed-in account's feature flags from the login answer, kept in the "UserDetails"
 * preferences (the file UserDetailPrefHandler opens).
 */
class UserDetailPreferences(context: Context) {

    /**
     * The file is opened once at construction, and the context parameter is not kept as a
     * property.
     */
    private val preferences: SharedPreferences =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    var attendance: Boolean
        get() = preferences.getBoolean(KEY_ATTENDANCE, false)
        set(value) = preferences.edit().putBoolean(KEY_ATTENDANCE, value).apply()

    var read: Boolean
        get() = preferences.getBoolean(KEY_READ, false)
        set(value) = preferences.edit().putBoolean(KEY_READ, value).apply()

    var onlineClass: Boolean
        get() = preferences.getBoolean(KEY_ONLINE_CLASS, false)
        set(value) = preferences.edit().putBoolean(KEY_ONLINE_CLASS, value).apply()

    fun setPaymentCollection(paymentCollection: Boolean) {
        preferences.edit().putBoolean(KEY_PAYMENT_COLLECTION, paymentCollection).apply()
    }

    fun setEnglishLab(englishLab: String?) {
        // A null value removes the key rather than storing null.
        preferences.edit().putString(KEY_ENGLISH_LAB, englishLab).apply()
    }

    /** Keeps a child's uid under the child's user id. */
    fun saveUid(userId: String, uid: String?) {
        // Saving again under the same userId overwrites the earlier uid, and a null uid deletes
        // the entry.
        preferences.edit().putString(userId, uid).apply()
    }

    companion object {
        private const val PREF_NAME = "UserDetails"
        private const val KEY_ATTENDANCE = "attendance"
        private const val KEY_READ = "read"
        private const val KEY_ONLINE_CLASS = "onlineClass"
        private const val KEY_PAYMENT_COLLECTION = "paymentCollection"
        private const val KEY_ENGLISH_LAB = "englishLab"
    }
}
