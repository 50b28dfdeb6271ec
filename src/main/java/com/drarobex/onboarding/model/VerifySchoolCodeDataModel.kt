/*
 * Describes a school division returned for a school code: its id, name, image and a mutable grade
 * list, mapped by Gson from "divid", "name", "image" and "gradeList". The parcel layout is the id
 * as an int, the two strings, a grade count, then each grade's own record. createFromParcel must
 * read them in that same order.
 */
package com.drarobex.onboarding.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class VerifySchoolCodeDataModel(
    @SerializedName("divid")
    val divId: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("image")
    val image: String,
    @SerializedName("gradeList")
    var gradeList: ArrayList<GradeListModel>,
) : Parcelable {
    override fun equals(other: Any?): Boolean {
        return if (this === other) true else {
            other is VerifySchoolCodeDataModel && divId == other.divId && name == other.name && image == other.image && gradeList == other.gradeList
        }
    }

    override fun hashCode(): Int {
        // The hash starts from divId itself and folds in each later field as 31 times the running
        // result plus that field's hash. Changing gradeList's contents or reassigning it therefore
        // changes the hash.
        var result = divId
        result = 31 * result + name.hashCode()
        result = 31 * result + image.hashCode()
        result = 31 * result + gradeList.hashCode()
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(divId)
        parcel.writeString(name)
        parcel.writeString(image)
        parcel.writeInt(gradeList.size)
        gradeList.forEach {
            it.writeToParcel(parcel, 0)
        }
    }

    companion object CREATOR : Parcelable.Creator<VerifySchoolCodeDataModel> {
        override fun createFromParcel(parcel: Parcel): VerifySchoolCodeDataModel {
            return VerifySchoolCodeDataModel(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.let { parcel ->
                    val length = parcel.readInt()
                    // The list is sized to the count read just before. A count of 0 yields an
                    // empty list and no grade records are read.
                    ArrayList<GradeListModel>(length).apply {
                        for (i in 0 until length) {
                            add(GradeListModel.CREATOR.createFromParcel(parcel))
                        }
                    }
                }
            )
        }

        override fun newArray(size: Int): Array<VerifySchoolCodeDataModel?> {
            return arrayOfNulls(size)
        }
    }
}
