package com.drarobex.quiz.data.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** Reference material of a question given as an HTML page. */
@Parcelize
data class ReferMaterialModel(
    @SerializedName("htmlContent") val htmlContent: String = ""
) : Parcelable

/** Reference material of a question given as pages. */
@Parcelize
data class ContextContentDataModel(
    @SerializedName("pages") val pages: ArrayList<PagesDataModel> = ArrayList()
) : Parcelable

/** Where a question's material belongs in the syllabus. */
@Parcelize
data class ContentInfoModel(
    @SerializedName("subject") val subject: String? = null,
    @SerializedName("chapter") val chapter: String? = null,
    @SerializedName("topic") val topic: String? = null
) : Parcelable
