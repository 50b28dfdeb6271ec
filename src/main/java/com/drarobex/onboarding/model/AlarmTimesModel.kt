/*
 * Holds one alarm time as hour and minute strings plus the isEod flag, decoded by Gson and passed
 * between components as a Parcelable; writeToParcel and CREATOR must use the same field order.
 */
package com.drarobex.onboarding.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class AlarmTimesModel(
        @SerializedName("hour") private val hour: String,
        @SerializedName("minutes") private val minutes: String,
        @SerializedName("iseod") private val isEod: Boolean
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(hour)
        parcel.writeString(minutes)
        // The flag is written as 1 or 0, and createFromParcel treats any non-zero int as true.
        parcel.writeInt(if (isEod) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AlarmTimesModel> {
            // Reads hour, minutes, then the flag, matching the write order; a null string in the
            // parcel makes !! throw.
            override fun createFromParcel(parcel: Parcel) = AlarmTimesModel(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0)

            override fun newArray(size: Int) = arrayOfNulls<AlarmTimesModel>(size)
        }
    }

}
