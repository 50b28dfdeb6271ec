package com.drarobex.quiz.data.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** Where a question's audio and image file names are served from, and the speed of its slow audio. */
@Parcelize
data class BaseUrlsModel(
    @SerializedName("audioBaseUrl") val audioBaseUrl: String? = null,
    @SerializedName("imageBaseUrl") val imageBaseUrl: String? = null,
    @SerializedName("slowSpeed") val slowSpeed: Float = 0.75f
) : Parcelable
