/*
 * Reuses the network-error layout as a permission prompt. The icon is hidden, the message and
 * button labels come from the constructor, and the positive button dismisses the dialog before
 * calling the nested callback's requestRecordPermissions. Unlike SoundNetworkError it never calls
 * setCancelable(false), so it keeps the default cancellable behaviour and can also be closed
 * without either button.
 */
package com.drarobex.quiz.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.drarobex.quiz.R

/**
 * Asks before the recording permissions are requested: the message, an allow button that asks for
 * them, and a close button (hidden when its text is empty).
 */
class SoundRecordingPermissionDialog(
    context: Context,
    private val callBack: SoundRecordBtnCallBack,
    private val positiveBtnText: String,
    private val negativeBtnText: String,
    private val message: String
) : Dialog(context) {

    interface SoundRecordBtnCallBack {
        fun requestRecordPermissions()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sound_network_error_dialog_layout)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        findViewById<ImageView>(R.id.ivErrorIcon)!!.visibility = View.GONE
        findViewById<TextView>(R.id.tvErrorMessage)!!.text = message
        findViewById<Button>(R.id.btnPositive)!!.apply {
            text = positiveBtnText
            setOnClickListener {
                dismiss()
                callBack.requestRecordPermissions()
            }
        }
        findViewById<Button>(R.id.btnNegative)!!.apply {
            text = negativeBtnText
            // When the close button is hidden, the dialog can still be cancelled, because
            // cancelling is left at its default.
            visibility = if (negativeBtnText.isEmpty()) View.GONE else View.VISIBLE
            // Closing only dismisses the dialog; no callback runs, so the caller gets no signal
            // that the prompt was turned down.
            setOnClickListener { dismiss() }
        }
    }
}
