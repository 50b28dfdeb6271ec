/*
 * Wraps a VerifySchoolCodeDataModel found under the "data" key as a BaseResponseModel subtype.
 * Equality, hashing and parcelling all pass straight through to that payload.
 */
package com.drarobex.onboarding.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VerifySchoolCodeModel(
    @SerializedName("data")
    val verifySchoolCodeDataModel: VerifySchoolCodeDataModel,
) : BaseResponseModel() {
    override fun equals(other: Any?): Boolean {
        return if (this === other) true else {
            other is VerifySchoolCodeModel && verifySchoolCodeDataModel == other.verifySchoolCodeDataModel
        }
    }

    override fun hashCode(): Int {
        return verifySchoolCodeDataModel.hashCode()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The parcel carries only the payload's own layout. createFromParcel hands it back to
        // VerifySchoolCodeDataModel.CREATOR to rebuild before wrapping it.
        verifySchoolCodeDataModel.writeToParcel(parcel, 0)
    }

    companion object CREATOR : Parcelable.Creator<VerifySchoolCodeModel> {
        override fun createFromParcel(parcel: Parcel): VerifySchoolCodeModel {
            return VerifySchoolCodeModel(VerifySchoolCodeDataModel.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<VerifySchoolCodeModel?> {
            return arrayOfNulls(size)
        }

    }


}
