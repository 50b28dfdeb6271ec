/*
 * Keeps an image string and a text string for Gson and parcels them as two strings, img first.
 */
package com.drarobex.quiz.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Social(@SerializedName("img")
                  val img: String,
                  @SerializedName("text")
                  val text: String) : Parcelable {
    /**
     * Read order must stay img then text to match writeToParcel. A null string in the parcel makes
     * the cast throw.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() as String,
        parcel.readString() as String
    ) {}

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(img)
        parcel.writeString(text)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Social> {
        override fun createFromParcel(parcel: Parcel): Social {
            return Social(parcel)
        }

        override fun newArray(size: Int): Array<Social?> {
            return arrayOfNulls(size)
        }
    }
}
