/*
 * Declares the meal record call as a Retrofit form POST; ServiceGenerator builds the working
 * service from it.
 */
package com.veldeto.smartparent.api;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * The e-diary (meal record) service of the school server.
 */
public interface NutritionApi {

    /**
     * The reply is handed over as a raw Response, so the caller parses its body.
     */
    @FormUrlEncoded
    @POST("/smartparent/operate")
    void getNtrition(@Field("request") String operation, @Field("user_id") String userId,
                     @Field("token") String token, @Field("data") String request, Callback<Response> callback);
}
