/*
 * Bundles the audio settings, input and voice into one text-to-speech request body, keyed for
 * Gson.
 */
package com.drarobex.quiz.data.model

import com.google.gson.annotations.SerializedName

data class TextToSpeechRequestModel(
    @SerializedName("audioConfig")
    val audioConfig: AudioConfig,
    @SerializedName("input")
    val input: Input,
    @SerializedName("voice")
    val voice: Voice)
