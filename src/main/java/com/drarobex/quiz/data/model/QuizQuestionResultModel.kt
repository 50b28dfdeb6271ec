/*
 * Wraps a result made of an ok flag, an error string, the question data and an optional
 * submit-table entity, readable from JSON and passable as a Parcelable. The Parcel constructor
 * must read fields in exactly the order writeToParcel writes them. Nested objects go through their
 * own writeToParcel and CREATOR, so those must match as well.
 */
package com.drarobex.quiz.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.drarobex.quiz.database.table.QuizDataSubmitTableEntity

data class QuizQuestionResultModel(@SerializedName("ok")
                                   val ok: Boolean,
                                   @SerializedName("err")
                                   val err: String,
                                   @SerializedName("data")
                                   val data: QuizQuestionDataModel,
                                   @SerializedName("quizDataSubmitTableEntity")
                                   var quizDataSubmitTableEntity: QuizDataSubmitTableEntity?) : Parcelable {
    /**
     * The first int holds ok as 1 or 0. The int before the entity is a presence marker: 0 yields
     * null, and any other value reads the entity.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt() != 0,
        parcel.readString() as String,
        QuizQuestionDataModel.CREATOR.createFromParcel(parcel),
        parcel.readInt().let { if (it ==0) null else QuizDataSubmitTableEntity.CREATOR.createFromParcel(parcel) }
    ) {

        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if (ok) 1 else 0)
            parcel.writeString(err)
            data.writeToParcel(parcel, 0)
            // Copied to a local so that the null check and the write see the same value of this
            // var. A 1 marker comes before the entity, and a 0 stands alone.
            val element = quizDataSubmitTableEntity
            if (element != null) {
                parcel.writeInt(1)
                element.writeToParcel(parcel, 0)
            } else {
                parcel.writeInt(0)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<QuizQuestionResultModel> {
            override fun createFromParcel(parcel: Parcel): QuizQuestionResultModel {
                return QuizQuestionResultModel(parcel)
            }

            override fun newArray(size: Int): Array<QuizQuestionResultModel?> {
                return arrayOfNulls(size)
            }
        }
    }
