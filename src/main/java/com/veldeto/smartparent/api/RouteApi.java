/*
 * Declares the bus tracking calls as Retrofit form POSTs to one endpoint, in an asynchronous and a
 * blocking form.
 */
package com.veldeto.smartparent.api;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * The school bus tracking service: subscribed routes and live positions.
 */
public interface RouteApi {

    /**
     * Returns at once; the raw Response reaches the Callback later.
     */
    @FormUrlEncoded
    @POST("/tracking/operate")
    void getRoute(@Field("request") String operation, @Field("user_id") String userId,
                  @Field("token") String token, @Field("data") String request, Callback<Response> callback);

    /**
     * Blocks the calling thread until the reply arrives, so it must run off the main thread, as
     * LiveTrackingThread does.
     */
    @FormUrlEncoded
    @POST("/tracking/operate")
    Response getRoute(@Field("request") String operation, @Field("user_id") String userId,
                      @Field("token") String token, @Field("data") String request);
}
