/*
 * Carries four text fields of a division record that Gson fills from JSON, and passes them between
 * components as a Parcelable. The parcel constructor reads the strings in exactly the order
 * writeToParcel writes them.
 */
package com.drarobex.onboarding.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class LoginDivInfoModel(
    @SerializedName("name") private val name: String,
    @SerializedName("city") private val city: String,
    @SerializedName("address") private val address: String,
    @SerializedName("smssignature") private val smsSignature: String
) : Parcelable {
    /**
     * Each readString is asserted non-null, so a null string at any of the four positions throws
     * NullPointerException.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(city)
        parcel.writeString(address)
        parcel.writeString(smsSignature)
    }

    override fun describeContents(): Int = 0

    /**
     * Named CREATOR so Android finds the static field when it unparcels this type; newArray
     * returns an array filled with nulls.
     */
    companion object CREATOR : Parcelable.Creator<LoginDivInfoModel> {
        override fun createFromParcel(parcel: Parcel): LoginDivInfoModel = LoginDivInfoModel(parcel)

        override fun newArray(size: Int): Array<LoginDivInfoModel?> = arrayOfNulls(size)
    }
}
