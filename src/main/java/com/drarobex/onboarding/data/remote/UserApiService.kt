/*
 * Declares the onboarding HTTP calls as Retrofit suspend functions, each returning the parsed
 * response body. The two OTP calls take the api key as a single header. The content, school,
 * access and student calls take a whole header map, and each entry is sent as its own header.
 * Because the functions return the body type, a non-2xx reply surfaces as a thrown HttpException
 * rather than as a value.
 */
package com.drarobex.onboarding.data.remote

import com.drarobex.onboarding.model.BaseResponseModel
import com.drarobex.onboarding.model.SelectLanguageModel
import com.drarobex.onboarding.model.SendOtpRespModel
import com.drarobex.onboarding.model.StudentListResponseModel
import com.drarobex.onboarding.model.VerifyOtpRespModel
import com.drarobex.onboarding.model.VerifySchoolCodeModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The onboarding REST calls. The api key goes in the X-Api-Key header; the calls made after the
 * OTP step carry the X-Login/X-Token headers of CommonUtils.getAuthHeaders.
 */
interface UserApiService {

    /**
     * The body map's values are typed Any, so they may mix types; the converter the Retrofit
     * client is built with serializes them.
     */
    @POST("onboard/v1/otp/verify")
    suspend fun verifyOtp(
        @Header("X-Api-Key") token: String,
        @Body body: HashMap<String, Any>
    ): VerifyOtpRespModel

    @GET("onboard/v1/content/{contentKey}")
    suspend fun getLanguage(
        @Path("contentKey") code: String,
        @HeaderMap headers: HashMap<String, String>
    ): SelectLanguageModel

    @GET("onboard/v1/school/verify/{schoolCode}")
    suspend fun verifySchoolCode(
        @Path("schoolCode") code: String,
        @HeaderMap headers: HashMap<String, String>
    ): VerifySchoolCodeModel

    @POST("onboard/v1/otp/send")
    suspend fun sendOtp(
        @Header("X-Api-Key") token: String,
        @Body body: HashMap<String, String>
    ): SendOtpRespModel

    /**
     * Each map entry in the body carries a list of strings, and the converter serializes it as a
     * list.
     */
    @POST("onboard/v1/user/limited-access")
    suspend fun getLimitedAccess(
        @HeaderMap headers: HashMap<String, String>,
        @Body body: HashMap<String, List<String>>
    ): BaseResponseModel

    /**
     * A List query value repeats the name once per item, so grades [6, 7] becomes
     * ?grades=6&grades=7, and an empty list adds no grades parameter at all.
     */
    @GET("onboard/v1/school/{divId}/students")
    suspend fun getStudentList(
        @HeaderMap headers: HashMap<String, String>,
        @Path("divId") divId: String,
        @Query("grades") grades: List<Int>
    ): StudentListResponseModel
}
