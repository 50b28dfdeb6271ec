/*
 * Shows the stored mobile number and an info text, which is replaced by a not-registered message
 * when the isAssociate nav argument is false. From here the user can go back, continue to
 * school-code verification, or restart onboarding. onViewCreated logs a page view, fills the texts
 * from the nav argument and preferences, and routes the three buttons to onClick. The view binding
 * exists only between onCreateView and onDestroyView, and every step that touches views runs
 * inside that window.
 */
package com.drarobex.onboarding.ui.schoolInfo

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.navigation.Navigation
import androidx.navigation.fragment.navArgs

import com.drarobex.notes.commons.clevertapAnalytics.OnBoardCleverTapEventConstant
import com.drarobex.onboarding.R
import com.drarobex.onboarding.databinding.SchoolAssociateInfoFragLayoutBinding
import com.drarobex.onboarding.di.OnBoardingPreferences
import com.drarobex.onboarding.ui.BaseOnBoardingFragment
import com.drarobex.onboarding.ui.OnBoardActivity
import com.drarobex.onboarding.utils.CommonUtils

class SchoolAssociateInfoFragment : BaseOnBoardingFragment(), View.OnClickListener {
    /**
     * Non-null only while the view exists, so getBinding throws if it is called outside that
     * window.
     */
    private var binding: SchoolAssociateInfoFragLayoutBinding? = null
    private val navArgs: SchoolAssociateInfoFragmentArgs by navArgs()

    private fun getBinding(): SchoolAssociateInfoFragLayoutBinding = binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = SchoolAssociateInfoFragLayoutBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onResume() {
        super.onResume()
        CommonUtils.setStatusBarColor(requireActivity(), R.color.cerulean_blue)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logEvent(OnBoardCleverTapEventConstant.onboardingNoSchoolPageView)
        updateContent(navArgs.isAssociate)
        bindClickListeners()
    }

    private fun updateContent(isAssociate: Boolean) {
        OnBoardingPreferences.mobileNumber.let {
            // Only a non-empty number is shown. For 9876543210 the button reads "Continue with
            // 9876543210"; with a null or empty number, the layout's own texts stay.
            if (it.isNullOrEmpty().not()) {
                getBinding().tvMobileNo.text = it
                getBinding().btnContinueWith.text =
                        "Continue with $it"
            }
        }
        // When isAssociate is true, the info text keeps its layout value.
        if (!isAssociate) {
            getBinding().tvAssociateInfo.text = resources.getString(R.string.is_not_registered)
        }
    }

    private fun bindClickListeners() {
        getBinding().ivBack.setOnClickListener(this)
        getBinding().btnContinueWith.setOnClickListener(this)
        getBinding().btnLoginWithRegNo.setOnClickListener(this)
    }

    private fun logEvent(eventName: String) {
        // Passes no event properties, only the event name.
        CommonUtils.trackEvent(requireContext(), eventName, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the view hierarchy be released while the fragment itself can
        // outlive its view.
        binding = null
    }

    override fun onClick(view: View?) {
        // Dispatches on the view id. A null view or an id not listed here does nothing.
        when (view?.id) {
            R.id.ivBack -> {
                Navigation.findNavController(requireView()).navigateUp()
            }
            R.id.btnContinueWith -> {
                logEvent(OnBoardCleverTapEventConstant.onboardingNoSchoolContinueClick)
                val action =
                    SchoolAssociateInfoFragmentDirections.actionToVerifySchoolCodeFragment()
                Navigation.findNavController(requireView()).navigate(action)
            }
            R.id.btnLoginWithRegNo -> {
                logEvent(OnBoardCleverTapEventConstant.onboardingNoSchoolUseRegisteredNumberClick)
                // Stored onboarding preferences are cleared before a new OnBoardActivity starts.
                // Finishing the current activity means back navigation cannot return to this
                // screen.
                OnBoardingPreferences.clear()
                startActivity(Intent(requireContext(), OnBoardActivity::class.java))
                requireActivity().finish()
            }
        }
    }
}
