package com.drarobex.quiz.dialog

/**
 * The two buttons of [SoundNetworkError]: retry, or go back.
 */
interface SoundRecordBtnCallBack {
    fun onPositiveButtonClick()
    fun onNegativeButtonClick()
}
