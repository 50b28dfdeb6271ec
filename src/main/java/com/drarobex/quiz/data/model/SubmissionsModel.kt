/*
 * Holds one quiz answer submission, mapped from JSON by Gson field names and passed between
 * Android components as a Parcelable. The Parcel constructor reads the fields in the same order
 * that writeToParcel writes them, and the CREATOR companion rebuilds instances from a Parcel.
 */
package com.drarobex.quiz.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SubmissionsModel(
    @SerializedName("quizQuestionId")
    val quizQuestionId: Int,
    @SerializedName("isCorrect")
    val isCorrect: Boolean,
    @SerializedName("answer")
    val answers: ArrayList<Int>,
    @SerializedName("attempts")
    val attempts: Int,
    ):
        Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt() != 0,
        ArrayList<Int>().apply {
            // The answer list is stored as a count followed by that many ints, so an empty list is
            // a single 0; for example, [2, 5] is written as 2, 2, 5.
            val size = parcel.readInt()
            repeat(size) {
                add(parcel.readInt())
            }
        },
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(quizQuestionId)
        parcel.writeInt(if (isCorrect) 1 else 0)
        parcel.writeInt(answers.size)
        answers.forEach { parcel.writeInt(it) }
        parcel.writeInt(attempts)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SubmissionsModel> {
        override fun createFromParcel(parcel: Parcel): SubmissionsModel {
            return SubmissionsModel(parcel)
        }

        override fun newArray(size: Int): Array<SubmissionsModel?> {
            return arrayOfNulls(size)
        }
    }
}
