/*
 * Stores the onboarding log-in values as typed properties over one SharedPreferences file, looked
 * up through App's context on each access. Every setter writes with apply, which updates memory at
 * once and disk in the background, so a read right after a write already sees the new value. clear
 * wipes every key in the file, after which each getter returns its default: an empty string or
 * false.
 */
package com.drarobex.onboarding.di

import android.content.Context
import android.content.SharedPreferences
import com.drarobex.notes.App

/**
 * Log-in state of the onboarding flow, kept in the "OnBoardingPreferences" shared preferences.
 */
object OnBoardingPreferences {

    private const val PREF_NAME = "OnBoardingPreferences"
    private const val KEY_LOGIN_ID = "loginId"
    private const val KEY_MOBILE_NUMBER = "mobileNumber"
    private const val KEY_TOKEN = "token"
    private const val KEY_ONBOARDING_COMPLETED = "onBoardingCompleted"
    private const val KEY_LOGGED_IN = "loggedIn"
    private const val KEY_EXPIRED = "expired"

    private val preferences: SharedPreferences
        get() = App.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    var loginId: String
        get() = preferences.getString(KEY_LOGIN_ID, "") ?: ""
        set(value) = preferences.edit().putString(KEY_LOGIN_ID, value).apply()

    var mobileNumber: String?
        get() = preferences.getString(KEY_MOBILE_NUMBER, "")
        set(value) = preferences.edit().putString(KEY_MOBILE_NUMBER, value).apply()

    var token: String
        get() = preferences.getString(KEY_TOKEN, "") ?: ""
        set(value) = preferences.edit().putString(KEY_TOKEN, value).apply()

    var onBoardingCompleted: Boolean
        get() = preferences.getBoolean(KEY_ONBOARDING_COMPLETED, false)
        set(value) = preferences.edit().putBoolean(KEY_ONBOARDING_COMPLETED, value).apply()

    var loggedIn: Boolean
        get() = preferences.getBoolean(KEY_LOGGED_IN, false)
        set(value) = preferences.edit().putBoolean(KEY_LOGGED_IN, value).apply()

    var expired: Boolean
        get() = preferences.getBoolean(KEY_EXPIRED, false)
        set(value) = preferences.edit().putBoolean(KEY_EXPIRED, value).apply()

    /** Value of the X-Login header. */
    fun loginHeaderValue(): String? = loginId

    /** Value of the X-Token header. */
    fun tokenHeaderValue(): String? = token

    fun isLoggedIn(): Boolean = loggedIn

    fun clear() {
        preferences.edit().clear().apply()
    }
}
