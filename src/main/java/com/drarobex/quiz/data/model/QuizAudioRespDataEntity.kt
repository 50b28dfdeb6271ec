package com.drarobex.quiz.data.model

import com.google.gson.annotations.SerializedName

/** Answer of the voice-recording analysis: the score and the words heard. */
data class QuizAudioRespDataEntity(
    @SerializedName("ok") val ok: Boolean,
    @SerializedName("err") val err: String?,
    @SerializedName("score") val score: Double,
    @SerializedName("words") val words: ArrayList<Words>?
)
