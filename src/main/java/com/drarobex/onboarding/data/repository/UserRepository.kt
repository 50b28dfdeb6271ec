/*
 * Puts each onboarding call behind one signature that yields a ResultWrapper instead of a raw body
 * or an exception. sendOtp takes the body map before the token, the reverse of verifyOtp, so
 * callers must follow each signature's own order.
 */
package com.drarobex.onboarding.data.repository

import com.drarobex.onboarding.data.remote.ResultWrapper
import com.drarobex.onboarding.model.BaseResponseModel
import com.drarobex.onboarding.model.SelectLanguageModel
import com.drarobex.onboarding.model.SendOtpRespModel
import com.drarobex.onboarding.model.VerifySchoolCodeModel

/**
 * The onboarding calls; each failure comes back as ResultWrapper.GenericError.
 */
interface UserRepository {

    suspend fun verifyOtp(token: String, hashMap: HashMap<String, Any>): ResultWrapper<BaseResponseModel>

    suspend fun getLanguage(code: String, hashMap: HashMap<String, String>): ResultWrapper<SelectLanguageModel>

    suspend fun verifySchoolCode(code: String, hashMap: HashMap<String, String>): ResultWrapper<VerifySchoolCodeModel>

    suspend fun sendOtp(hashMap: HashMap<String, String>, token: String): ResultWrapper<SendOtpRespModel>
}
