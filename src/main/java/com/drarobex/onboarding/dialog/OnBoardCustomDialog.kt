/*
 * Fills a BaseDialog's layout with the given title, message and button labels, and forwards button
 * presses to a BtnClickListener. Because cancelling is turned off, back presses and outside taps
 * do nothing. The dialog closes only through one of its two buttons. Each button dismisses first
 * and then calls the listener.
 */
package com.drarobex.onboarding.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.drarobex.onboarding.R

/**
 * A title, a message and two buttons; the listener hears which one was pressed, then the dialog
 * closes.
 */
class OnBoardCustomDialog(
    context: Context,
    private val title: String,
    private val message: String,
    private val positiveBtnText: String,
    private val negativeBtnText: String,
    private val btnClickListener: BtnClickListener
) : BaseDialog(context, R.style.DialogStyle) {

    interface BtnClickListener {
        fun onPositiveBtnClick()
        fun onNegativeBtnClick()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // super runs first because BaseDialog requests the no-title feature there, and window
        // features must be requested before setContentView.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.onboard_custom_dialog_layout)
        setCancelable(false)
        val tvTitle = findViewById<TextView>(R.id.tvTitle)!!
        tvTitle.text = title
        // An empty title makes the view GONE, so it takes no space in the layout.
        tvTitle.visibility = if (title.isEmpty()) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tvMessage)!!.text = message
        findViewById<Button>(R.id.btnPositive)!!.apply {
            text = positiveBtnText
            setOnClickListener {
                dismiss()
                btnClickListener.onPositiveBtnClick()
            }
        }
        findViewById<Button>(R.id.btnNegative)!!.apply {
            text = negativeBtnText
            setOnClickListener {
                dismiss()
                btnClickListener.onNegativeBtnClick()
            }
        }
    }
}
