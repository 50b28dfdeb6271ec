/*
 * Describes access to one module as an id plus read, write and create flags. On a parcel these are
 * stored as a string followed by three ints in that order.
 */
package com.drarobex.onboarding.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class LoginModulesModel(
    @SerializedName("moduleid") val moduleId: String,
    @SerializedName("read") val read: Boolean,
    @SerializedName("write") private val write: Boolean,
    @SerializedName("create") private val create: Boolean
) : Parcelable {
    /**
     * Rebuilds each flag from an int, where nonzero means true. The moduleId string is asserted
     * non-null, so a null there throws NullPointerException.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0
    ) {
    }

    /**
     * Booleans are written as 1 or 0; for example, read=true, write=false, create=true writes the
     * id followed by 1, 0, 1.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(moduleId)
        parcel.writeInt(if (read) 1 else 0)
        parcel.writeInt(if (write) 1 else 0)
        parcel.writeInt(if (create) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<LoginModulesModel> {
        override fun createFromParcel(parcel: Parcel): LoginModulesModel = LoginModulesModel(parcel)

        override fun newArray(size: Int): Array<LoginModulesModel?> = arrayOfNulls(size)
    }
}
