/*
 * Carries a started attempt's id and its ordered questions through a Parcel. The id is written as
 * an int and the questions as a list, and createFromParcel reads them back in that order.
 */
package com.drarobex.quiz.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** A started quiz attempt: its id and its questions in order. */
data class QuizQuestionDataModel(
    @SerializedName("quizAttemptId") val quizAttemptId: Int,
    @SerializedName("questions") val questions: ArrayList<QuestionDataModel>
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(quizAttemptId)
        // Writes each question as a value of the list, and QuestionDataModel is Parcelable.
        parcel.writeList(questions)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<QuizQuestionDataModel> {
        override fun createFromParcel(parcel: Parcel): QuizQuestionDataModel {
            val attemptId = parcel.readInt()
            @Suppress("UNCHECKED_CAST")
            val questions = parcel.readArrayList(QuestionDataModel::class.java.classLoader) as ArrayList<QuestionDataModel>
            return QuizQuestionDataModel(attemptId, questions)
        }

        override fun newArray(size: Int): Array<QuizQuestionDataModel?> = arrayOfNulls(size)
    }
}
