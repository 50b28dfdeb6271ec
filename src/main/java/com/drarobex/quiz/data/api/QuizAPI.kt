/*
 * Builds one Retrofit service for the quiz server, lazily on the first getApiService call, and
 * then returns that same instance on each call.
 */
package com.drarobex.quiz.data.api

import com.drarobex.onboarding.di.GsonConverterFactory
import retrofit2.Retrofit

/**
 * The quiz server's Retrofit client.
 */
class QuizAPI {
    companion object {
        /**
         * Ends with a slash, so relative endpoint paths resolve beneath the quiz path.
         */
        private const val BASE_URL = "https://app.content.example/quiz/"

        private val service: RetrofitApiService by lazy {
            Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(RetrofitApiService::class.java)
        }

        fun getApiService(): RetrofitApiService = service
    }
}
