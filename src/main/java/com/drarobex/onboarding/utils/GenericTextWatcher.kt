package com.drarobex.onboarding.utils

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import androidx.appcompat.widget.AppCompatEditText

/**
 * Watches one box of a row of one-digit OTP boxes: a typed digit moves the focus to the next box,
 * a cleared box moves it back, and the owner's button is enabled only while every box holds a
 * digit.
 */
class GenericTextWatcher(
    private val context: Context,
    private val editText: EditText,
    private val editTexts: Array<AppCompatEditText>?,
    private val buttonState: ButtonState
) : TextWatcher {

    interface ButtonState {
        fun setButtonState(enabled: Boolean)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(editable: Editable?) {
        val boxes = editTexts ?: return
        val index = boxes.indexOfFirst { it === editText }
        if (index < 0) return
        val text = editable?.toString() ?: ""
        if (text.length == 1 && index < boxes.size - 1) {
            boxes[index + 1].requestFocus()
        } else if (text.isEmpty() && index > 0) {
            boxes[index - 1].requestFocus()
        }
        buttonState.setButtonState(boxes.all { it.text?.length == 1 })
    }
}
