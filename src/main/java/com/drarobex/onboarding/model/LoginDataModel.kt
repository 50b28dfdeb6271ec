/*
 * Wraps the login reply: module and user lists, attendance and assignment flags, and a details
 * object, decoded by Gson and sent as one Parcelable. Nested models are written inline through
 * their own writeToParcel and read back through their CREATOR, so every step in createFromParcel
 * must mirror writeToParcel in order.
 */
package com.drarobex.onboarding.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class LoginDataModel(
        @SerializedName("modules") val modules: ArrayList<LoginModulesModel>,
        @SerializedName("attendance") val attendance: Boolean,
        @SerializedName("assignment") private  val assignment: Boolean,
        @SerializedName("users") private val users: ArrayList<LoginUsersModel>,
        @SerializedName("logindetails") val logindetails: LoginDetailsModel) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each list goes as a count and then its elements; the count tells the reader where the
        // list ends and the attendance flag begins.
        parcel.writeInt(modules.size)
        modules.forEach {
            it.writeToParcel(parcel, 0)
        }
        parcel.writeInt(if (attendance) 1 else 0)
        parcel.writeInt(if (assignment) 1 else 0)
        parcel.writeInt(users.size)
        users.forEach {
            it.writeToParcel(parcel, 0)
        }
        // logindetails is written last with no marker, and createFromParcel reads it
        // unconditionally after the users.
        logindetails.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LoginDataModel> {
            override fun createFromParcel(parcel: Parcel): LoginDataModel {
                val modulesSize = parcel.readInt()
                val modules = ArrayList<LoginModulesModel>(modulesSize)
                (0 until modulesSize).forEach {
                    modules.add(LoginModulesModel.CREATOR.createFromParcel(parcel))
                }
                // Booleans come back true for any non-zero int, matching the 1 or 0 written.
                val attendance = parcel.readInt() != 0
                val assignment = parcel.readInt() != 0
                val usersSize = parcel.readInt()
                val users = ArrayList<LoginUsersModel>(usersSize)
                (0 until usersSize).forEach {
                    users.add(LoginUsersModel.CREATOR.createFromParcel(parcel))
                }
                val logindetails = LoginDetailsModel.CREATOR.createFromParcel(parcel)
                return LoginDataModel(modules, attendance, assignment, users, logindetails)
            }

            override fun newArray(size: Int) = arrayOfNulls<LoginDataModel>(size)
        }
    }

}
