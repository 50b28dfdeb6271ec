/*
 * Wraps a JSON "data" list of StudentModel entries in a BaseResponseModel subtype. It parcels the
 * list as its size followed by each student, written inline.
 */
package com.drarobex.onboarding.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class StudentListResponseModel(
    @SerializedName("data") val studentModelList: List<StudentModel>
) : BaseResponseModel() {
    constructor(parcel: Parcel) : this(
        parcel.readInt().let { count ->
            ArrayList<StudentModel>(count).apply {
                // Reads the size written first, then one StudentModel per count through its
                // CREATOR. A size of 0 gives an empty list, and a size of 5 gives five students.
                repeat(count) { add(StudentModel.CREATOR.createFromParcel(parcel)) }
            }
        }
    ) {
    }

    /**
     * The size must precede the entries, since the entries carry no separator and the constructor
     * relies on the size to stop reading.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(studentModelList.size)
        for (model in studentModelList) {
            model.writeToParcel(parcel, 0)
        }
    }

    companion object CREATOR : Parcelable.Creator<StudentListResponseModel> {
        override fun createFromParcel(parcel: Parcel): StudentListResponseModel {
            return StudentListResponseModel(parcel)
        }

        override fun newArray(size: Int): Array<StudentListResponseModel?> {
            return arrayOfNulls(size)
        }
    }
}
