/*
 * Carries the single otpId string from JSON and parcels it as one string. The constructor reads it
 * back, and Android reaches that constructor through the companion CREATOR.
 */
package com.drarobex.onboarding.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SendOptDataModel(
    @SerializedName("otpId") val otpId: String
) : Parcelable {
    /**
     * The !! expects a non-null string, which holds when writeToParcel wrote the non-null otpId.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(otpId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SendOptDataModel> {
        override fun createFromParcel(parcel: Parcel): SendOptDataModel {
            return SendOptDataModel(parcel)
        }

        override fun newArray(size: Int): Array<SendOptDataModel?> {
            return arrayOfNulls(size)
        }
    }
}
