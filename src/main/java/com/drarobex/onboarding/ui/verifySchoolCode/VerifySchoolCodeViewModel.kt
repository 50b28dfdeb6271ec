/*
 * Exposes two request flows, a language list and a school code check, each through its own
 * LiveData of Resource states. Each call posts a loading state, runs the repository call in
 * viewModelScope, then posts success when the model's ok flag is true, or failure carrying its err
 * and the model otherwise. A GenericError posts failure with an empty message and no data. After
 * every result the LiveData property is replaced with a fresh instance, so a screen must observe
 * the current instance before each call, and observing again later does not replay an old result.
 */
package com.drarobex.onboarding.ui.verifySchoolCode

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.drarobex.onboarding.data.remote.ResultWrapper
import com.drarobex.onboarding.data.repository.UserRepository
import com.drarobex.onboarding.model.SelectLanguageModel
import com.drarobex.onboarding.model.VerifySchoolCodeModel
import com.drarobex.onboarding.utils.Resource
import kotlinx.coroutines.launch

class VerifySchoolCodeViewModel(
    private val userRepository: UserRepository
) : ViewModel() {

    var languageLiveData: MutableLiveData<Resource<SelectLanguageModel>> = MutableLiveData()
        private set

    var schoolCodeLiveData: MutableLiveData<Resource<VerifySchoolCodeModel>> = MutableLiveData()
        private set

    private fun renewLanguageLiveData() {
        languageLiveData = MutableLiveData()
    }

    private fun renewSchoolCodeLiveData() {
        schoolCodeLiveData = MutableLiveData()
    }

    fun fetchLanguage(type: String, headerMap: HashMap<String, String>) {
        languageLiveData.postValue(Resource.loading(null))
        viewModelScope.launch {
            val result = userRepository.getLanguage(type, headerMap)
            when (result) {
                is ResultWrapper.Success -> {
                    val models = result.value as SelectLanguageModel
                    if (models.ok) {
                        languageLiveData.postValue(Resource.success(models))
                    } else {
                        languageLiveData.postValue(Resource.failure(models.err, models))
                    }

                    // Swapping the instance after posting keeps the result on the old LiveData for
                    // its current observers, while a later observer of the property starts from an
                    // empty instance instead of receiving this result again.
                    renewLanguageLiveData()
                }
                is ResultWrapper.GenericError -> {
                    // The empty message lets getErrorMessageOrDefault substitute the generic error
                    // string when the screen shows this failure.
                    languageLiveData.postValue(Resource.failure("", null))
                    renewLanguageLiveData()
                }
            }
        }
    }

    fun verifySchoolCode(schoolCode: String, headerMap: HashMap<String, String>) {
        schoolCodeLiveData.postValue(Resource.loading(null))
        viewModelScope.launch {
            val result = userRepository.verifySchoolCode(schoolCode, headerMap)
            when (result) {
                is ResultWrapper.Success -> {
                    val models = result.value as VerifySchoolCodeModel
                    if (models.ok) {
                        schoolCodeLiveData.postValue(Resource.success(models))
                    } else {
                        schoolCodeLiveData.postValue(Resource.failure(models.err, models))
                    }

                    renewSchoolCodeLiveData()
                }
                is ResultWrapper.GenericError -> {
                    schoolCodeLiveData.postValue(Resource.failure("", null))
                    renewSchoolCodeLiveData()
                }
            }
        }
    }

}
