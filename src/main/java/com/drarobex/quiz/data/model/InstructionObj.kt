/*
 * Carries the instruction title and text through a Parcel as two nullable strings, read back in
 * the order they were written.
 */
package com.drarobex.quiz.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** The quiz's instruction shown before it starts. */
data class InstructionObj(
    @SerializedName("title") val title: String?,
    @SerializedName("text") val text: String?
) : Parcelable {

    /**
     * Title goes first and text second, which is the order createFromParcel reads them.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(text)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<InstructionObj> {
        override fun createFromParcel(parcel: Parcel) = InstructionObj(parcel.readString(), parcel.readString())
        override fun newArray(size: Int): Array<InstructionObj?> = arrayOfNulls(size)
    }
}
