package com.drarobex.onboarding.ui

import android.app.ProgressDialog
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.drarobex.onboarding.R

/**
 * Hosts the onboarding navigation graph (res/layout/activity_on_board.xml): mobile number, OTP,
 * school code, school, class and students. Started with the "add_child" extra from the student
 * profile to add another child.
 */
class OnBoardActivity : AppCompatActivity() {

    private var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_on_board)
    }

    /**
     * True when the flow is the first onboarding, false when it adds a child to a signed-in
     * account.
     */
    fun isFromOnBoard(): Boolean {
        return !intent.getBooleanExtra(EXTRA_ADD_CHILD, false)
    }

    /**
     * The student list replaces the class screen's request: any loader still up is taken down.
     */
    fun onStudentListCreated() {
        hideLoader()
    }

    fun showLoader() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog(this).apply {
                setCancelable(false)
            }
        }
        if (!isFinishing) progressDialog?.show()
    }

    fun hideLoader() {
        progressDialog?.takeIf { it.isShowing }?.dismiss()
    }

    override fun onDestroy() {
        hideLoader()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_ADD_CHILD = "add_child"
    }
}
