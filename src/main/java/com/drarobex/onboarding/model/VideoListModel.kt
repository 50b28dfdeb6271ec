/*
 * Pairs a language with a video link, mapped by Gson from "language" and "link". It parcels the
 * two strings in declaration order, and CREATOR reads them back in that order.
 */
package com.drarobex.onboarding.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VideoListModel(
    @SerializedName("language")
    val language: String,
    @SerializedName("link")
    val link: String,
) : Parcelable {
    override fun equals(other: Any?): Boolean {
        return if (this === other) true else {
            other is VideoListModel && language == other.language && link == other.link
        }
    }

    /**
     * For language "a" and link "b" the hash is 31 * 97 + 98 = 3105, since those one-letter
     * strings hash to their char codes.
     */
    override fun hashCode(): Int {
        var result = language.hashCode()
        result = 31 * result + link.hashCode()
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(language)
        dest.writeString(link)
    }

    companion object CREATOR : Parcelable.Creator<VideoListModel> {
        override fun createFromParcel(parcel: Parcel): VideoListModel =
            VideoListModel(parcel.readString()!!, parcel.readString()!!)


        override fun newArray(size: Int): Array<VideoListModel?> = arrayOfNulls(size)
    }
}
