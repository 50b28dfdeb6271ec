/*
 * Holds a login id, a token, a device id, a user id and an optional title under Gson's
 * SerializedName keys, and lets Android pass the same values as a Parcelable. writeToParcel and
 * the Parcel constructor must keep the same field order, because a parcel stores values by
 * position and not by name.
 */
package com.drarobex.quiz.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class QuizQuestionDataReqObj( @SerializedName("loginId")
                                   val loginId : String,
                                   @SerializedName("token")
                                   val token : String,
                                   @SerializedName("deviceId")
                                   val deviceId: String,
                                   @SerializedName("userId")
                                   val userId: String,
                                   @SerializedName("title")
                                   val title: String = "") : Parcelable {

    /**
     * Reads the five strings back in the order writeToParcel wrote them. Each cast throws if the
     * parcel yields null instead of a string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() as String,
        parcel.readString() as String,
        parcel.readString() as String,
        parcel.readString() as String,
        parcel.readString() as String ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(loginId)
        parcel.writeString(token)
        parcel.writeString(deviceId)
        parcel.writeString(userId)
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<QuizQuestionDataReqObj> {
        override fun createFromParcel(parcel: Parcel): QuizQuestionDataReqObj {
            return QuizQuestionDataReqObj(parcel)
        }

        override fun newArray(size: Int): Array<QuizQuestionDataReqObj?> {
            return arrayOfNulls(size)
        }
    }
}
