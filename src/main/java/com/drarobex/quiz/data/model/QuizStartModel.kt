/*
 * Pairs an ok flag and an error string with the start data under the JSON key data. They are
 * parcelled in the order ok, err, then the nested start data.
 */
package com.drarobex.quiz.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class QuizStartModel(
    @SerializedName("ok")
    val ok: Boolean,
    @SerializedName("err")
    val err: String,
    @SerializedName("data")
    val quizStartDataModel: QuizStartDataModel
) : Parcelable {
    /**
     * No boolean is read here, so ok comes back from an int written as 1 for true and 0 for false.
     * Any nonzero int reads as true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt() != 0,
        parcel.readString() as String,
        QuizStartDataModel.CREATOR.createFromParcel(parcel)
    ) {

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (ok) 1 else 0)
        parcel.writeString(err)
        quizStartDataModel.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<QuizStartModel> {
        override fun createFromParcel(parcel: Parcel): QuizStartModel {
            return QuizStartModel(parcel)
        }

        override fun newArray(size: Int): Array<QuizStartModel?> {
            return arrayOfNulls(size)
        }
    }
}
