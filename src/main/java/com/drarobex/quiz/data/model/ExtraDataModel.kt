package com.drarobex.quiz.data.model

import com.google.gson.annotations.SerializedName

/**
 * An extra part of a question: a prompt of a given type ("text", "image", "audio") and value, or
 * a word to read with its colour and the score it got.
 */
data class ExtraDataModel(
    @SerializedName("type") val type: String = "",
    @SerializedName("value") val value: String = "",
    @SerializedName("text") val text: String = "",
    @SerializedName("color") val color: Int = 0,
    @SerializedName("words") val words: Words? = null
)
