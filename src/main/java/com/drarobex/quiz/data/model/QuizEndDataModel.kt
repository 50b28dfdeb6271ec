package com.drarobex.quiz.data.model

import com.google.gson.annotations.SerializedName

/** The result screen: stars out of 3, texts, and the two buttons with their actions. */
data class QuizEndDataModel(
    @SerializedName("resultId") val resultId: String?,
    @SerializedName("headerText") val headerText: String?,
    @SerializedName("star") val star: Float,
    @SerializedName("infoText") val infoText: String?,
    @SerializedName("positiveButton") val positiveButton: QuizEndButtonModel?,
    @SerializedName("negativeButton") val negativeButton: QuizEndButtonModel?
)

data class QuizEndButtonModel(
    @SerializedName("text") val text: String?,
    @SerializedName("action") val action: String?
)
