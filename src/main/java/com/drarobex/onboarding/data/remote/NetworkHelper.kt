package com.drarobex.onboarding.data.remote

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object NetworkHelper {

    /**
     * Make a safe API call
     * @param dispatcher [CoroutineDispatcher] to make the call on
     * @param function suspension function to invoke
     */
    suspend fun <T: Any> safeApiCall(dispatcher: CoroutineDispatcher = Dispatchers.IO,
                                     function: suspend () -> T)
    : ResultWrapper<T> {

        // Runs on the IO dispatcher unless another is passed. Any Exception from the call becomes
        // GenericError, but an Error still propagates.
        return withContext(dispatcher) {
            try {
                ResultWrapper.Success(value = function.invoke())

            } catch (e: Exception) {
                ResultWrapper.GenericError(e)

            }
        }
    }
}
