/*
 * Carries quiz start details (a name, an instruction object, a social object, an image string and
 * a config object) for Gson and for Android parcels. Each nested object writes itself inline into
 * the same parcel. Reading is therefore a single pass in which every field and nested object must
 * come back in write order.
 */
package com.drarobex.quiz.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class QuizStartDataModel(@SerializedName("name")
                              val name: String,
                              @SerializedName("instruction")
                              val instruction: InstructionObj,
                              @SerializedName("social")
                              val social: Social,
                              @SerializedName("image")
                              val image: String,
                              @SerializedName("config")
                              val configClassObj: ConfigClassObj
)  : Parcelable {
    /**
     * The nested CREATORs read straight from the shared parcel position. Swapping two entries here
     * or in writeToParcel shifts every later read.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() as String,
        InstructionObj.CREATOR.createFromParcel(parcel),
         Social.CREATOR.createFromParcel(parcel),
        parcel.readString() as String,
        ConfigClassObj.CREATOR.createFromParcel(parcel)

    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        instruction.writeToParcel(parcel, 0)
        social.writeToParcel(parcel, 0)
        parcel.writeString(image)
        configClassObj.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<QuizStartDataModel> {
        override fun createFromParcel(parcel: Parcel): QuizStartDataModel {
            return QuizStartDataModel(parcel)
        }

        override fun newArray(size: Int): Array<QuizStartDataModel?> {
            return arrayOfNulls(size)
        }
    }
}
