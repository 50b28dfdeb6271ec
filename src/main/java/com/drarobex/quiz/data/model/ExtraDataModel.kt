package com.drarobex.quiz.data.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * An extra part of a question: a prompt of a given type ("text", "image", "audio") and value, or
 * a word to read with its colour and the score it got.
 */
@Parcelize
data class ExtraDataModel(
    @SerializedName("type") val type: String = "",
    @SerializedName("value") val value: String = "",
    @SerializedName("text") val text: String = "",
    @SerializedName("color") val color: Int = 0,
    @SerializedName("words") val words: Words? = null
) : Parcelable
