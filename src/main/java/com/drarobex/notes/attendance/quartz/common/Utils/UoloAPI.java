package com.drarobex.notes.attendance.quartz.common.Utils;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * The attendance log-in: the notes app's user id and token open an attendance session.
 */
public interface UoloAPI {

    @FormUrlEncoded
    @POST("/liteschooldata/operate")
    void loginsmartscooluserV2(@Field("request") String operation, @Field("user_id") String userId,
                               @Field("token") String token, Callback<Response> callback);
}
