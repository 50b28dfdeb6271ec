/*
 * Bundles local notification settings decoded from JSON: a list of alarm times, a list of snooze
 * values, switch and message strings, and several integer fields. writeToParcel flattens each list
 * as a count followed by its elements, and CREATOR rebuilds it by reading the count and then
 * exactly that many elements. The two methods must therefore agree field by field and in the same
 * order, or every later read is misaligned.
 */
package com.drarobex.onboarding.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class LocalNotifyModel(
        @SerializedName("alarmtimes") private val alarmTimes: ArrayList<AlarmTimesModel>,
        @SerializedName("snoozetimes") private val snoozeTimes : ArrayList<Int>,
        @SerializedName("localnotifyswitch") private val localNotifySwitch: String,
        @SerializedName("notessettingsvalue") private val notesSettingsValue: String,
        @SerializedName("timegap") private val timeGap: Int,
        @SerializedName("notessetting") private val notesSetting: String,
        @SerializedName("notifymsg") private val notifyMsg: String,
        @SerializedName("eodmsg") private val eodMsg: String,
        @SerializedName("firenotif") private val fireNotif: Int,
        @SerializedName("clicknotif") private val clickNotif: Int,
        @SerializedName("cancelnotif") private val cancelNotif: Int
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each list is prefixed with its size so the reader knows how many elements follow; an
        // empty list writes just 0.
        parcel.writeInt(alarmTimes.size)
        alarmTimes.forEach {
            // Each AlarmTimesModel writes its three fields inline, with no type marker, and
            // AlarmTimesModel.CREATOR reads them back directly.
            it.writeToParcel(parcel, 0)
        }
        parcel.writeInt(snoozeTimes.size)
        snoozeTimes.forEach {
            parcel.writeInt(it)
        }
        parcel.writeString(localNotifySwitch)
        parcel.writeString(notesSettingsValue)
        parcel.writeInt(timeGap)
        parcel.writeString(notesSetting)
        parcel.writeString(notifyMsg)
        parcel.writeString(eodMsg)
        parcel.writeInt(fireNotif)
        parcel.writeInt(clickNotif)
        parcel.writeInt(cancelNotif)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LocalNotifyModel> {
            override fun createFromParcel(parcel: Parcel): LocalNotifyModel {
                val alarmTimeSize = parcel.readInt()
                // For example, a stored count of 2 reads two AlarmTimesModel entries of three
                // fields each before the snooze count is read.
                val alarmTimes = ArrayList<AlarmTimesModel>(alarmTimeSize)
                (0 until alarmTimeSize).forEach {
                    alarmTimes.add(AlarmTimesModel.CREATOR.createFromParcel(parcel))
                }
                val snoozeTimesSize = parcel.readInt()
                val snoozeTimes = ArrayList<Int>(snoozeTimesSize)
                (0 until snoozeTimesSize).forEach {
                    snoozeTimes.add(parcel.readInt())
                }
                // These reads follow the write order: two strings, timeGap, three strings, then
                // the three ints; any null string makes !! throw.
                val localNotifySwitch = parcel.readString()!!
                val notesSettingsValue = parcel.readString()!!
                val timeGap = parcel.readInt()
                val notesSetting = parcel.readString()!!
                val notifyMsg = parcel.readString()!!
                val eodMsg = parcel.readString()!!
                val fireNotif = parcel.readInt()
                val clickNotif = parcel.readInt()
                val cancelNotif = parcel.readInt()
                return LocalNotifyModel(alarmTimes, snoozeTimes, localNotifySwitch, notesSettingsValue, timeGap, notesSetting,
                                        notifyMsg, eodMsg, fireNotif, clickNotif, cancelNotif)
            }

            override fun newArray(size: Int) = arrayOfNulls<LocalNotifyModel>(size)
        }
    }

}
