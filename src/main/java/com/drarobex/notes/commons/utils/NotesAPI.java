/*
 * Declares the server's HTTP endpoints as a Retrofit 1 interface. Each method runs asynchronously:
 * it returns void and delivers its result or failure to its last Callback argument. Older calls
 * send form-encoded fields and get a raw Response whose body callers read as text, for example
 * with NetworkUtils.readResponseBody. Newer calls send a JSON body or multipart parts and get a
 * Gson JsonObject back. Many form calls repeat session fields such as user_id, login_id and token;
 * the JSON services carry the login id and token in X-Login and X-Token headers instead.
 */
package com.drarobex.notes.commons.utils;

import com.drarobex.notes.commons.database.model.AddOrDeleteRequestModel;
import com.drarobex.notes.commons.database.model.GenerateOrderRequestModel;
import com.drarobex.notes.commons.database.model.PaymentStatusRequestModel;
import com.drarobex.notes.commons.database.model.SubmissionModel;
import com.drarobex.notes.commons.login.ui.login.recoverpassword.HelpAndSupportRequestClass;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;

public interface NotesAPI {

    /**
     * Several methods post to this same path and differ only in their form fields. request is the
     * field all of them send, and the value the caller passes is what separates these calls on the
     * wire.
     */
    @FormUrlEncoded
    @POST("/notesv3/operate")
    public void getLoginDetails(@Field("request") String request,
                                @Field("version") String version,
                                @Field("user_id") String userId,
                                @Field("token") String token,
                                @Field("username") String username,
                                @Field("deviceinfo") String deviceinfo,
                                Callback<Response> cb);


    /**
     * Sends only the Authorization header, with no body, and expects the reply converted to an
     * org.json JSONObject rather than a raw Response.
     */
    @Deprecated
    @GET("/rest/loginuser")
    public void loginjson(@Header("Authorization") String authorization,
                          Callback<JSONObject> cb);


    /**
     * The caller builds the Authorization header value; deviceinfo goes as a form field beside it.
     */
    @FormUrlEncoded
    @POST("/rest/loginuser/3.1")
    public void login(@Header("Authorization") String authorization,
                      @Field("deviceinfo") String deviceinfo,
                      Callback<Response> cb);

    /**
     * Log-in with the login id and token an OTP check gave (onboarding).
     */
    @FormUrlEncoded
    @POST("/onboard/v1/user/login")
    public void loginNew(@Field("username") String loginId,
                         @Field("password") String token,
                         Callback<Response> cb);

    /**
     * Overloads the form-based changePassword below. This one authenticates with the Authorization
     * header, sends only the new password and uses its own path.
     */
    @FormUrlEncoded
    @POST("/rest/resetpwd")
    public void changePassword(@Header("Authorization") String basicAuth,
                               @Field("new_password") String new_password,
                               Callback<Response> cb);

    /**
     * Sends the new password together with a key field, the same field name that verifyOTP sends.
     */
    @FormUrlEncoded
    @POST("/notesv3/changepwd")
    public void changePasswordOTP(@Field("username") String userName,
                                  @Field("password") String password,
                                  @Field("key") String key,
                                  Callback<Response> cb);

    /**
     * Java picks this overload by its seven String fields. It authenticates through the user_id,
     * login_id and token fields rather than a header.
     */
    @FormUrlEncoded
    @POST("/notesv3/operate")
    public void changePassword(@Field("request") String request,
                               @Field("user_id") String userId,
                               @Field("deviceuniqid") String deviceuniqid,
                               @Field("version") String version,
                               @Field("login_id") String loginId,
                               @Field("token") String token,

                               @Field("new_password") String newPassword,
                               Callback<Response> cb);

    /**
     * All ten fields are Strings, so the compiler checks their count but not their order.
     * Swapping, for example, oldid and newid still compiles.
     */
    @FormUrlEncoded
    @POST("/notesv3/operate")
    public void logout(@Field("user_id") String userId,
                       @Field("token") String token,
                       @Field("login_id") String loginId,
                       @Field("request") String request,
                       @Field("version") String version,
                       @Field("oldid") String oldId,
                       @Field("newid") String newId,
                       @Field("type") String type,
                       @Field("deviceid") String deviceId,
                       @Field("deviceuniqid") String deviceuniqid,
                       Callback<Response> cb);

    /**
     * src is an int and is sent as its decimal text; notes is one string that the caller prepares.
     */
    @FormUrlEncoded
    @POST("/notesv3/operate")
    public void deleteScheduledNotes(@Field("request") String request,
                                     @Field("user_id") String userId,
                                     @Field("login_id") String loginId,
                                     @Field("token") String token,
                                     @Field("notes") String notes,
                                     @Field("src") int src,
                                     Callback<Response> cb);


    /**
     * Sends no token or user id, only the username.
     */
    @FormUrlEncoded
    @POST("/notesv3/requestotp")
    public void requestOTP(@Field("username") String phone,
                              Callback<Response> cb);

    /**
     * The OTP travels with a key field, and the reply arrives as a raw Response.
     */
    @FormUrlEncoded
    @POST("/notesv3/verifyotp")
    public void verifyOTP(@Field("username") String phone,
                            @Field("otp") String otp,
                            @Field("key") String key,
                            Callback<Response> cb);

    /**
     * Only the phone number is sent, and the answer arrives as a raw Response body.
     */
    @FormUrlEncoded
    @POST("/notes/phoneexists")
    public void checkPhoneAvailability(@Field("phoneno") String phoneNo,
                                       Callback<Response> cb);

    /**
     * Same as the phone check, with the email as the only field.
     */
    @FormUrlEncoded
    @POST("/notes/userexists")
    public void checkEmailAvailability(@Field("email") String email,
                                       Callback<Response> cb);

    /**
     * The whole sign-up payload travels as one data field, so its format is whatever the caller
     * builds.
     */
    @FormUrlEncoded
    @POST("/notesv3/signup")
    public void signup(@Field("data") String data,
                       Callback<Response> cb);

    @Deprecated
    @FormUrlEncoded
    @POST("/notes/forgotpwd")
    public void recoverPassword(@Field("username") String userName,
                                Callback<Response> cb);

    /**
     * The /notes/operate calls, unlike the /notesv3/operate ones, send no version field. Each
     * carries request, user_id and token.
     */
    @FormUrlEncoded
    @POST("/notes/operate")
    public void getTransactionStatus(@Field("request") String request,
                                     @Field("user_id") String userId,
                                     @Field("token") String token,
                                     @Field("txnid") String txnId,
                                     Callback<Response> cb);

    /**
     * status is an int sent as its decimal text.
     */
    @FormUrlEncoded
    @POST("/notes/operate")
    public void updateTransactionStatus(@Field("request") String request,
                                        @Field("user_id") String userId,
                                        @Field("token") String token,
                                        @Field("txnid") String txnId,
                                        @Field("status") int status,
                                        Callback<Response> cb);

    /**
     * Field order differs from the other operate calls: paymentinfo comes first, and requestid is
     * sent as well.
     */
    @FormUrlEncoded
    @POST("/notes/operate")
    public void getLinkandTransactionId(@Field("paymentinfo") String paymentInfo,
                                        @Field("request") String request,
                                        @Field("requestid") String requestId,
                                        @Field("user_id") String userId,
                                        @Field("token") String token,
                                        Callback<Response> cb);

    /**
     * Sends both login_id and user_id along with deviceuniqid and version.
     */
    @FormUrlEncoded
    @POST("/notesv3/operate")
    public void getAppStoreDetails(@Field("request") String request,
                                   @Field("version") String version,
                                   @Field("login_id") String loginId,
                                   @Field("user_id") String userId,
                                   @Field("token") String token,
                                   @Field("deviceuniqid") String deviceuniqid,
                                   Callback<Response> cb);



    /**
     * startdate and enddate are plain strings in whatever format the caller passes.
     */
    @FormUrlEncoded
    @POST("/notes/operate")
    public void getHistory(@Field("request") String request,
                           @Field("user_id") String userId,
                           @Field("token") String token,
                           @Field("startdate") String startdate,
                           @Field("enddate") String enddate,
                           Callback<Response> cb);

    /**
     * The answers travel as one data string, sent with the device's timezone and timezonediff as
     * strings.
     */
    @FormUrlEncoded
    @POST("/notesv3/operate")
    public void submitQuiz(@Field("request") String request,
                           @Field("version") String version,
                           @Field("user_id") String userId,
                           @Field("login_id") String loginId,
                           @Field("token") String token,
                           @Field("requestid") String requestid,
                           @Field("deviceuniqid") String deviceuniqid,
                           @Field("data") String data,
                           @Field("timezone") String timezone,
                           @Field("timezonediff") String timezonediff,
                           Callback<Response> cb);

    /**
     * The community and discussion calls each take one Gson JsonObject that the caller fills in.
     * The adapter sends it as the request body and converts the reply into a JsonObject.
     */
    @POST("/community/getcommunities")
    void getCommunities(@Body JsonObject apiParams,
                        Callback<JsonObject> callback);

    @POST("/community/getprofile")
    void getKnitProfile(@Body JsonObject apiParams,
                        Callback<JsonObject> callback);

    @POST("/community/getleaders")
    void getLeaders(@Body JsonObject apiParams,
                    Callback<JsonObject> callback);

    @POST("/community/getmembers")
    void getSubscribers(@Body JsonObject apiParams,
                        Callback<JsonObject> callback);

    @POST("/community/gettemplates")
    void getTemplates(@Body JsonObject apiParams,
                      Callback<JsonObject> callback);

    @POST("/discussion/getdiscussion")
    void getDiscussion(@Body JsonObject apiParams,
                       Callback<JsonObject> callback);

    @POST("/discussion/getdiscussions")
    void getDiscussions(@Body JsonObject apiParams,
                        Callback<JsonObject> callback);

    @POST("/discussion/getreplies")
    void getReplies(@Body JsonObject apiParams,
                    Callback<JsonObject> callback);

    @POST("/discussion/read")
    void doRead(@Body JsonObject apiParams,
                Callback<JsonObject> callback);

    @POST("/discussion/subscribe")
    void doSubscribe(@Body JsonObject apiParams,
                     Callback<JsonObject> callback);

    @POST("/discussion/upvote")
    void doUpvote(@Body JsonObject apiParams,
                  Callback<JsonObject> callback);

    @POST("/discussion/downvote")
    void doDownvote(@Body JsonObject apiParams,
                    Callback<JsonObject> callback);

    @POST("/discussion/postdiscussion")
    void postDiscussion(@Body JsonObject apiParams,
                        Callback<JsonObject> callback);

    @POST("/discussion/postreply")
    void postReply(@Body JsonObject apiParams,
                   Callback<JsonObject> callback);

    /**
     * One fixed path for any JsonObject body the caller builds.
     */
    @POST("/httpconverted/")
    void convertedHTTPCall(@Body JsonObject apiParams,
                           Callback<JsonObject> callback);

    @Multipart
    @POST("/discussion/addattachment")
    void addAttachment(@Part("loginid") String loginId,
                       @Part("token") String token,
                       @Part("attachtype") int attachtype,
                       @Part("discussid") String discussid,
                       @Part("requestid") String requestid,
                       @Part("attachment") TypedFile attachment,
                       Callback<JsonObject> callback);

    /**
     * Takes a MultipartTypedOutput that the caller has already filled with every part, text and
     * file alike, so no parts are declared here.
     */
    @POST("/discussion/postdiscussionwithattachments")
    void createDiscussionWithAttachments(@Body MultipartTypedOutput output,
                                         Callback<JsonObject> callback);

    /**
     * Same multipart form as above, posted to the reply path.
     */
    @POST("/discussion/postreplywithattachments")
    void createReplyWithAttachments(@Body MultipartTypedOutput output,
                                    Callback<JsonObject> callback);

    /**
     * A contest (or class activity) submission: the uploaded media's key and who sent it.
     */
    @POST("/iam/v1/el/submissions")
    void submitSubmissions(@Header("X-Login") String loginId,
                           @Header("X-Token") String token,
                           @Body SubmissionModel submission,
                           Callback<JsonObject> cb);

    /*
     * JSON services (payments, profile numbers, verification, English lab reports). Each is
     * authorised by the X-Login (login id) and X-Token (token) headers of the log-in session.
     */

    @GET("/payments/v1/events")
    void getPaymentEvents(@Header("X-Login") String loginId, @Header("X-Token") String token,
                          @Query("userId") String userId, Callback<JsonObject> cb);

    /**
     * A GET whose studentId and source become query parameters.
     */
    @GET("/payments/v1/details")
    void getPaymentDetails(@Header("X-Login") String loginId, @Header("X-Token") String token,
                           @Query("studentId") String studentId, @Query("source") String source,
                           Callback<JsonObject> cb);

    /**
     * The adapter's converter serialises the order model into the JSON body.
     */
    @POST("/payments/v1/order")
    void generateOrder(@Header("X-Login") String loginId, @Header("X-Token") String token,
                       @Body GenerateOrderRequestModel order, Callback<JsonObject> cb);

    @POST("/payments/v1/status")
    void sendPaymentStatus(@Header("X-Login") String loginId, @Header("X-Token") String token,
                           @Body PaymentStatusRequestModel status, Callback<JsonObject> cb);

    /**
     * orderId fills the {orderId} segment, and the reply is still converted into a JsonObject.
     */
    @GET("/payments/v1/invoice/{orderId}")
    void downloadInvoice(@Header("X-Login") String loginId, @Header("X-Token") String token,
                         @Path("orderId") String orderId, Callback<JsonObject> cb);

    @GET("/payments/v1/history")
    void getPaymentHistory(@Header("X-Login") String loginId, @Header("X-Token") String token,
                           @Query("studentId") String studentId, Callback<JsonObject> cb);

    /**
     * The Map body becomes a flat JSON object of string keys and values; the caller decides which
     * keys it holds.
     */
    @POST("/profile/v1/number/otp/send")
    void sendOtpForAddOrDeleteNumber(@Header("X-Login") String loginId, @Header("X-Token") String token,
                                     @Body Map<String, String> body, Callback<JsonObject> cb);

    @POST("/profile/v1/number/otp/verify")
    void verifyOtpForAddOrDeleteNumber(@Header("X-Login") String loginId, @Header("X-Token") String token,
                                       @Body Map<String, String> body, Callback<JsonObject> cb);

    /**
     * Add and delete share AddOrDeleteRequestModel and differ only in path.
     */
    @POST("/profile/v1/number/add")
    void addNumber(@Header("X-Login") String loginId, @Header("X-Token") String token,
                   @Body AddOrDeleteRequestModel request, Callback<JsonObject> cb);

    @POST("/profile/v1/number/delete")
    void deleteNumber(@Header("X-Login") String loginId, @Header("X-Token") String token,
                      @Body AddOrDeleteRequestModel request, Callback<JsonObject> cb);

    /**
     * userId goes into the path while the map body carries the other values.
     */
    @POST("/verification/v1/{userId}/otp/send")
    void sendOTPForL2(@Header("X-Login") String loginId, @Header("X-Token") String token,
                      @Path("userId") String userId, @Body Map<String, String> body, Callback<JsonObject> cb);

    /**
     * Takes nothing beyond the session headers.
     */
    @GET("/verification/v1/document/status")
    void getDocumentVerificationStatus(@Header("X-Login") String loginId, @Header("X-Token") String token,
                                       Callback<JsonObject> cb);

    /**
     * type is sent as a text part beside the file part.
     */
    @Multipart
    @POST("/verification/v1/document/upload")
    void uploadImage(@Header("X-Login") String loginId, @Header("X-Token") String token,
                     @Part("type") String type, @Part("file") TypedFile file, Callback<JsonObject> cb);

    @POST("/verification/v1/{userId}/document")
    void sendFileNameToServer(@Header("X-Login") String loginId, @Header("X-Token") String token,
                              @Path("userId") String userId, @Body Map<String, String> body, Callback<JsonObject> cb);

    /**
     * Sends only X-Token, without X-Login.
     */
    @GET("/iam/v1/el/report/{divId}/summary")
    void getDivSummaryData(@Header("X-Token") String token, @Path("divId") String divId,
                           @Query("userId") String userId, Callback<JsonObject> cb);

    /**
     * Sends no X-Login or X-Token. It sends X-Showcase-Type and X-Server-Url headers instead, and
     * userId is an int query value.
     */
    @GET("/iam/v1/el/report/{orgId}/details")
    void getDetailData(@Header("X-Showcase-Type") String showCaseType, @Header("X-Server-Url") String serverUrl,
                       @Path("orgId") String orgId, @Query("userId") int userId,
                       @Query("grades") List<Integer> grades, Callback<JsonObject> cb);

    /**
     * Sends no headers at all. year, startFrom and pageSize are ints, and studentWise and quarter
     * are strings, all as query parameters.
     */
    @GET("/iam/v1/el/report/classgroup/{classGroupId}")
    void getDetailClassGroupData(@Path("classGroupId") String classGroupId, @Query("year") int year,
                                 @Query("studentWise") String studentWise, @Query("startFrom") int startFrom,
                                 @Query("pageSize") int pageSize, @Query("quarter") String quarter,
                                 Callback<JsonObject> cb);

    /**
     * Same shape as sendOTPForL2, except that the path takes l2Id.
     */
    @POST("/verification/v1/{l2Id}/otp/verify")
    void verifyOTPForL2(@Header("X-Login") String loginId, @Header("X-Token") String token,
                        @Path("l2Id") String l2Id, @Body Map<String, String> body, Callback<JsonObject> cb);

    /**
     * Texts of a content key (e.g. "limitedAccess") in the user's languages.
     */
    @GET("/onboard/v1/content/{contentKey}")
    void getLanguage(@Path("contentKey") String contentKey, @Header("X-Login") String loginId,
                     @Header("X-Token") String token, Callback<JsonObject> cb);

    /**
     * This call and the next send no session headers; mobile goes as "true" or "false".
     */
    @GET("/zoom/v1/meeting/{meetingId}")
    void getZoomMeetingIdAndPass(@Path("meetingId") String meetingId, @Query("studentId") String studentId,
                                 @Query("mobile") boolean mobile, Callback<JsonObject> cb);

    @GET("/zoom/v1/recording/{rcId}")
    void getRcZoomMeetingIdAndPass(@Path("rcId") String rcId, @Query("studentId") String studentId,
                                   @Query("mobile") boolean mobile, Callback<JsonObject> cb);

    /**
     * A "write to us" support message with the device details.
     */
    @POST("/support/v1/request")
    void sendSupportData(@Body HelpAndSupportRequestClass request, Callback<JsonObject> cb);
}
