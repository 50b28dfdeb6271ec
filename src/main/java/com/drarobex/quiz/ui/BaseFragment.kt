package com.drarobex.quiz.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.fragment.app.Fragment
import com.drarobex.quiz.utils.QuizUtil
import com.google.android.material.snackbar.Snackbar

/**
 * Base of the quiz screens: messages at the bottom of the screen, and the lookup cache its
 * subclasses clear with their views.
 */
open class BaseFragment : Fragment() {

    fun showMessage(message: String) {
        view?.let { QuizUtil.showSnackbar(it, message) }
    }

    /** A permission the user refused: the message with a way to the app's settings. */
    fun showPermissionMessage(message: String, activity: Activity) {
        view?.let {
            Snackbar.make(it, message, Snackbar.LENGTH_LONG)
                .setAction(android.R.string.ok) {
                    activity.startActivity(
                        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
                    )
                }.show()
        }
    }

    open fun clearViewCache() {
    }
}
