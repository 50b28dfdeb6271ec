/*
 * Pairs the JSON "data" object, a SendOptDataModel, with the integer "code" and parcels them in
 * that order.
 */
package com.drarobex.onboarding.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SendOtpRespModel(
    @SerializedName("data") val sendOptDataModel: SendOptDataModel,
    @SerializedName("code") val code: Int
) : BaseResponseModel() {
    /**
     * The nested model is read first, consuming its otpId string, and then the int is read. The
     * order must match writeToParcel, which writes the nested model before the code.
     */
    constructor(parcel: Parcel) : this(
        SendOptDataModel.CREATOR.createFromParcel(parcel),
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        sendOptDataModel.writeToParcel(parcel, 0)
        parcel.writeInt(code)
    }

    companion object CREATOR : Parcelable.Creator<SendOtpRespModel> {
        override fun createFromParcel(parcel: Parcel): SendOtpRespModel {
            return SendOtpRespModel(parcel)
        }

        override fun newArray(size: Int): Array<SendOtpRespModel?> {
            return arrayOfNulls(size)
        }
    }
}
