package com.drarobex.quiz.data.model

import com.google.gson.annotations.SerializedName

/** Text-to-speech audio settings. */
data class AudioConfig(
    @SerializedName("audioEncoding") val audioEncoding: String,
    @SerializedName("speakingRate") val speakingRate: Double
)
