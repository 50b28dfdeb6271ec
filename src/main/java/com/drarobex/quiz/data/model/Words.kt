/*
 * Describes one timed word with its text, start and end times and score. Gson reads it from JSON,
 * and it moves between Android components as a Parcelable. The Parcel constructor must read the
 * four fields in the order that writeToParcel writes them.
 */
package com.drarobex.quiz.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Words(
    @SerializedName("text")
    val text: String,
    @SerializedName("startTime")
    val startTime: Double,
    @SerializedName("endTime")
    val endTime: Double,
    @SerializedName("score")
    val score: Double
): Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeDouble(startTime)
        parcel.writeDouble(endTime)
        parcel.writeDouble(score)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Words> {
        override fun createFromParcel(parcel: Parcel): Words {
            return Words(parcel)
        }

        override fun newArray(size: Int): Array<Words?> {
            return arrayOfNulls(size)
        }
    }
}
