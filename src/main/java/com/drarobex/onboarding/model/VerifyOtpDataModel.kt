/*
 * Carries the login id and token from an OTP verification response, mapped by Gson from "loginId"
 * and "token", and can travel through a Parcel as two strings.
 */
package com.drarobex.onboarding.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VerifyOtpDataModel(
    @SerializedName("loginId")
    val loginId: String,
    @SerializedName("token")
    val token: String,
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        return if (this === other) true else {
            other is VerifyOtpDataModel && loginId == other.loginId && token == other.token
        }
    }

    override fun hashCode(): Int {
        var result = loginId.hashCode()
        result = 31 * result + token.hashCode()
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // CREATOR reads the two strings back in this same order, so swapping these writes would
        // swap loginId and token on the receiving side.
        parcel.writeString(loginId)
        parcel.writeString(token)
    }

    companion object CREATOR : Parcelable.Creator<VerifyOtpDataModel> {
        override fun createFromParcel(parcel: Parcel): VerifyOtpDataModel {
            // The !! throws if a null string comes out of the parcel; writeToParcel only writes
            // the two non-null properties.
            return VerifyOtpDataModel(
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<VerifyOtpDataModel?> {
            return arrayOfNulls(size)
        }
    }

}
