/*
 * Holds, across configuration changes, the state that StartActivity and its question pages share.
 * questionMap lets a page find its question by string id. saveSubmission writes each answer to the
 * local quizSubmitDao table on the IO dispatcher and records the write's Job. submitAttempt waits
 * for those jobs, rebuilds the answers from the table, sends them, and posts LOADING and then
 * SUCCESS or ERROR to submitResult, which StartActivity observes.
 */
package com.drarobex.quiz.ui.quizStart

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.drarobex.quiz.data.model.QuestionDataModel
import com.drarobex.quiz.data.model.QuestionSubmitDataResp
import com.drarobex.quiz.data.model.QuizSubmitBodyDataObj
import com.drarobex.quiz.data.model.QuizSubmitObj
import com.drarobex.quiz.data.repository.QuestionRepo
import com.drarobex.quiz.database.AppDataBase
import com.drarobex.quiz.database.table.QuizDataSubmitTableEntity
import com.drarobex.quiz.utils.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The questions of the running attempt, shared by the host and its question screens (keyed by
 * question id), the answers kept on the device, and the attempt's submission.
 */
class StartActivityViewModel : ViewModel() {

    private val repository = QuestionRepo()

    val questionMap = MutableLiveData<HashMap<String, QuestionDataModel>>()

    val submitResult = MutableLiveData<Resource<QuestionSubmitDataResp>>()

    /** Answers still being written; the submission waits for them. */
    private val saving = ArrayList<Job>()

    fun setQuestions(questions: List<QuestionDataModel>) {
        val map = HashMap<String, QuestionDataModel>()
        // If two questions share an id, the later one replaces the earlier in the map.
        questions.forEach { map[it.questionId.toString()] = it }
        questionMap.value = map
    }

    /** Keeps the answer in the local store (replacing an earlier answer to the same question). */
    fun saveSubmission(context: Context, attemptId: Int, submitObj: QuizSubmitObj) {
        val dao = AppDataBase.getDatabase(context).quizSubmitDao()
        // The launched Job is kept so that submitAttempt can join it before reading the table.
        saving += viewModelScope.launch(Dispatchers.IO) {
            dao.insert(
                QuizDataSubmitTableEntity(
                    submitObj.quizQuestionId, attemptId, submitObj.answer.joinToString(","),
                    submitObj.attempts, System.currentTimeMillis()
                )
            )
        }
    }

    /** Sends the kept answers of the attempt to the server. */
    fun submitAttempt(
        context: Context, attemptId: Int, loginId: String, token: String, headers: HashMap<String, String>
    ) {
        // LOADING is posted before any work so the host can show progress at once.
        submitResult.postValue(Resource.loading(null))
        val dao = AppDataBase.getDatabase(context).quizSubmitDao()
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // Iterating a copy avoids walking the list while saveSubmission appends to it from
                // the main thread. Joining ensures the last answer is in the table before it is
                // read.
                saving.toList().forEach { it.join() }
                val submissions = ArrayList<QuizSubmitObj>()
                dao.getSubmissions(attemptId).forEach { entity ->
                    val answer = ArrayList<Int>()
                    // Empty pieces are dropped, so a stored empty string gives an empty list and
                    // "2,5" gives [2, 5]. A non-numeric piece throws and lands in the catch.
                    entity.answer.split(",").filter { it.isNotEmpty() }.forEach { answer.add(it.toInt()) }
                    submissions.add(QuizSubmitObj(entity.attempts, entity.quizQuestionId, answer))
                }
                val body = QuizSubmitBodyDataObj(attemptId, loginId, token, true, submissions)
                val response = repository.submitQuizAttempt(attemptId, body, headers)
                val result = response.body()
                // Success needs an HTTP 2xx response, a parsed body and that body's ok flag.
                // Otherwise the body's err, or failing that the HTTP status message, is posted
                // along with the body.
                if (response.isSuccessful && result != null && result.ok) {
                    submitResult.postValue(Resource.success(result))
                } else {
                    submitResult.postValue(Resource.error(result?.err ?: response.message(), result))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Any exception from the database, the parsing or the network posts an empty
                // message, which the host turns into the unable_to_connect text.
                submitResult.postValue(Resource.error("", null))
            }
        }
    }
}
