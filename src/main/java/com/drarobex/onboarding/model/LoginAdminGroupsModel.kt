/*
 * Holds an admin group's id and name, both private, decoded from JSON by Gson and passed through
 * Parcels.
 */
package com.drarobex.onboarding.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class LoginAdminGroupsModel(
        @SerializedName("id") private val id : String,
        @SerializedName("name") private val name : String) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LoginAdminGroupsModel> {
            // Reads id then name in write order; a null string in the parcel makes !! throw
            // instead of building a model.
            override fun createFromParcel(parcel: Parcel) = LoginAdminGroupsModel(
                    parcel.readString()!!,
                    parcel.readString()!!)

            override fun newArray(size: Int) = arrayOfNulls<LoginAdminGroupsModel>(size)
        }
    }
}
