package com.drarobex.quiz.ui.referMaterial

/**
 * Between the reference-material dialog and its pages: when the page changes or the dialog
 * closes, the page's audio stops.
 */
interface ReferMaterialCallBacksListener {
    fun onPageChanged() {
        stopPlayback()
    }

    fun stopPlayback()
}
