/*
 * Carries a quiz's config id and question count between screens by writing both to a Parcel and
 * reading them back in the same order.
 */
package com.drarobex.quiz.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** The quiz's configuration: its config id and how many questions it has. */
data class ConfigClassObj(
    @SerializedName("configId") val configId: String?,
    @SerializedName("questionCount") val questionCount: Int
) : Parcelable {

    /**
     * The write order, string then int, must match the reads in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(configId)
        parcel.writeInt(questionCount)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ConfigClassObj> {
        /**
         * A null config id written to the Parcel reads back as null.
         */
        override fun createFromParcel(parcel: Parcel) = ConfigClassObj(parcel.readString(), parcel.readInt())
        override fun newArray(size: Int): Array<ConfigClassObj?> = arrayOfNulls(size)
    }
}
