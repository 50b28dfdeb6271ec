/*
 * Selects a voice by language code and name, serialized under the JSON key name.
 */
package com.drarobex.quiz.data.model

import com.google.gson.annotations.SerializedName

data class Voice(
    @SerializedName("languageCode")
    val languageCode: String,
    @SerializedName("name")
    val voiceName: String)
