package com.drarobex.onboarding.utils

/**
 * A value with the state of the request that produced it and, on error, the message to show.
 */
data class Resource<out T>(val status: Status, val data: T?, val message: String?) {

    companion object {
        fun <T> loading(data: T?): Resource<T> = Resource(Status.LOADING, data, null)

        fun <T> success(data: T?): Resource<T> = Resource(Status.SUCCESS, data, null)

        fun <T> success(message: String?, data: T?): Resource<T> = Resource(Status.SUCCESS, data, message)

        fun <T> error(message: String?, data: T?): Resource<T> = Resource(Status.ERROR, data, message)

        fun <T> error(data: T?): Resource<T> = Resource(Status.ERROR, data, null)

        /** A refused or failed request: shown like an error. */
        fun <T> failure(message: String?, data: T?): Resource<T> = Resource(Status.ERROR, data, message)
    }
}
