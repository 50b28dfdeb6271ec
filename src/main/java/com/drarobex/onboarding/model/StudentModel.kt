/*
 * Holds one grade's info together with its list of users. Gson fills it from the "gradeInfo" and
 * "users" keys, and it passes between Android components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel must mirror each other: first the grade record, then a count, then that
 * many user records, read back in exactly that order.
 */
package com.drarobex.onboarding.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class StudentModel(
    @SerializedName("gradeInfo")
    val gradeInfo: ClassModel,
    @SerializedName("users")
    val userModelList: List<UserModel>,
) : Parcelable {
    override fun equals(other: Any?): Boolean {
        return if (this === other) true else {
            other is StudentModel && gradeInfo == other.gradeInfo && userModelList == other.userModelList
        }
    }

    override fun hashCode(): Int {
        var result = gradeInfo.hashCode()
        result = 31 * result + userModelList.hashCode()
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        gradeInfo.writeToParcel(parcel, 0)
        // The count goes ahead of the users so the reader knows how many records to take. For two
        // users the parcel holds the grade record, the int 2, then two user records.
        parcel.writeInt(userModelList.size)
        userModelList.forEach {
            it.writeToParcel(parcel, 0)
        }
    }

    companion object CREATOR : Parcelable.Creator<StudentModel> {
        override fun createFromParcel(parcel: Parcel): StudentModel {
            return StudentModel(
                ClassModel.CREATOR.createFromParcel(parcel),
                parcel.let { parcel ->
                    val length = parcel.readInt()
                    ArrayList<UserModel>(length).apply {
                        for (i in 0 until length) {
                            add(UserModel.CREATOR.createFromParcel(parcel))
                        }
                    }
                }
            )
        }

        override fun newArray(size: Int): Array<StudentModel?> {
            return arrayOfNulls(size)
        }
    }

}
