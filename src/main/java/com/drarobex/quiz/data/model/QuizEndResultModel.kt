/*
 * Wraps the attempt summary. Success is decided only by the ok flag.
 */
package com.drarobex.quiz.data.model

import com.google.gson.annotations.SerializedName

/** Answer of the attempt summary. */
data class QuizEndResultModel(
    @SerializedName("ok") val ok: Boolean,
    @SerializedName("err") val err: String?,
    @SerializedName("data") val data: QuizEndDataModel?
) {
    /**
     * Does not check whether data is present.
     */
    fun isSuccess(): Boolean = ok
}
