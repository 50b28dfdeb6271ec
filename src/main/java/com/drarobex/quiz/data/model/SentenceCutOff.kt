/*
 * Stores a min and max integer pair, keyed for Gson and parcelled as two ints.
 */
package com.drarobex.quiz.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class SentenceCutOff(@SerializedName("min")
                            val min: Int,
                            @SerializedName("max")
                            val max: Int) : Parcelable {
    /**
     * Ints are read back in write order, min then max. Nothing checks that min is at most max, so
     * a pair such as 10 and 3 round-trips unchanged.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt()
    ) {}

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(min)
        parcel.writeInt(max)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SentenceCutOff> {
        override fun createFromParcel(parcel: Parcel): SentenceCutOff {
            return SentenceCutOff(parcel)
        }

        override fun newArray(size: Int): Array<SentenceCutOff?> {
            return arrayOfNulls(size)
        }
    }
}
