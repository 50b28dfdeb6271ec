/*
 * Holds per-login settings that Gson fills from the JSON keys named in each @SerializedName, and
 * passes them between Android components as a Parcelable. Because a Parcel stores no field names,
 * the parcel constructor and writeToParcel must handle all 28 values in exactly the same order and
 * encoding. The nested LocalNotifyModel is written inline through its own writer and read back
 * through its CREATOR. equals, hashCode and toString walk the same values in constructor order.
 */
package com.drarobex.onboarding.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * This is a plain class, not a data class, so equals, hashCode and toString below are written by
 * hand. A new constructor parameter has to be added to each of them, and to both parcel methods,
 * at the same position.
 */
class LoginDetailsModel(
    @SerializedName("onlineclass") val onlineClass: Boolean,
    @SerializedName("englishLab") val englishLab: String,
    @SerializedName("paymentCollection") val paymentCollection: Boolean,
    @SerializedName("loginid") private val loginId: String,
    @SerializedName("username") private val username: String,
    @SerializedName("token") private val token: String,
    @SerializedName("deviceuniqid") private val deviceUniqueId: String,
    @SerializedName("chngpwd") private val chngePwd: String,
    @SerializedName("loggingallowed") private val loggingAllowed: Int,
    @SerializedName("alarmfrequency") private val alarmfrequency: Int,
    @SerializedName("tnf") private val tnf: Int,
    @SerializedName("localnotify") private val localNotify: LocalNotifyModel,
    @SerializedName("userwelcomescreen") private val userWelcomeScreen: Int,
    @SerializedName("wmtextfor1x1chat") private val wmTextFor1x1chat: String,
    @SerializedName("voicenoteduration") private val voiceNoteDuration: Int,
    @SerializedName("pdfmaxsize") private val pdfMaxsize: Int,
    @SerializedName("videoduartion") private val videoDuration: Int,
    @SerializedName("isattachmentallowed") private val isAttachmentAllowed: Int,
    @SerializedName("exitgroupallowed") private val exitGroupAllowed: Int,
    @SerializedName("feedbackemailid") private val feedBackMailId: String,
    @SerializedName("maxmsglength") private val maxMsgLength: String,
    @SerializedName("unicodemsglength") private val uniCodeMsgLength: Int,
    @SerializedName("splashscreens") private val splashScreensData: ArrayList<String>,
    @SerializedName("divname") private val divName: String,
    @SerializedName("report_card_module") private val reportCardModule: String,
    @SerializedName("fee_module") private val fee_module: String,
    @SerializedName("cbot") private val cBot: Int,
    @SerializedName("cboturl") private val cBotUrl: String,
) : Parcelable {
    // Rebuilds an instance by reading values in the order writeToParcel wrote them. Booleans come
    // back from ints, where any nonzero value means true. Every readString is asserted with !!, so
    // a null string at any position throws NullPointerException. Reading one slot out of order
    // shifts every later value onto the wrong field.
    constructor(parcel: Parcel) : this(
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        LocalNotifyModel.CREATOR.createFromParcel(parcel),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.createStringArrayList()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!
    )

    // Writes the values in constructor order; for example, onlineClass=false and
    // paymentCollection=true put 0 and 1 in the first and third slots. The flags argument is not
    // passed on, and localNotify always receives 0.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (onlineClass) 1 else 0)
        parcel.writeString(englishLab)
        parcel.writeInt(if (paymentCollection) 1 else 0)
        parcel.writeString(loginId)
        parcel.writeString(username)
        parcel.writeString(token)
        parcel.writeString(deviceUniqueId)
        parcel.writeString(chngePwd)
        parcel.writeInt(loggingAllowed)
        parcel.writeInt(alarmfrequency)
        parcel.writeInt(tnf)
        // Written inline rather than with writeParcelable, so no class name comes before it in the
        // parcel. The reader therefore has to call LocalNotifyModel.CREATOR directly at this same
        // position.
        localNotify.writeToParcel(parcel, 0)
        parcel.writeInt(userWelcomeScreen)
        parcel.writeString(wmTextFor1x1chat)
        parcel.writeInt(voiceNoteDuration)
        parcel.writeInt(pdfMaxsize)
        parcel.writeInt(videoDuration)
        parcel.writeInt(isAttachmentAllowed)
        parcel.writeInt(exitGroupAllowed)
        parcel.writeString(feedBackMailId)
        parcel.writeString(maxMsgLength)
        parcel.writeInt(uniCodeMsgLength)
        // A count followed by each string is the layout that Parcel.createStringArrayList reads
        // back. For example, ["a","b"] is written as 2, "a", "b", and an empty list is written as
        // 0 and comes back as an empty list.
        parcel.writeInt(splashScreensData.size)
        splashScreensData.forEach {
            parcel.writeString(it)
        }
        parcel.writeString(divName)
        parcel.writeString(reportCardModule)
        parcel.writeString(fee_module)
        parcel.writeInt(cBot)
        parcel.writeString(cBotUrl)
    }

    // Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
    // when it unparcels this type. newArray returns an array of the requested size filled with
    // nulls.
    companion object CREATOR : Parcelable.Creator<LoginDetailsModel> {
        override fun createFromParcel(parcel: Parcel): LoginDetailsModel =
            LoginDetailsModel(parcel)

        override fun newArray(size: Int): Array<LoginDetailsModel?> = arrayOfNulls(size)
    }

    // Returns 0 to report that the parcelled content holds no special objects such as file
    // descriptors.
    override fun describeContents(): Int = 0

    // Returns true at once for the same instance and false for any other type. It then compares
    // each value in constructor order and stops at the first mismatch; splashScreensData is
    // compared by list contents.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LoginDetailsModel) return false
        if (onlineClass != other.onlineClass) return false
        if (englishLab != other.englishLab) return false
        if (paymentCollection != other.paymentCollection) return false
        if (loginId != other.loginId) return false
        if (username != other.username) return false
        if (token != other.token) return false
        if (deviceUniqueId != other.deviceUniqueId) return false
        if (chngePwd != other.chngePwd) return false
        if (loggingAllowed != other.loggingAllowed) return false
        if (alarmfrequency != other.alarmfrequency) return false
        if (tnf != other.tnf) return false
        if (localNotify != other.localNotify) return false
        if (userWelcomeScreen != other.userWelcomeScreen) return false
        if (wmTextFor1x1chat != other.wmTextFor1x1chat) return false
        if (voiceNoteDuration != other.voiceNoteDuration) return false
        if (pdfMaxsize != other.pdfMaxsize) return false
        if (videoDuration != other.videoDuration) return false
        if (isAttachmentAllowed != other.isAttachmentAllowed) return false
        if (exitGroupAllowed != other.exitGroupAllowed) return false
        if (feedBackMailId != other.feedBackMailId) return false
        if (maxMsgLength != other.maxMsgLength) return false
        if (uniCodeMsgLength != other.uniCodeMsgLength) return false
        if (splashScreensData != other.splashScreensData) return false
        if (divName != other.divName) return false
        if (reportCardModule != other.reportCardModule) return false
        if (fee_module != other.fee_module) return false
        if (cBot != other.cBot) return false
        if (cBotUrl != other.cBotUrl) return false

        return true
    }

    // Folds every value in constructor order with the usual multiplier of 31. Booleans count as 1
    // or 0, Int fields are added directly, and overflow simply wraps. For example,
    // onlineClass=true starts the result at 1, and an englishLab of "A" (hash 65) gives
    // 31*1+65=96.
    override fun hashCode(): Int {
        var result = if (onlineClass) 1 else 0
        result = 31 * result + englishLab.hashCode()
        result = 31 * result + (if (paymentCollection) 1 else 0)
        result = 31 * result + loginId.hashCode()
        result = 31 * result + username.hashCode()
        result = 31 * result + token.hashCode()
        result = 31 * result + deviceUniqueId.hashCode()
        result = 31 * result + chngePwd.hashCode()
        result = 31 * result + loggingAllowed
        result = 31 * result + alarmfrequency
        result = 31 * result + tnf
        result = 31 * result + localNotify.hashCode()
        result = 31 * result + userWelcomeScreen
        result = 31 * result + wmTextFor1x1chat.hashCode()
        result = 31 * result + voiceNoteDuration
        result = 31 * result + pdfMaxsize
        result = 31 * result + videoDuration
        result = 31 * result + isAttachmentAllowed
        result = 31 * result + exitGroupAllowed
        result = 31 * result + feedBackMailId.hashCode()
        result = 31 * result + maxMsgLength.hashCode()
        result = 31 * result + uniCodeMsgLength
        result = 31 * result + splashScreensData.hashCode()
        result = 31 * result + divName.hashCode()
        result = 31 * result + reportCardModule.hashCode()
        result = 31 * result + fee_module.hashCode()
        result = 31 * result + cBot
        result = 31 * result + cBotUrl.hashCode()
        return result
    }

    // Prints every constructor value by name in constructor order, including the private ones.
    override fun toString(): String {
        return "LoginDetailsModel(onlineClass=$onlineClass, englishLab=$englishLab, paymentCollection=$paymentCollection, loginId=$loginId, username=$username, token=$token, deviceUniqueId=$deviceUniqueId, chngePwd=$chngePwd, loggingAllowed=$loggingAllowed, alarmfrequency=$alarmfrequency, tnf=$tnf, localNotify=$localNotify, userWelcomeScreen=$userWelcomeScreen, wmTextFor1x1chat=$wmTextFor1x1chat, voiceNoteDuration=$voiceNoteDuration, pdfMaxsize=$pdfMaxsize, videoDuration=$videoDuration, isAttachmentAllowed=$isAttachmentAllowed, exitGroupAllowed=$exitGroupAllowed, feedBackMailId=$feedBackMailId, maxMsgLength=$maxMsgLength, uniCodeMsgLength=$uniCodeMsgLength, splashScreensData=$splashScreensData, divName=$divName, reportCardModule=$reportCardModule, fee_module=$fee_module, cBot=$cBot, cBotUrl=$cBotUrl)"
    }
}
