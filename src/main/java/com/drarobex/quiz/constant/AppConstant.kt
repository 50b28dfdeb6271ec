package com.drarobex.quiz.constant

/**
 * Question types as the quiz server names them.
 */
object AppConstant {
    const val MCQ = "MCQ"
    const val FILL_IN_BLANK = "FILL_IN_BLANK"
}
