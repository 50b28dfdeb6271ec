package com.drarobex.quiz.data.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * One quiz question as the quiz server gives it: prompt (title, text with "_BLANK" for a blank,
 * image, audio), options and the ids of the right ones, how the screen runs it, its extra parts
 * and its reference material.
 */
@Parcelize
data class QuestionDataModel(
    @SerializedName("questionId") val questionId: Int = 0,
    @SerializedName("title") val title: String? = null,
    @SerializedName("questionText") val questionText: String = "",
    @SerializedName("questionType") val questionType: String = "",
    @SerializedName("image") val image: String? = null,
    @SerializedName("audio") val audio: String? = null,
    @SerializedName("answer") val answer: ArrayList<String> = ArrayList(),
    @SerializedName("options") val options: ArrayList<OptionDataModel> = ArrayList(),
    @SerializedName("baseUrls") val baseUrls: BaseUrlsModel? = null,
    @SerializedName("isAutoNext") val isAutoNext: Boolean = false,
    @SerializedName("isLocked") val isLocked: Boolean = false,
    @SerializedName("isCheckRequired") val isCheckRequired: Boolean = false,
    @SerializedName("extraModel") val extraModel: ArrayList<ExtraDataModel> = ArrayList(),
    @SerializedName("referMaterial") val referMaterial: ReferMaterialModel = ReferMaterialModel(),
    @SerializedName("contextContent") val contextContentDataModel: ContextContentDataModel = ContextContentDataModel(),
    @SerializedName("contentInfo") val contentInfo: ContentInfoModel = ContentInfoModel()
) : Parcelable
