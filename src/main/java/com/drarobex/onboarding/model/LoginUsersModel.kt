/*
 * Holds a user record parsed from JSON by Gson and lets it travel between Android components as a
 * Parcel. The secondary constructor and writeToParcel mirror each other: one writes every field in
 * declaration order and the other reads them back in that same order, so they must be changed
 * together. Nested admin groups and division info are written inline by their own writeToParcel
 * and read back through their CREATORs.
 */
package com.drarobex.onboarding.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Several JSON keys differ from the property names, such as "roleid" for roleId and "divinfo" for
 * divInfo. Renaming a property does not change parsing, but editing a key string changes which
 * JSON field fills it.
 */
data class LoginUsersModel(
    @SerializedName("id") private val id: String,
    @SerializedName("email") private val email: String,
    @SerializedName("roleid") private val roleId: Int,
    @SerializedName("fname") private val fName: String,
    @SerializedName("lname") private val lName: String,
    @SerializedName("profilepicpath") private val profilePicPath: String,
    @SerializedName("uid") private val uId: String,
    @SerializedName("emailverified") private val isEmailVerified: Boolean,
    @SerializedName("mobile1") private val mobile1: String,
    @SerializedName("mobile2") private val mobile2: String,
    @SerializedName("divid") private val divId: String,
    @SerializedName("classname") private val className: String,
    @SerializedName("systemIsDeleted") private val isSystemIsDeleted: Boolean,
    @SerializedName("systemCreatedBy") private val systemCreatedBy: String,
    @SerializedName("systemUpdatedBy") private val systemUpdatedBy: String,
    @SerializedName("systemCreatedAt") private val systemCreatedAt: String,
    @SerializedName("systemUpdatedAt") private val systemUpdatedAt: String,
    @SerializedName("pid") private val pId: String,
    @SerializedName("admingroups") private val adminGroups: ArrayList<LoginAdminGroupsModel>,
    @SerializedName("parentname") private val parentName: String,
    @SerializedName("dob") private val dob: String,
    @SerializedName("bloodgroup") private val bloodGroup: String,
    @SerializedName("address") private val address: String,
    @SerializedName("groups") private val groups: ArrayList<String>,
    @SerializedName("barcodeid") private val barcodeId: Long,
    @SerializedName("validity") private val validity: String,
    @SerializedName("divinfo") private val divInfo: LoginDivInfoModel,
    @SerializedName("isverified") private val isVerified: Boolean,
    @SerializedName("isclientadmin") private val isClientAdmin: Boolean,
    @SerializedName("attendance") private val attendance: Boolean,
    @SerializedName("access") private val access: Boolean,
    @SerializedName("expiry") private val expiry: String
) : Parcelable {
    // Fields are read by position with no tags, so each read must match the type and position of
    // the matching write below. One read out of step misaligns every field after it.
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt().let { count ->
            ArrayList<LoginAdminGroupsModel>(count).apply {
                // The count was written just before the groups. With a count of 2, this allocates
                // capacity 2 and calls createFromParcel twice, each call consuming one group's
                // fields; a count of 0 gives an empty list.
                repeat(count) { add(LoginAdminGroupsModel.CREATOR.createFromParcel(parcel)) }
            }
        },
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.createStringArrayList()!!,
        parcel.readLong(),
        parcel.readString()!!,
        LoginDivInfoModel.CREATOR.createFromParcel(parcel),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(email)
        parcel.writeInt(roleId)
        parcel.writeString(fName)
        parcel.writeString(lName)
        parcel.writeString(profilePicPath)
        parcel.writeString(uId)
        // Booleans are stored as ints, 1 for true and 0 for false. The constructor decodes them
        // with its != 0 check.
        parcel.writeInt(if (isEmailVerified) 1 else 0)
        parcel.writeString(mobile1)
        parcel.writeString(mobile2)
        parcel.writeString(divId)
        parcel.writeString(className)
        parcel.writeInt(if (isSystemIsDeleted) 1 else 0)
        parcel.writeString(systemCreatedBy)
        parcel.writeString(systemUpdatedBy)
        parcel.writeString(systemCreatedAt)
        parcel.writeString(systemUpdatedAt)
        parcel.writeString(pId)
        // The size goes first because the groups are written back to back with no separator, so
        // the reader needs it to know how many to read.
        parcel.writeInt(adminGroups.size)
        for (model in adminGroups) {
            model.writeToParcel(parcel, 0)
        }
        parcel.writeString(parentName)
        parcel.writeString(dob)
        parcel.writeString(bloodGroup)
        parcel.writeString(address)
        // writeStringList stores the list length ahead of the strings, and createStringArrayList
        // uses that length to rebuild the list.
        parcel.writeStringList(groups)
        parcel.writeLong(barcodeId)
        parcel.writeString(validity)
        // divInfo is written inline with no null marker, so the constructor always reads a
        // LoginDivInfoModel at this position.
        divInfo.writeToParcel(parcel, 0)
        parcel.writeInt(if (isVerified) 1 else 0)
        parcel.writeInt(if (isClientAdmin) 1 else 0)
        parcel.writeInt(if (attendance) 1 else 0)
        parcel.writeInt(if (access) 1 else 0)
        parcel.writeString(expiry)
    }

    // Returns 0, declaring no special contents such as file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Android uses this CREATOR to rebuild instances. newArray returns a null-filled array of the
    // requested size.
    companion object CREATOR : Parcelable.Creator<LoginUsersModel> {
        override fun createFromParcel(parcel: Parcel): LoginUsersModel {
            return LoginUsersModel(parcel)
        }

        override fun newArray(size: Int): Array<LoginUsersModel?> {
            return arrayOfNulls(size)
        }
    }
}
