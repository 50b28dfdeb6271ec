/*
 * Receives the audioContent string of a text-to-speech response, which may be null.
 */
package com.drarobex.quiz.data.model

import com.google.gson.annotations.SerializedName

data class TextToSpeechResponse(
    @SerializedName("audioContent")
    var audioContent: String?)
