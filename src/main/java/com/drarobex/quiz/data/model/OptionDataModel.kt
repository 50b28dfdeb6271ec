package com.drarobex.quiz.data.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** One option of a question; the flags are the screen's state of it. */
@Parcelize
data class OptionDataModel(
    @SerializedName("optionId") val optionId: String = "",
    @SerializedName("text") val text: String = "",
    @SerializedName("fileName") val fileName: String? = null,
    var isSelected: Boolean = false,
    var isSubmitted: Boolean = false,
    var isCorrect: Boolean = false,
    var isDisabled: Boolean = false,
    var isPlaying: Boolean = false
) : Parcelable
