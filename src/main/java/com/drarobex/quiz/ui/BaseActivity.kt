/*
 * Keeps one lazily created, non-cancellable progress dialog per activity, which showProgress and
 * hideProgress may call repeatedly. onDestroy hides the dialog so it isn't left showing over a
 * destroyed activity.
 */
package com.drarobex.quiz.ui

import android.app.ProgressDialog
import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the quiz activities: a progress dialog while a request runs.
 */
open class BaseActivity : AppCompatActivity() {

    private var progressDialog: ProgressDialog? = null

    fun showProgress() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog(this).apply { setCancelable(false) }
        }
        if (!isFinishing) progressDialog?.show()
    }

    fun hideProgress() {
        progressDialog?.takeIf { it.isShowing }?.dismiss()
    }

    override fun onDestroy() {
        hideProgress()
        super.onDestroy()
    }
}
