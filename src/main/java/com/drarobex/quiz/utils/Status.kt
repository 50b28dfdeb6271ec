package com.drarobex.quiz.utils

/** State of a quiz request published through [Resource]. */
enum class Status {
    LOADING,
    SUCCESS,
    ERROR
}
