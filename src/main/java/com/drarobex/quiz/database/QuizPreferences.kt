/*
 * Stores the user name, division id and source as strings in the QUIZ_PREF preferences, and reads
 * the name, division id and grade back. Each read and write goes through the handler cached by
 * PrefDataHandler. Writes use commit, so each one is saved synchronously before it returns.
 */
package com.drarobex.quiz.database

import android.content.Context

class QuizPreferences(private var context: Context) {
    private fun writePreference(param: String, data: String) {
        PrefDataHandler(context).getInstance(context)!!.getEditor()!!.putString(param, data).commit()
    }

    /**
     * A missing key comes back as an empty string rather than null.
     */
    private fun readPreference(param: String): String {
        return PrefDataHandler(context).getInstance(context)!!.getPreferences()!!.getString(param, "")!!
    }

    /**
     * Removes every key in the QUIZ_PREF file and commits at once.
     */
    fun clear() {
        PrefDataHandler(context).getEditor()!!.clear().commit()
    }

    fun setUserName(userName: String) {
        writePreference("user name", userName)
    }

    fun getUserName(): String {
        return readPreference("user name")
    }

    fun setUserDivId(divId: String) {
        writePreference("user Div id", divId)
    }

    fun getUserDivId(): String {
        return readPreference("user Div id")
    }

    fun setSource(type: String) {
        writePreference("source", type)
    }

    fun getUserGrade(): String {
        return readPreference("user_grade")
    }
}
