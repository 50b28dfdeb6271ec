/*
 * Forwards each user request to UserApiService inside NetworkHelper.safeApiCall, so every method
 * runs on Dispatchers.IO and returns a ResultWrapper. That result is Success with the service
 * response, or GenericError holding any Exception thrown.
 */
package com.drarobex.onboarding.data.repository

import com.drarobex.onboarding.data.remote.NetworkHelper
import com.drarobex.onboarding.data.remote.ResultWrapper
import com.drarobex.onboarding.data.remote.UserApiService
import com.drarobex.onboarding.model.BaseResponseModel
import com.drarobex.onboarding.model.SelectLanguageModel
import com.drarobex.onboarding.model.SendOtpRespModel
import com.drarobex.onboarding.model.StudentListResponseModel
import com.drarobex.onboarding.model.VerifySchoolCodeModel

class UserRepositoryImpl(private val apiService: UserApiService) :
    UserRepository {

    override suspend fun verifyOtp(
        token: String,
        hashMap: HashMap<String, Any>
    ): ResultWrapper<BaseResponseModel> = NetworkHelper.safeApiCall {
        // The HashMap goes to the service as is; this layer adds no fields and does no validation.
        apiService.verifyOtp(token, hashMap)
    }

    override suspend fun getLanguage(
        code: String,
        hashMap: HashMap<String, String>
    ): ResultWrapper<SelectLanguageModel> = NetworkHelper.safeApiCall {
        apiService.getLanguage(code, hashMap)
    }

    override suspend fun verifySchoolCode(
        code: String,
        hashMap: HashMap<String, String>
    ): ResultWrapper<VerifySchoolCodeModel> = NetworkHelper.safeApiCall {
        apiService.verifySchoolCode(code, hashMap)
    }

    /**
     * This method takes hashMap before token, but it passes token first to the service, so callers
     * must follow this method's order.
     */
    override suspend fun sendOtp(
        hashMap: HashMap<String, String>,
        token: String
    ): ResultWrapper<SendOtpRespModel> = NetworkHelper.safeApiCall {
        apiService.sendOtp(token, hashMap)
    }


    /**
     * This is not an override of UserRepository, so callers need a UserRepositoryImpl reference to
     * reach it and getStudentList.
     */
    suspend fun getLimitedAccess(
        hashMap: HashMap<String, String>,
        limitedAccessHashMap: HashMap<String, List<String>>,
    ): ResultWrapper<BaseResponseModel> = NetworkHelper.safeApiCall {
        apiService.getLimitedAccess(hashMap, limitedAccessHashMap)
    }

    /**
     * intList goes through unchanged as the service's third argument, after the request map and
     * token.
     */
    suspend fun getStudentList(
        hashMap: HashMap<String, String>,
        token: String,
        intList: List<Int>
    ): ResultWrapper<StudentListResponseModel> = NetworkHelper.safeApiCall {
        apiService.getStudentList(hashMap, token, intList)
    }

}
