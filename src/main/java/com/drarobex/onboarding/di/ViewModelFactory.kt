/*
 * Supplies view models to ViewModelProvider. It passes the shared repository to the three
 * onboarding models that take it and builds any other class through its public no-argument
 * constructor.
 */
package com.drarobex.onboarding.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.drarobex.onboarding.data.repository.UserRepositoryImpl
import com.drarobex.onboarding.ui.otp.OtpVerificationViewModel
import com.drarobex.onboarding.ui.studentList.SelectClassAndStudentListViewModel
import com.drarobex.onboarding.ui.verifySchoolCode.VerifySchoolCodeViewModel

/**
 * Makes the onboarding view models with the repository they need; the others (DataSyncViewModel)
 * take no arguments.
 */
class ViewModelFactory(private val userRepository: UserRepositoryImpl) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Checks run top to bottom and the first match wins. isAssignableFrom is true when
        // modelClass is the tested class or one of its supertypes, so each unchecked cast holds.
        return when {
            modelClass.isAssignableFrom(OtpVerificationViewModel::class.java) ->
                OtpVerificationViewModel(userRepository) as T
            modelClass.isAssignableFrom(VerifySchoolCodeViewModel::class.java) ->
                VerifySchoolCodeViewModel(userRepository) as T
            modelClass.isAssignableFrom(SelectClassAndStudentListViewModel::class.java) ->
                SelectClassAndStudentListViewModel(userRepository) as T
            else -> modelClass.getConstructor().newInstance()
        }
    }
}
