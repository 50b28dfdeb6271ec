/*
 * Declares the HTTP calls the quiz client makes, in the shape Kotlin gives suspend functions: each
 * method ends with a Continuation and returns Object, so coroutine callers get a Retrofit Response
 * and can read its status code and body. The quiz, attempt and audio calls carry a header map
 * built by the caller. The speech call instead sends its key as a query parameter to an absolute
 * URL, which Retrofit uses in place of the base URL.
 */
package com.drarobex.quiz.data.api;

import com.drarobex.quiz.data.model.QuestionSubmitDataResp;
import com.drarobex.quiz.data.model.QuizAudioRespDataEntity;
import com.drarobex.quiz.data.model.QuizEndResultModel;
import com.drarobex.quiz.data.model.QuizQuestionDataReqObj;
import com.drarobex.quiz.data.model.QuizQuestionResultModel;
import com.drarobex.quiz.data.model.QuizStartModel;
import com.drarobex.quiz.data.model.QuizSubmitBodyDataObj;
import com.drarobex.quiz.data.model.SendResultDataReqObj;
import com.drarobex.quiz.data.model.SendResultResultModel;
import com.drarobex.quiz.data.model.TextToSpeechRequestModel;
import com.drarobex.quiz.data.model.TextToSpeechResponse;

import java.util.HashMap;

import kotlin.coroutines.Continuation;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RetrofitApiService {
    /**
     * The quiz id fills the path segment, and the request object is serialized as the body by the
     * configured converter.
     */
    @POST("v1/quiz/{quizId}/start")
    Object startQuiz(@Path("quizId") int quizId, @Body QuizQuestionDataReqObj body,
                     @HeaderMap HashMap<String, String> headers,
                     Continuation<? super Response<QuizQuestionResultModel>> continuation);

    /**
     * A null configId makes Retrofit leave the query parameter out rather than send an empty
     * value.
     */
    @GET("v1/quiz/{quizId}")
    Object getQuiz(@Path("quizId") int quizId, @Query("configId") String configId,
                   @HeaderMap HashMap<String, String> headers,
                   Continuation<? super Response<QuizStartModel>> continuation);
    /**
     * The summary sits under the v2 prefix while start and fetch use v1, so the version must stay
     * part of each path.
     */
    @GET("v2/quiz/attempt/{attemptId}/summary")
    Object getAttemptSummary(@Path("attemptId") int attemptId, @Query("configId") String configId,
                             @HeaderMap HashMap<String, String> headers,
                             Continuation<? super Response<QuizEndResultModel>> continuation);

    /**
     * Headers come first here, unlike the other calls; Retrofit binds arguments by annotation, so
     * the order matters only to callers.
     */
    @POST("v1/quiz/attempt/{attemptId}/send-result")
    Object sendResult(@HeaderMap HashMap<String, String> headers,
                      @Path("attemptId") int attemptId,
                      @Body SendResultDataReqObj response,
                      Continuation<? super Response<SendResultResultModel>> continuation);


    @Multipart
    @POST("v2/audio/analysis")
    Object uploadAudioAnalysis(@Part MultipartBody.Part audioFile,
                               @PartMap HashMap<String, RequestBody> params,
                               @HeaderMap HashMap<String, String> headers,
                               Continuation<? super Response<QuizAudioRespDataEntity>> continuation);

    /**
     * Posts the answers for one attempt, which is picked out by the attempt id in the path.
     */
    @POST("v2/quiz/attempt/{quizAttemptId}")
    Object submitQuizAttempt(@Path("quizAttemptId") int quizAttemptId,
                             @Body QuizSubmitBodyDataObj quizSubmitBodyDataObj,
                             @HeaderMap HashMap<String, String> headers,
                             Continuation<? super Response<QuestionSubmitDataResp>> continuation);

    // Use the full Google TTS API endpoint
    @POST("https://texttospeech.googleapis.com/v1/text:synthesize")
    Object synthesizeSpeech(@Query("key") String apiKey,
                            @Body TextToSpeechRequestModel request,
                            Continuation<? super Response<TextToSpeechResponse>> continuation);
}
