/*
 * Describes one user by id, name and mobile, plus two mutable selection flags, and writes all five
 * fields to a Parcel in the same order CREATOR reads them back. The flags carry no
 * @SerializedName, so Gson matches them by their field names.
 */
package com.drarobex.onboarding.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class UserModel(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("mobile")
    val mobile: String,
    var isSelected: Boolean,
    var isSelectedForSearch: Boolean,
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        return if (this === other) true else {
            other is UserModel && id == other.id && name == other.name && mobile == other.mobile && isSelected == other.isSelected && isSelectedForSearch == other.isSelectedForSearch
        }
    }

    /**
     * Both selection flags take part in equality and in this hash. Flipping isSelected or
     * isSelectedForSearch on a user already stored in a hash-based set or map changes its hash
     * after storage.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + mobile.hashCode()
        result = 31 * result + (if (isSelected) 1 else 0)
        result = 31 * result + (if (isSelectedForSearch) 1 else 0)
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(mobile)
        // Booleans go over as ints, 1 for true and 0 for false, and the reader treats any non-zero
        // value as true.
        parcel.writeInt(if (isSelected) 1 else 0)
        parcel.writeInt(if (isSelectedForSearch) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<UserModel> {
        override fun createFromParcel(parcel: Parcel): UserModel {
            return UserModel(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<UserModel?> {
            return arrayOfNulls(size)
        }
    }
}
