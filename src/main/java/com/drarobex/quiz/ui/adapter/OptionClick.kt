package com.drarobex.quiz.ui.adapter

/**
 * What an options list tells its screen: which option was tapped, or a message to show.
 */
interface OptionClick {
    fun onOptionClick(position: Int)
    fun showMessage(msg: String)
}
