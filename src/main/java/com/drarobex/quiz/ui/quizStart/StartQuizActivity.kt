/*
 * Builds the request object from the login id and the intent extras, then loads the quiz details
 * at once to fill in the title, instruction and picture. Start sends the same request object to
 * begin an attempt. On success it opens StartActivity with the result, request object, quiz id and
 * config id, then finishes. Both calls run in lifecycleScope behind the base progress dialog and
 * report failures in a snackbar on quizStartRoot.
 */
package com.drarobex.quiz.ui.quizStart

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.drarobex.notes.commons.database.model.NoteUtils
import com.drarobex.quiz.R
import com.drarobex.quiz.constant.BundleConstant
import com.drarobex.quiz.data.model.QuizQuestionDataReqObj
import com.drarobex.quiz.data.model.QuizQuestionResultModel
import com.drarobex.quiz.data.model.QuizStartModel
import com.drarobex.quiz.data.repository.QuestionRepo
import com.drarobex.quiz.ui.BaseActivity
import com.drarobex.quiz.utils.QuizUtil
import kotlinx.coroutines.launch

/**
 * Entry of a quiz (extras TOKEN, DEVICE_ID, TITLE, USER_ID, QUIZ_ID, CONFIG_ID): shows the quiz's
 * name, picture and instruction; Start begins an attempt and opens its questions.
 */
class StartQuizActivity : BaseActivity() {

    private val repository = QuestionRepo()
    private lateinit var questionData: QuizQuestionDataReqObj
    /**
     * Both values are read lazily from the intent: the quiz id defaults to 0 when absent, and a
     * missing config id stays null and is passed on as null.
     */
    private val quizId: Int by lazy { intent.getIntExtra(BundleConstant.QUIZ_ID, 0) }
    private val configId: String? by lazy { intent.getStringExtra(BundleConstant.CONFIG_ID) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.quiz_start_layout)
        // Missing extras become empty strings, so the headers and the request never carry nulls.
        questionData = QuizQuestionDataReqObj(
            NoteUtils.getLoginId(this) ?: "",
            intent.getStringExtra(BundleConstant.TOKEN) ?: "",
            intent.getStringExtra(BundleConstant.DEVICE_ID) ?: "",
            intent.getStringExtra(BundleConstant.USER_ID) ?: "",
            intent.getStringExtra(BundleConstant.TITLE) ?: ""
        )
        // The TITLE extra is shown until the loaded quiz name replaces it.
        findViewById<TextView>(R.id.tvQuizTitle)!!.text = questionData.title
        findViewById<Button>(R.id.btnStartQuiz)!!.setOnClickListener { startAttempt() }
        loadQuiz()
    }

    /**
     * The headers are rebuilt on each call from questionData's token, device id and user id.
     */
    private fun headers() = QuizUtil.getHeaders(questionData.token, questionData.deviceId, questionData.userId)

    private fun loadQuiz() {
        showProgress()
        lifecycleScope.launch {
            try {
                val response = repository.getQuiz(quizId, configId, headers())
                // Progress is hidden before the response is inspected, covering both the success
                // and error branches; the catch hides it for thrown failures.
                hideProgress()
                val quiz = response.body()
                // The quiz is shown only when the HTTP call succeeded, the body parsed and its ok
                // flag is set. Otherwise the body's err, or the HTTP status message, is shown.
                if (response.isSuccessful && quiz != null && quiz.ok) {
                    val data = quiz.quizStartDataModel
                    findViewById<TextView>(R.id.tvQuizTitle)!!.text = data.name
                    findViewById<TextView>(R.id.tvInstruction)!!.text = data.instruction.text
                    // An empty image string skips the load, so the ImageView keeps whatever the
                    // layout gave it.
                    if (data.image.isNotEmpty()) {
                        Glide.with(this@StartQuizActivity).load(data.image).into(findViewById<ImageView>(R.id.ivQuizImage)!!)
                    }
                } else {
                    showError(quiz?.err ?: response.message())
                }
            } catch (e: Exception) {
                e.printStackTrace()
                hideProgress()
                // Passing null makes the snackbar fall back to the unable_to_connect text.
                showError(null)
            }
        }
    }

    private fun startAttempt() {
        showProgress()
        lifecycleScope.launch {
            try {
                // questionData itself is the request body for starting the attempt.
                val response = repository.startQuiz(quizId, questionData, headers())
                hideProgress()
                val result = response.body()
                if (response.isSuccessful && result != null && result.ok) {
                    val intent = Intent(this@StartQuizActivity, StartActivity::class.java)
                    // The result travels whole as a Parcelable extra; StartActivity reads its
                    // questions and attempt id from it.
                    intent.putExtra(StartActivity.EXTRA_QUIZ_RESULT, result)
                    intent.putExtra(BundleConstant.QUESTION_DATA, questionData)
                    intent.putExtra(BundleConstant.QUIZ_ID, quizId)
                    intent.putExtra(BundleConstant.CONFIG_ID, configId)
                    startActivity(intent)
                    // Finishing removes this entry screen, so going back from the questions does
                    // not return here.
                    finish()
                } else {
                    showError(result?.err ?: response.message())
                }
            } catch (e: Exception) {
                e.printStackTrace()
                hideProgress()
                showError(null)
            }
        }
    }

    private fun showError(message: String?) {
        QuizUtil.showSnackbar(findViewById(R.id.quizStartRoot)!!, QuizUtil.getErrorMessage(message, this))
    }
}
