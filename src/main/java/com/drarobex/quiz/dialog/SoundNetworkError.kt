/*
 * Builds a title-less dialog with a transparent window from sound_network_error_dialog_layout,
 * then fills its icon, message and two button labels from the constructor values. Each button
 * dismisses the dialog before reporting to the SoundRecordBtnCallBack, so a callback that shows
 * this dialog again or opens another one starts from a closed dialog.
 */
package com.drarobex.quiz.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.drarobex.quiz.R

/**
 * The network-error dialog: an icon, the message, a retry and a back button. It can't be
 * cancelled; each button closes it and tells the callback.
 */
class SoundNetworkError(
    context: Context,
    private val callBack: SoundRecordBtnCallBack,
    private val message: String?,
    private val positiveBtnText: String?,
    private val negativeBtnText: String?,
    private val icon: Drawable?
) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The window feature must be requested before any content is set; the platform throws if
        // it comes after setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sound_network_error_dialog_layout)
        // Replacing the default dialog window background with a transparent one leaves only the
        // layout's own background visible.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCancelable(false)
        // Each !! throws if the layout lacks that id; a null icon or null text only leaves the
        // view empty.
        findViewById<ImageView>(R.id.ivErrorIcon)!!.setImageDrawable(icon)
        findViewById<TextView>(R.id.tvErrorMessage)!!.text = message
        findViewById<Button>(R.id.btnPositive)!!.apply {
            text = positiveBtnText
            setOnClickListener {
                dismiss()
                callBack.onPositiveButtonClick()
            }
        }
        findViewById<Button>(R.id.btnNegative)!!.apply {
            text = negativeBtnText
            setOnClickListener {
                dismiss()
                callBack.onNegativeButtonClick()
            }
        }
    }
}
