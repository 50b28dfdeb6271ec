/*
 * Wraps the OTP verification payload found under the "data" key as a BaseResponseModel subtype.
 * Equality, hashing and parcelling all pass straight to the wrapped VerifyOtpDataModel.
 */
package com.drarobex.onboarding.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VerifyOtpRespModel(
    @SerializedName("data")
    val data: VerifyOtpDataModel,
) : BaseResponseModel() {
    override fun equals(other: Any?): Boolean {
        return if (this === other) true else {
            other is VerifyOtpRespModel && data == other.data
        }
    }

    override fun hashCode(): Int {
        return data.hashCode()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Only the wrapped payload is written, and createFromParcel rebuilds it with
        // VerifyOtpDataModel's creator, so the two sides must stay paired.
        data.writeToParcel(parcel, 0)
    }

    companion object CREATOR : Parcelable.Creator<VerifyOtpRespModel> {
        override fun createFromParcel(parcel: Parcel): VerifyOtpRespModel {
            return VerifyOtpRespModel(VerifyOtpDataModel.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<VerifyOtpRespModel?> {
            return arrayOfNulls(size)
        }

    }


}
