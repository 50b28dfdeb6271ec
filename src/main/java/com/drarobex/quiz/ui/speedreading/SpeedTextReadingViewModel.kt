/*
 * Runs a text-to-speech request through QuestionRepo and reports its progress on a single
 * LiveData. LOADING is posted first, then SUCCESS with the body and message, or ERROR with a
 * message and no data. The request runs in viewModelScope, so it is cancelled when the ViewModel
 * is cleared.
 */
package com.drarobex.quiz.ui.speedreading

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.drarobex.quiz.data.model.TextToSpeechRequestModel
import com.drarobex.quiz.data.model.TextToSpeechResponse
import com.drarobex.quiz.data.repository.QuestionRepo
import com.drarobex.quiz.utils.Resource
import com.drarobex.quiz.utils.Status
import kotlinx.coroutines.launch

class SpeedTextReadingViewModel : ViewModel() {
    private var questionRepo: QuestionRepo = QuestionRepo()
    private val resultLiveData = MutableLiveData<Resource<TextToSpeechResponse>>()

    /**
     * Observers receive the latest Resource posted here.
     */
    fun getResultLiveData(): MutableLiveData<Resource<TextToSpeechResponse>> {
        return resultLiveData
    }

    fun textToSpeech(apiKey: String,
                     textToSpeechRequestModel: TextToSpeechRequestModel) {
        // postValue may merge values posted close together, so an observer can see the final
        // result without ever seeing LOADING.
        resultLiveData.postValue(Resource(Status.LOADING, null, null))
        viewModelScope.launch {
            try {
                val response = questionRepo.synthesizeSpeech(apiKey, textToSpeechRequestModel)
                // A non-success HTTP status goes to the else branch and becomes ERROR with the
                // response message.
                if (response.isSuccessful) {
                    resultLiveData.postValue(Resource(Status.SUCCESS, response.body(), response.message()))
                } else {
                    resultLiveData.postValue(
                        Resource(
                            Status.ERROR,
                            null,
                            response.message()
                        )
                    )
                }
            } catch (e: Exception) {
                // Network and parsing failures end here. The message may be null, so observers
                // must handle ERROR without text.
                resultLiveData.postValue(Resource(Status.ERROR, null, e.message))
            }
        }
    }
}
