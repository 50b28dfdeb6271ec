package com.drarobex.onboarding.utils

/**
 * State of a request published through [Resource].
 */
enum class Status {
    LOADING,
    SUCCESS,
    ERROR
}
