/*
 * Shows the mobile-number entry screen and turns the Continue button into an OTP request. The
 * binding lives from onCreateView to onDestroyView, and the view model is created on first use and
 * scoped to this fragment. Each valid click replaces the observer on the view model's send-OTP
 * LiveData. A LOADING state shows the host activity's loader, SUCCESS hides it and navigates, and
 * ERROR hides it and shows the message under the field.
 */
package com.drarobex.onboarding.ui.enterMobileNo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import com.drarobex.onboarding.R
import com.drarobex.onboarding.data.repository.UserRepositoryImpl
import com.drarobex.onboarding.databinding.EnterMobileNoFragLayoutBinding
import com.drarobex.onboarding.di.RetrofitClient
import com.drarobex.onboarding.di.ViewModelFactory
import com.drarobex.onboarding.ui.BaseOnBoardingFragment
import com.drarobex.onboarding.ui.otp.OtpVerificationViewModel
import com.drarobex.onboarding.utils.CommonUtils
import com.drarobex.onboarding.utils.Status

/**
 * Start of the onboarding graph: the mobile number. Continue asks the server to send an OTP and
 * opens the OTP screen with the number and the OTP id of the answer.
 */
class EnterMobileNoFragment : BaseOnBoardingFragment() {

    /**
     * Holds the view binding only between onCreateView and onDestroyView and is null outside that
     * span.
     */
    private var _binding: EnterMobileNoFragLayoutBinding? = null
    /**
     * Throws if it is read while no view exists, for example from a callback that runs after
     * onDestroyView.
     */
    private val binding get() = _binding!!

    /**
     * The first Continue click builds this view model. The provider keys it to this fragment, so
     * it survives configuration changes. Its factory supplies a user repository over the shared
     * Retrofit client.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(UserRepositoryImpl(RetrofitClient.instance)))
            .get(OtpVerificationViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = EnterMobileNoFragLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.btnContinue.setOnClickListener {
            CommonUtils.hideKeyboard(requireActivity())
            // Spaces around the number are dropped before the check, so a field holding only
            // spaces counts as empty.
            val mobileNo = binding.etMobileNo.text.toString().trim()
            if (mobileNo.isEmpty()) {
                showError(getString(R.string.enter_mobile_no_error))
            } else {
                // Clears any earlier error before the request starts.
                showError("")
                sendOtp(mobileNo)
            }
        }
    }

    private fun showError(error: String) {
        binding.tvError.text = error
        // INVISIBLE rather than GONE keeps the error line's space in the layout, so the views
        // below it stay in place.
        binding.tvError.visibility = if (error.isEmpty()) View.INVISIBLE else View.VISIBLE
    }

    private fun sendOtp(mobileNo: String) {
        // Each click would otherwise add one more observer, and a later SUCCESS would then
        // navigate once per click.
        viewModel.sendOtpLiveData.removeObservers(viewLifecycleOwner)
        viewModel.sendOtp(mobileNo)
        viewModel.sendOtpLiveData.observe(viewLifecycleOwner) {
            when (it.status) {
                Status.LOADING -> getBaseActivity().showLoader()
                Status.SUCCESS -> {
                    getBaseActivity().hideLoader()
                    val action = EnterMobileNoFragmentDirections.actionToOtpVerificationFragment()
                        .setMobileNo(mobileNo)
                        .setOtpId(it.data?.sendOptDataModel?.otpId ?: "")
                    Navigation.findNavController(requireView()).navigate(action)
                }
                Status.ERROR -> {
                    getBaseActivity().hideLoader()
                    // Uses the server's message, or the default text from CommonUtils when the
                    // message is missing.
                    showError(CommonUtils.getErrorMessageOrDefault(requireContext(), it.message))
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy isn't held past the view's lifecycle.
        _binding = null
    }
}
