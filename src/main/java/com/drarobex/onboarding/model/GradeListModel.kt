/*
 * Holds a grade and its display name, both public, decoded by Gson and moved between components as
 * a Parcelable.
 */
package com.drarobex.onboarding.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class GradeListModel(
        @SerializedName("displayName") val displayName : String,
        @SerializedName("grade") val grade : String) : Parcelable{

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // displayName is written before grade, the reverse of ClassModel, so createFromParcel must
        // read them in this same order.
        parcel.writeString(displayName)
        parcel.writeString(grade)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GradeListModel> {
            override fun createFromParcel(parcel: Parcel) = GradeListModel(
                parcel.readString()!!,
                parcel.readString()!!)

            override fun newArray(size: Int) = arrayOfNulls<GradeListModel>(size)
        }
    }
}
