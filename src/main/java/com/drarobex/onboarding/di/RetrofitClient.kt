/*
 * Builds the UserApiService client once, on the first read of instance, with the base URL and the
 * Gson converter.
 */
package com.drarobex.onboarding.di

import com.drarobex.onboarding.data.remote.UserApiService
import retrofit2.Retrofit

/**
 * The one Retrofit client of the onboarding calls.
 */
object RetrofitClient {

    /**
     * Retrofit requires this trailing slash.
     */
    private const val BASE_URL = "https://app.notes-sync.example/"

    val instance: UserApiService by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(UserApiService::class.java)
    }
}
