/*
 * Gives callers one object for reaching the quiz endpoints. Every method looks up the Retrofit
 * service through QuizAPI.Companion.getApiService() on each call. It then forwards its arguments
 * and the coroutine Continuation unchanged. The returned Object is therefore whatever the suspend
 * call yields: either the Response or the coroutine suspension marker while the request is in
 * flight. The class keeps no state of its own.
 */
package com.drarobex.quiz.data.repository;

import com.drarobex.quiz.data.api.QuizAPI;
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

public final class QuestionRepo {

     /**
      * The continuation must be the calling coroutine's own, because it is handed straight to
      * Retrofit, which resumes it when the response arrives.
      */
     public final Object startQuiz(int quizID, QuizQuestionDataReqObj questionGetData, HashMap<String, String> headers, Continuation<? super Response<QuizQuestionResultModel>> continuation) {
        return QuizAPI.Companion.getApiService().startQuiz(quizID, questionGetData, headers, continuation);
    }

     /**
      * configID may be null, in which case the request carries no configId query.
      */
     public final Object getQuiz(int quizID, String configID, HashMap<String, String> headers, Continuation<? super Response<QuizStartModel>> continuation) {
        return QuizAPI.Companion.getApiService().getQuiz(quizID, configID, headers, continuation);
    }

     public final Object getAttemptSummary (int attemptId, String configId, HashMap<String, String> headers, Continuation<? super Response<QuizEndResultModel>> continuation) {
        return QuizAPI.Companion.getApiService().getAttemptSummary(attemptId, configId, headers, continuation);
    }

     /**
      * Keeps the service's order with headers first, while the other methods take headers after
      * the ids and bodies.
      */
     public final Object sendResult(HashMap<String, String> headers,
                       int attemptId,
                       SendResultDataReqObj sendResultDataReqObj,
                       Continuation<? super Response<SendResultResultModel>> continuation) {
        return QuizAPI.Companion.getApiService().sendResult(headers, attemptId, sendResultDataReqObj, continuation);
    }

    public final Object uploadAudioAnalysis(MultipartBody.Part part, HashMap<String, RequestBody> map, HashMap<String, String> headers, Continuation<? super Response<QuizAudioRespDataEntity>> continuation) {
        return QuizAPI.Companion.getApiService().uploadAudioAnalysis(part, map, headers, continuation);
    }

    /**
     * The first argument becomes the quizAttemptId path segment of the submit URL, so it must hold
     * an attempt id.
     */
    public final Object submitQuizAttempt(int quizId, QuizSubmitBodyDataObj quizSubmitBody, HashMap<String, String> headers, Continuation<? super Response<QuestionSubmitDataResp>> continuation) {
        return QuizAPI.Companion.getApiService().submitQuizAttempt(quizId, quizSubmitBody, headers, continuation);
    }
     /**
      * Takes no header map, because the key goes as a query parameter to the absolute speech URL.
      */
     public final Object synthesizeSpeech(String apiKey, TextToSpeechRequestModel request, Continuation<? super Response<TextToSpeechResponse>> continuation) {
        return QuizAPI.Companion.getApiService().synthesizeSpeech(apiKey, request, continuation);
    }
}
