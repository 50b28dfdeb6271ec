/*
 * Holds a program string and a config id string for Gson and as a Parcelable, writing program
 * first and configId second.
 */
package com.drarobex.quiz.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class SendResultDataReqObj(@SerializedName("program")
                                val program: String,
                                @SerializedName("configId")
                                val configId: String
) : Parcelable {

    /**
     * Reads program then configId, matching writeToParcel. A null string in the parcel makes
     * either cast throw instead of building the object.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() as String,
        parcel.readString() as String
    ) {}

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(program)
        parcel.writeString(configId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SendResultDataReqObj> {
        override fun createFromParcel(parcel: Parcel): SendResultDataReqObj {
            return SendResultDataReqObj(parcel)
        }

        override fun newArray(size: Int): Array<SendResultDataReqObj?> {
            return arrayOfNulls(size)
        }
    }
}
