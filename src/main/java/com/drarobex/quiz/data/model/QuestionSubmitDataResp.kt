package com.drarobex.quiz.data.model

import com.google.gson.annotations.SerializedName

/** Answer of the attempt submission. */
data class QuestionSubmitDataResp(
    @SerializedName("ok") val ok: Boolean,
    @SerializedName("err") val err: String?
)
