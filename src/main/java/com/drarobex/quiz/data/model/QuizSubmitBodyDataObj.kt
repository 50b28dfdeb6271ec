/*
 * Request body for submitting quiz answers: one attempt id, login id, token, end flag and a
 * mutable list of per-question submissions, serialised by Gson under the SerializedName keys.
 */
package com.drarobex.quiz.data.model

import com.google.gson.annotations.SerializedName

data class QuizSubmitBodyDataObj(@SerializedName("quizAttemptId")
                                 val quizAttemptId : Int,
                                 @SerializedName("loginId")
                                 val loginId : String,
                                 @SerializedName("token")
                                 val token : String,
                                 @SerializedName("endQuiz")
                                 val endQuiz: Boolean,
                                 @SerializedName("submissions")
                                 var submissions : ArrayList<QuizSubmitObj>)
