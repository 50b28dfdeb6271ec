/*
 * Call outcome: Success with its value, or GenericError with an optional exception.
 */
package com.drarobex.onboarding.data.remote

sealed class ResultWrapper<out T: Any?> {

    data class Success<out T: Any?>(val value: T): ResultWrapper<T>()

    data class GenericError(val error: Exception? = null)
        : ResultWrapper<Nothing>()

}
