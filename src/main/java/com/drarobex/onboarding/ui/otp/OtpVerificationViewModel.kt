/*
 * Runs the send-OTP and verify-OTP requests through UserRepository in viewModelScope and reports
 * each one as a Resource on its own LiveData. LOADING is posted first, then SUCCESS or ERROR. A
 * response counts as success only when its ok flag is set; otherwise its err text becomes the
 * message. After posting a result, each method replaces its LiveData property with a fresh
 * instance, so an observer that wants the next request's states has to read the property again.
 */
package com.drarobex.onboarding.ui.otp

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.drarobex.onboarding.data.remote.ResultWrapper
import com.drarobex.onboarding.data.repository.UserRepository
import com.drarobex.onboarding.model.SendOtpRespModel
import com.drarobex.onboarding.model.VerifyOtpRespModel
import com.drarobex.onboarding.utils.Resource
import com.drarobex.onboarding.utils.Status

import kotlinx.coroutines.launch

class OtpVerificationViewModel(private val userRepository: UserRepository) :
    ViewModel() {
    /**
     * The setter is private, so only this class swaps instances, while the UI observes whichever
     * instance it last read.
     */
    var verifyOtpLiveData = MutableLiveData<Resource<VerifyOtpRespModel>>()
        private set
    var sendOtpLiveData = MutableLiveData<Resource<SendOtpRespModel>>()
        private set

    // Swaps in a fresh LiveData for the next request
    private fun createSendOtpLiveData() {
        sendOtpLiveData = MutableLiveData()
    }

    // Swaps in a fresh LiveData for the next request
    private fun createVerifyOtpLiveData() {
        verifyOtpLiveData = MutableLiveData()
    }

    fun sendOtp(mobileNo: String) {
        // Posted before the coroutine starts, to the instance that is current at call time.
        sendOtpLiveData.postValue(Resource(Status.LOADING, null, null))
        viewModelScope.launch {
            // The request body has a single key, phone, which holds the number exactly as given.
            val requestModel = hashMapOf<String, String>()
            requestModel["phone"] = mobileNo
            val result = userRepository.sendOtp(requestModel, "YOUR_API_KEY")
            when (result) {
                is ResultWrapper.Success -> {
                    val response =
                        result.value as SendOtpRespModel

                    if (response.ok)
                        sendOtpLiveData.postValue(
                            Resource(
                                Status.SUCCESS,
                                response,
                                ""
                            )
                        )
                    else
                        sendOtpLiveData.postValue(Resource(Status.ERROR, response, response.err))
                    // This runs after postValue, which delivers asynchronously to the object it
                    // was called on, so the result still reaches the old instance and its
                    // observers.
                    createSendOtpLiveData()
                }
                is ResultWrapper.GenericError -> {
                    // A generic failure is reported as ERROR with no data and an empty message.
                    sendOtpLiveData.postValue(Resource(Status.ERROR, null, ""))
                    createSendOtpLiveData()
                }
            }
        }
    }

    fun verifyOtp(requestMap: HashMap<String, Any>) {
        verifyOtpLiveData.postValue(Resource(Status.LOADING, null, null))
        viewModelScope.launch {
            // requestMap is forwarded unchanged, so its keys are whatever the caller built.
            val result = userRepository.verifyOtp("YOUR_API_KEY", requestMap)

            when (result) {
                is ResultWrapper.Success -> {
                    val response =
                        result.value as VerifyOtpRespModel

                    if (response.ok)
                        verifyOtpLiveData.postValue(Resource.success(response))
                    else
                        verifyOtpLiveData.postValue(Resource.error(response.err, response))
                    createVerifyOtpLiveData()
                }
                is ResultWrapper.GenericError -> {
                    verifyOtpLiveData.postValue(Resource.error("", null))
                    createVerifyOtpLiveData()
                }
            }
        }
    }
}
