/*
 * Holds the shared state of the student-list screens and runs two repository calls in
 * viewModelScope. Each call posts LOADING. It then posts SUCCESS with the response when the
 * response's ok flag is set, ERROR with the server's err text when it is not, or ERROR with an
 * empty message on a generic error. Screens set studentList and selectedUser directly. Both are
 * reset by swapping in new LiveData objects, so anything observing an old object receives no
 * further values.
 */
package com.drarobex.onboarding.ui.studentList

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.drarobex.onboarding.data.remote.ResultWrapper
import com.drarobex.onboarding.data.repository.UserRepositoryImpl
import com.drarobex.onboarding.model.BaseResponseModel
import com.drarobex.onboarding.model.StudentListResponseModel
import com.drarobex.onboarding.model.UserModel
import com.drarobex.onboarding.utils.Resource
import com.drarobex.onboarding.utils.Status

import kotlinx.coroutines.launch

class SelectClassAndStudentListViewModel(private val userRepository: UserRepositoryImpl) :
    ViewModel() {


    val accessResult: MutableLiveData<Resource<BaseResponseModel>> =
        MutableLiveData()

    var studentList: MutableLiveData<StudentListResponseModel> = MutableLiveData()
        private set

    private fun resetStudentListResult() {
        studentListResult = MutableLiveData()
    }

    fun getStudentList(
        headerMap: HashMap<String, String>,
        divId: String,
        gradeList: List<Int>
    ) {
        // LOADING goes to the current holder, which is then replaced, so the outcome below is
        // posted to the new holder that callers read afterwards.
        studentListResult.postValue(Resource(Status.LOADING, null, null))
        resetStudentListResult()
        viewModelScope.launch {
            when (val response = userRepository.getStudentList(headerMap, divId, gradeList)) {
                is ResultWrapper.Success -> {
                    if (response.value.ok)
                        studentListResult.postValue(Resource(Status.SUCCESS, response.value, ""))
                    else
                        studentListResult.postValue(Resource(Status.ERROR, null, response.value.err))

                }

                is ResultWrapper.GenericError -> {
                    studentListResult.postValue(Resource(Status.ERROR, null, ""))
                }
            }
        }
    }


    var studentListResult: MutableLiveData<Resource<StudentListResponseModel>> = MutableLiveData()
        private set

    fun publishStudentList(studentListResponseModel: StudentListResponseModel) {
        // Uses setValue, so it must be called on the main thread; active observers of the current
        // studentList are notified immediately.
        studentList.value = studentListResponseModel
    }

    var selectedUser: MutableLiveData<UserModel> = MutableLiveData()
        private set

    fun selectUser(userModel: UserModel) {
        // This also uses setValue, so it must be called on the main thread.
        selectedUser.value = userModel
    }

    fun resetSelectedUser() {
        selectedUser = MutableLiveData()
    }

    fun resetStudentList() {
        studentList = MutableLiveData()
    }

    fun getLimitedAccess(
        headerMap: HashMap<String, String>,
        userIdList: HashMap<String, List<String>>
    ) {
        // There is no holder swap here, so LOADING and the outcome reach the same observers.
        accessResult.postValue(Resource(Status.LOADING, null, null))
        viewModelScope.launch {
            val response = userRepository.getLimitedAccess(
                headerMap,
                userIdList
            )
            when (response) {
                is ResultWrapper.Success -> {
                    if (response.value.ok)
                        accessResult.postValue(Resource(Status.SUCCESS, response.value, ""))
                    else
                        accessResult.postValue(Resource(Status.ERROR, null, response.value.err))

                }
                is ResultWrapper.GenericError -> {
                    accessResult.postValue(Resource(Status.ERROR, null, ""))
                }

            }

        }
    }
}
