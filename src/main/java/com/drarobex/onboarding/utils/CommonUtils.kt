/*
 * Gathers static helpers used by the onboarding screens: dp conversion, a device description for
 * requests, fallback error text, auth headers read from OnBoardingPreferences, keyboard and status
 * bar control, snackbars and analytics events. The helpers keep no state of their own and can be
 * called in any order. getAuthHeaders reads the stored login and token values on every call, so it
 * reflects whatever was last saved.
 */
package com.drarobex.onboarding.utils

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.google.android.material.snackbar.Snackbar
import com.drarobex.notes.commons.clevertapAnalytics.CleverTapAnalyticsHelper
import com.drarobex.onboarding.R
import com.drarobex.onboarding.di.OnBoardingPreferences
import org.json.JSONException
import org.json.JSONObject
import kotlin.math.roundToInt

class CommonUtils {

    companion object {

        /**
         * Scales by the screen's logical density, then rounds: with density 2.0, 10
         * dp gives 20 px.
         */
        fun dpToPx(dp: Int, context: Context): Int {
            val displayMetrics: DisplayMetrics = context.resources.displayMetrics
            return (dp * displayMetrics.density).roundToInt()
        }

        /**
         * Builds a JSON object with model, osversion, sdkversion (the SDK integer as a string,
         * e.g. 33 becomes "33") and build (Build.PRODUCT); a JSONException stops filling and
         * returns whatever keys were already put.
         */
        fun getDeviceInfo(): JSONObject {
            val deviceInfo = JSONObject()
            try {
                val deviceModel = Build.MODEL
                val deviceBuild = Build.PRODUCT
                val deviceOs = Build.VERSION.RELEASE
                val deviceSdk = Build.VERSION.SDK_INT.toString()
                deviceInfo.put("model", deviceModel)
                deviceInfo.put("osversion", deviceOs)
                deviceInfo.put("sdkversion", deviceSdk)
                deviceInfo.put("build", deviceBuild)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return deviceInfo
        }

        /**
         * Both null and "" fall back to the something_went_wrong string, which covers the empty
         * failure message posted for a GenericError.
         */
        fun getErrorMessageOrDefault(context: Context, message: String?): String {
            return if (message.isNullOrEmpty()) {
                context.getString(R.string.something_went_wrong)
            } else {
                message
            }
        }

        /**
         * Each header is added only when its stored value is non-null and non-empty, so with
         * nothing stored the map comes back empty rather than carrying blank headers.
         */
        fun getAuthHeaders(context: Context): HashMap<String, String> {
            val headerMap = HashMap<String, String>()

            val xLoginValue = OnBoardingPreferences.loginHeaderValue()
            if (xLoginValue.isNullOrEmpty().not()) {
                headerMap[RequestConstant.loginHeader] = OnBoardingPreferences.loginHeaderValue()!!
            }

            val xTokenValue = OnBoardingPreferences.tokenHeaderValue()
            if (xTokenValue.isNullOrEmpty().not()) {
                headerMap[RequestConstant.tokenHeader] = OnBoardingPreferences.tokenHeaderValue()!!
            }

            return headerMap
        }

        fun hideKeyboard(activity: Activity) {
            val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            //Find the currently focused view, so we can grab the correct window token from it.
            val view = activity.currentFocus
            // With no focused view there is no window token to pass, so the keyboard is left as it
            // is.
            if (view != null) {
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }

        fun setStatusBarColor(activity: Activity, color: Int) {
            // due to different APIs the functionality is provided in different ways
            val sdkInt: Int = Build.VERSION.SDK_INT
            // color is a color resource id; API 23 and up resolve it against the activity theme,
            // 21 and 22 use the theme-less getColor, and below 21 nothing is changed.
            if (sdkInt >= 23) {
                activity.window.statusBarColor = activity.resources.getColor(color, activity.theme)
            } else if (sdkInt >= 21) {
                activity.window.statusBarColor = activity.resources.getColor(color)
            }
        }

        fun showSnackbar(view: View, msg: String) {
            Snackbar.make(view, msg, Snackbar.LENGTH_SHORT).show()
        }

        fun trackEvent(context: Context, eventName: String, phoneNo: String?) {
            CleverTapAnalyticsHelper.getInstance(context).pushEventWithPhoneAndGrade(context, eventName, phoneNo)
        }

    }
}
