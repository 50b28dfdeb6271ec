package com.drarobex.quiz.data.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** One page of reference material: a picture or a story text, its audio, and where it belongs. */
@Parcelize
data class PagesDataModel(
    @SerializedName("imageBaseUrl") val imageBaseUrl: String? = null,
    @SerializedName("imagePath") val imagePath: String? = null,
    @SerializedName("audioBaseUrl") val audioBaseUrl: String? = null,
    @SerializedName("audioPath") val audioPath: String? = null,
    @SerializedName("storyText") val storyText: String? = null,
    @SerializedName("slowSpeed") val slowSpeed: Float = 0.75f,
    var subject: String? = null,
    var chapter: String? = null,
    var topic: String? = null,
    var pageCountText: String? = null
) : Parcelable
