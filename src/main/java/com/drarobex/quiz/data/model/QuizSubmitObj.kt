/*
 * One question's submission: an attempt count, the question id and a list of integer answers,
 * keyed for Gson.
 */
package com.drarobex.quiz.data.model

import com.google.gson.annotations.SerializedName

data class QuizSubmitObj( @SerializedName("attempts")
val attempts: Int,
                          @SerializedName("quizQuestionId")
                          val quizQuestionId : Int,
                          @SerializedName("answer")
                          val answer: ArrayList<Int>)
