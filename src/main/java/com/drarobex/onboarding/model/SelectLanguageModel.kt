/*
 * Wraps a JSON "data" array of VideoListModel items in a BaseResponseModel subtype. It flattens
 * the array into a Parcel as a count followed by each item, and the constructor reverses that.
 */
package com.drarobex.onboarding.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SelectLanguageModel(
    @SerializedName("data") val data: ArrayList<VideoListModel>
) : BaseResponseModel() {
    constructor(parcel: Parcel) : this(
        parcel.readInt().let { count ->
            ArrayList<VideoListModel>(count).apply {
                // Reads one VideoListModel per counted entry through its CREATOR. A count of 3
                // yields three items, and 0 yields an empty list.
                repeat(count) { add(VideoListModel.CREATOR.createFromParcel(parcel)) }
            }
        }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(data.size)
        for (model in data) {
            model.writeToParcel(parcel, 0)
        }
    }

    companion object CREATOR : Parcelable.Creator<SelectLanguageModel> {
        override fun createFromParcel(parcel: Parcel): SelectLanguageModel {
            return SelectLanguageModel(parcel)
        }

        override fun newArray(size: Int): Array<SelectLanguageModel?> {
            return arrayOfNulls(size)
        }
    }
}
