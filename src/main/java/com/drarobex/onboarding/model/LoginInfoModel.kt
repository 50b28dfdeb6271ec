/*
 * Wraps a status code and the LoginDataModel payload taken from the JSON key "data". It parcels
 * them as an int followed by the payload written inline.
 */
package com.drarobex.onboarding.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class LoginInfoModel(
    @SerializedName("statusCode") val statusCode: Int,
    @SerializedName("data") val loginDataModel: LoginDataModel,
) : BaseResponseModel() {
    /**
     * Reads the int first and then hands the same parcel to LoginDataModel's CREATOR, mirroring
     * the write order.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        LoginDataModel.CREATOR.createFromParcel(parcel)
    )

    /**
     * The nested payload is written without a class marker and always receives flags 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(statusCode)
        loginDataModel.writeToParcel(parcel, 0)
    }

    companion object CREATOR : Parcelable.Creator<LoginInfoModel> {
        override fun createFromParcel(parcel: Parcel): LoginInfoModel = LoginInfoModel(parcel)

        override fun newArray(size: Int): Array<LoginInfoModel?> = arrayOfNulls(size)
    }
}
