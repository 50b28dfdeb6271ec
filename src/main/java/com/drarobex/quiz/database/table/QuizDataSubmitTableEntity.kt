/*
 * Stores one submitted answer per question in Room and is passed between components as a
 * Parcelable. The primary key is the question id alone, so saving again for that question
 * overwrites its row. The Gson names give the JSON field names, and the Parcel writes and reads
 * the five fields in the same fixed order.
 */
package com.drarobex.quiz.database.table

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * One submitted answer kept on the device: the question, its attempt, the chosen option ids
 * (comma-separated), how many tries it took and when (ms).
 */
@Entity(tableName = "quiz_submit_data_table")
data class QuizDataSubmitTableEntity(
    @PrimaryKey
    @ColumnInfo(name = "quiz_question_id")
    @SerializedName("quizQuestionId")
    val quizQuestionId: Int,
    @ColumnInfo(name = "quiz_attempt_id")
    @SerializedName("quizAttemptId")
    val quizAttemptId: Int,
    @ColumnInfo(name = "answer")
    @SerializedName("answer")
    val answer: String,
    @ColumnInfo(name = "attempts")
    @SerializedName("attempts")
    val attempts: Int,
    @ColumnInfo(name = "quiz_attempt_time")
    @SerializedName("quizAttemptTime")
    val quizAttemptTime: Long
) : Parcelable {

    /**
     * The write order must match the reads in createFromParcel: int, int, string, int, long.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(quizQuestionId)
        parcel.writeInt(quizAttemptId)
        parcel.writeString(answer)
        parcel.writeInt(attempts)
        parcel.writeLong(quizAttemptTime)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<QuizDataSubmitTableEntity> {
        /**
         * A null answer string from the Parcel becomes empty, keeping answer non-null.
         */
        override fun createFromParcel(parcel: Parcel) = QuizDataSubmitTableEntity(
            parcel.readInt(), parcel.readInt(), parcel.readString() ?: "", parcel.readInt(), parcel.readLong()
        )

        override fun newArray(size: Int): Array<QuizDataSubmitTableEntity?> = arrayOfNulls(size)
    }
}
