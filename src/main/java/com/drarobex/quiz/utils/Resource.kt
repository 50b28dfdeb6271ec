package com.drarobex.quiz.utils

/** A value with the state of the request that produced it and, on error, its message. */
data class Resource<out T>(val status: Status, val data: T?, val message: String?) {
    companion object {
        fun <T> loading(data: T?): Resource<T> = Resource(Status.LOADING, data, null)
        fun <T> success(data: T?): Resource<T> = Resource(Status.SUCCESS, data, null)
        fun <T> error(message: String?, data: T?): Resource<T> = Resource(Status.ERROR, data, message)
    }
}
