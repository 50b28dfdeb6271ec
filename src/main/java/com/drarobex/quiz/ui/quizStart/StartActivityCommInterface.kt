package com.drarobex.quiz.ui.quizStart

import com.drarobex.quiz.data.model.QuizSubmitObj

/**
 * What a question screen tells its host: the answer to keep, whether it was right, and that the
 * next question may come.
 */
interface StartActivityCommInterface {
    fun onAnswerSubmitted(quizSubmitObj: QuizSubmitObj)
    fun onAnswerResult(isCorrect: Boolean)
    fun moveToNextQuestion()
}
