/*
 * Converts Retrofit request and response bodies to and from JSON with one Gson instance, which
 * create builds with default settings. Both converter methods return a converter for every type.
 * Retrofit asks factories in the order they were added, so this one handles all bodies that no
 * earlier factory claimed.
 */
package com.drarobex.onboarding.di

import com.google.gson.Gson
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * JSON bodies through Gson for the Retrofit 2 clients (the build has no converter-gson).
 */
class GsonConverterFactory private constructor(private val gson: Gson) : Converter.Factory() {

    override fun responseBodyConverter(
        type: Type, annotations: Array<out Annotation>, retrofit: Retrofit
    ): Converter<ResponseBody, *> = Converter<ResponseBody, Any?> { body ->
        body.use { gson.fromJson(it.charStream(), type) }
    }

    override fun requestBodyConverter(
        type: Type, parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>, retrofit: Retrofit
    ): Converter<*, RequestBody> = Converter<Any?, RequestBody> { value ->
        RequestBody.create(MediaType.get("application/json; charset=UTF-8"), gson.toJson(value, type))
    }

    companion object {
        fun create(): GsonConverterFactory = GsonConverterFactory(Gson())
    }
}
