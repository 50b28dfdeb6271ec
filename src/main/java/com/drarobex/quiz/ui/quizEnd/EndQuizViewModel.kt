/*
 * Runs two network calls for the end-of-quiz screen, an attempt summary fetch and a result
 * submission, and reports each through its own LiveData of Resource. Each call posts loading and
 * then success or error from an IO coroutine, and afterwards replaces the LiveData field with a
 * fresh instance. Observers of one instance therefore see a single request's outcome, and must
 * read the getter again after starting a new call to follow it.
 */
package com.drarobex.quiz.ui.quizEnd

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.drarobex.quiz.data.model.QuizEndResultModel
import com.drarobex.quiz.data.model.SendResultDataReqObj
import com.drarobex.quiz.data.model.SendResultResultModel
import com.drarobex.quiz.data.repository.QuestionRepo
import com.drarobex.quiz.utils.Resource

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EndQuizViewModel : ViewModel() {

    private val repository = QuestionRepo()


    /**
     * Reassigned after every request, so holders of the old reference keep only its last posted
     * value.
     */
    private var quizEndResult = MutableLiveData<Resource<QuizEndResultModel>>()
    private var sendResultResult = MutableLiveData<Resource<SendResultResultModel>>()

    /**
     * Runs only after the final value is posted, so the outgoing instance keeps the outcome for
     * its observers.
     */
    private fun resetQuizEndResult() {
        quizEndResult = MutableLiveData<Resource<QuizEndResultModel>>()
    }

    private fun resetSendResultResult() {
        sendResultResult = MutableLiveData<Resource<SendResultResultModel>>()
    }

    fun getQuizEnd(Id: Int,configId:String,headers:HashMap<String,String>) {
        // postValue hands each value to the main thread, and values posted before it runs are
        // merged, so an observer may see only the final one.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                getQuizEndResult().postValue(Resource.loading(null))

                val response = repository.getAttemptSummary(Id,configId,headers)

                //successful
                if (response.isSuccessful) {
                    // A null body makes this cast throw, and the catch below turns that into an
                    // error with an empty message.
                    val result = response.body() as QuizEndResultModel
                    // A successful HTTP reply can still carry a failed result, which is posted as
                    // an error with the body attached.
                    if (result.isSuccess()) {
                        getQuizEndResult().postValue(Resource.success(result))
                    } else {
                        getQuizEndResult().postValue(Resource.error(response.message(), result))
                    }

                    //un successful
                } else {
                    getQuizEndResult().postValue(Resource.error(response.message(), response.body()))
                }

                resetQuizEndResult()
            } catch (e: Exception) {
                e.printStackTrace()
                // The error goes to the instance that received loading, as the result does above.
                getQuizEndResult().postValue(
                    Resource.error(
                        "",
                        null
                    )
                )
                resetQuizEndResult()
            }
        }
    }

    /**
     * Returns whichever instance is current, which is a new, empty one once a request has
     * finished.
     */
    fun getQuizEndResult(): MutableLiveData<Resource<QuizEndResultModel>> {
        return quizEndResult
    }

    fun getSendResultResult(): MutableLiveData<Resource<SendResultResultModel>> {
        return sendResultResult
    }

    fun sendResult(headers:HashMap<String,String>,Id:Int,sendResultDataReqObj:SendResultDataReqObj) {
        // Unlike getQuizEnd, loading is posted here on the caller's thread, to the instance
        // current when the call is made.
        sendResultResult.postValue(Resource.loading(null))
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val response = repository.sendResult(headers,Id,sendResultDataReqObj)
                if (response.isSuccessful) {
                    val result = response.body() as SendResultResultModel
                    // getOk() decides success here as isSuccess() does for the summary.
                    if (result.getOk()) {
                        getSendResultResult().postValue(Resource.success(result))
                    } else {
                        getSendResultResult().postValue(
                            Resource.error(
                                response.message(),
                                result
                            )
                        )
                    }
                } else {
                    getSendResultResult().postValue(
                        Resource.error(
                            response.message(),
                            response.body()
                        )
                    )
                }
                resetSendResultResult()
            } catch (e: Exception) {
                e.printStackTrace()
                getSendResultResult().postValue(
                    Resource.error(
                        "",
                        null
                    )
                )
                resetSendResultResult()
            }
        }
    }
}
