/*
 * Pairs a grade value with its display name for Gson decoding and Parcel transfer; grade is
 * private, so outside code reads only displayName.
 */
package com.drarobex.onboarding.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ClassModel(
    @SerializedName("grade") private val grade : String,
    @SerializedName("displayName") val displayName : String) : Parcelable{

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(grade)
        parcel.writeString(displayName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ClassModel> {
            // Reads grade then displayName, the order writeToParcel used; a null string would make
            // !! throw.
            override fun createFromParcel(parcel: Parcel) = ClassModel(
                parcel.readString()!!,
                parcel.readString()!!)

            override fun newArray(size: Int) = arrayOfNulls<ClassModel>(size)
        }
    }
}
