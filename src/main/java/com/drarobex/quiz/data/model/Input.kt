package com.drarobex.quiz.data.model

import com.google.gson.annotations.SerializedName

/** Text-to-speech input. */
data class Input(
    @SerializedName("text") val text: String
)
