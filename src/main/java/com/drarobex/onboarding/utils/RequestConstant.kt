/*
 * Holds the header names used by getAuthHeaders and the key names for OTP and device info request
 * fields.
 */
package com.drarobex.onboarding.utils

class RequestConstant {
    companion object {
        val loginHeader = "X-Login"
        val tokenHeader = "X-Token"
        val otpIdKey = "otpId"
        val otpValue = "otp"
        val deviceInfoKey = "deviceInfo"
        val purposeKey = "purpose"
    }
}
