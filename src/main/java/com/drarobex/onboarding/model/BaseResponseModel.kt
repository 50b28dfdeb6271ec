/*
 * Carries a generic server reply, a success flag and an optional error text, decoded by Gson and
 * sent through Parcels; built without values, ok is false and err is an empty string.
 */
package com.drarobex.onboarding.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

open class BaseResponseModel(
    @SerializedName("ok") val ok: Boolean = false,
    @SerializedName("err") val err : String? = "") : Parcelable{

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (ok) 1 else 0)
        // err may be null, and readString returns that null, so the reader does not force it
        // non-null.
        parcel.writeString(err)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BaseResponseModel> {
            override fun createFromParcel(parcel: Parcel) = BaseResponseModel(
                parcel.readInt() != 0,
                parcel.readString())

            override fun newArray(size: Int) = arrayOfNulls<BaseResponseModel>(size)
        }
    }
}
