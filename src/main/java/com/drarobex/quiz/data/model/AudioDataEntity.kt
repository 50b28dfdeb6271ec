package com.drarobex.quiz.data.model

import com.google.gson.annotations.SerializedName

/** The text read aloud and each word heard with its score. */
data class AudioDataEntity(
    @SerializedName("text") val text: String?,
    @SerializedName("words") val words: ArrayList<Words>?
)
